/*
 * Receives WeChat's payment response and forwards it as a local broadcast. Each launch creates the
 * SDK API with the app id and hands it the incoming intent with this activity as handler. It then
 * finishes at once. onResp ignores everything except pay responses and sends WX_PAY_RESULT_ACTION
 * with err_code and err_msg through LocalBroadcastManager, which delivers only within this
 * process.
 */
package com.bradanix.medicinemanager.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradanix.medicinemanager.presenter.WxPayPresenter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页（微信按“包名.wxapi.WXPayEntryActivity”找到它）。
 * 把支付结果以本地广播 WECHAT_PAY_RESULT（err_code、err_msg）转给 MainActivity 和 WxPayPresenter。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxPayPresenter.WX_APP_ID);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the latest intent instead of the one that first launched the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    /**
     * Requests from WeChat are ignored; only responses matter here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types share this handler but carry no payment result.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        Intent result = new Intent(WxPayPresenter.WX_PAY_RESULT_ACTION);
        result.putExtra("err_code", resp.errCode);
        result.putExtra("err_msg", resp.errStr);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
