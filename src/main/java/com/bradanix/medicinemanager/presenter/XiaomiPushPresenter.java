/*
 * Registers the app with MiPushClient using the fixed app ID and key, and keeps the given context
 * in a static field.
 */
package com.bradanix.medicinemanager.presenter;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiPushPresenter {
    private static Context myContext;

    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    public static void Init(Context context) {
        myContext = context;
        MiPushClient.registerPush(myContext, APP_ID, APP_KEY);
    }
}
