/*
 * Starts a WeChat payment from a server-issued prepay order and reports the outcome to the page in
 * a WebView. pay stores the WebView and a lazily created WXAPI in static fields, registers a
 * one-shot local broadcast receiver, and sends a PayReq. When a WX_PAY_RESULT_ACTION broadcast
 * arrives, its err_code and err_msg extras go to the page's onWechatPayResult function. The
 * receiver and the WebView reference are then cleared.
 */
package com.bradanix.medicinemanager.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bradanix.medicinemanager.bean.VipPayBean;
import com.bradanix.medicinemanager.util.WxShareUtil;

public class WxPayPresenter {
    public static String WX_APP_ID = WxShareUtil.WX_APP_ID;
    public static String PARTNER_ID = "YOUR_PARTNER_ID";

    public static final String WX_PAY_RESULT_ACTION = "com.bradanix.medicinemanager.WECHAT_PAY_RESULT";
    /**
     * Shared by pay and the receiver. Holds the WebView from the latest pay call until a result
     * arrives.
     */
    private static WebView h5WebView;
    private static IWXAPI wxApi;
    private static BroadcastReceiver resultReceiver;

    /**
     * 使用服务端返回的 prepayId 调起微信支付，并通知 H5。
     */
    public static void pay(final Context context, final WebView webView, final VipPayBean data) {
        if (data == null || data.getPrepayId() == null || data.getPrepayId().isEmpty()) {
            ToastUtils.showShort("支付参数错误");
            return;
        }

        h5WebView = webView;

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        }
        wxApi.registerApp(WX_APP_ID);
        // Registration is skipped while an earlier receiver is still waiting, so one result
        // broadcast serves the latest WebView.
        registerResultReceiver(context);

        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        // The server's partner ID is used when present; PARTNER_ID is used only when that value is
        // null or empty.
        req.partnerId = (data.getPartnerId() == null || data.getPartnerId().isEmpty()) ? PARTNER_ID : data.getPartnerId();
        req.prepayId = data.getPrepayId();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = data.getNonceStr();
        req.timeStamp = data.getTimeStamp();
        req.sign = data.getSign();
        boolean sent = wxApi.sendReq(req);
        if (!sent) {
            ToastUtils.showShort("调起微信支付失败，请检查是否安装微信");
        }
    }

    private static void registerResultReceiver(final Context context) {
        if (resultReceiver != null) {
            return;
        }
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing err_code extra is reported to the page as -1.
                int errCode = intent.getIntExtra("err_code", -1);
                String errMsg = intent.getStringExtra("err_msg");
                notifyH5(errCode, errMsg);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                resultReceiver = null;
                h5WebView = null;
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(resultReceiver, new IntentFilter(WX_PAY_RESULT_ACTION));
    }

    private static void notifyH5(final int errCode, final String errMsg) {
        // 本地保存引用，回调中 h5WebView 会在 post 执行前被置空
        final WebView webView = h5WebView;
        if (webView == null) {
            return;
        }
        // Double quotes become single quotes so the message cannot close the JS string. For
        // example, code 0 with a null message gives onWechatPayResult({"errCode":0,"errMsg":""}).
        String escapedMsg = errMsg == null ? "" : errMsg.replace("\"", "'");
        final String code = String.format("javascript:onWechatPayResult({\"errCode\":%d,\"errMsg\":\"%s\"})", errCode, escapedMsg);
        webView.post(() -> webView.evaluateJavascript(code, null));
    }

}
