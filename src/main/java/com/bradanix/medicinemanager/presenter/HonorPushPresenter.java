/*
 * Starts the push client when the device supports it and requests a push token.
 */
package com.bradanix.medicinemanager.presenter;

import android.content.Context;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;

public class HonorPushPresenter {
    /**
     * The token is bound through PushPresenter with type 4; on unsupported devices nothing
     * happens, and a token failure is only printed.
     */
    public static void Init(Context context){
        // 检查是否支持荣耀推送
        if(HonorPushClient.getInstance().checkSupportHonorPush(context.getApplicationContext())){
            //启动推送服务
            HonorPushClient.getInstance().init(context.getApplicationContext(), true);
            //申请token
            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                @Override
                public void onSuccess(String token) {
                    PushPresenter.bind(token,4);
                }

                @Override
                public void onFailure(int errorCode, String rawMessage) {
                    System.out.println("WRYCHH 荣耀getPushToken异常 code " + errorCode + " " + rawMessage);
                }
            });
        }

    }

    /**
     * Same start-up, but the token result goes to the caller's callback, which is never called
     * when push is unsupported.
     */
    public static void Init(Context context, HonorPushCallback<String> callback){
        // 检查是否支持荣耀推送
        if(HonorPushClient.getInstance().checkSupportHonorPush(context.getApplicationContext())){
            //启动推送服务
            HonorPushClient.getInstance().init(context.getApplicationContext(), true);
            //申请token
            HonorPushClient.getInstance().getPushToken(callback);
        }

    }
}
