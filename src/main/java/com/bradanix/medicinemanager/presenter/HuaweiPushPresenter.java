/*
 * Fetches a push token for clientId with scope "HCM", returning null whenever the call throws.
 */
package com.bradanix.medicinemanager.presenter;

import android.content.Context;

import com.huawei.hms.aaid.HmsInstanceId;

public class HuaweiPushPresenter {
    private  static final String clientId = "<app id>";

/**
     * Description: get token, 第二个参数为scope，如果是推送的话，固定scope为：HCM(PUSH)，即填写为"HCM"
     */
    public static String huaweiGetToken(Context context) {
        try {
            return HmsInstanceId.getInstance(context).getToken(clientId, "HCM");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("WRYCHH 华为获取token异常 " + e.getMessage());
        }
        // Callers must handle null, which is the result after any exception.
        return null;
    }
}
