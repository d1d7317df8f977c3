/*
 * Stand-in for HeyTap (OPPO/realme/OnePlus) Push SDK's com.heytap.msp.push.HeytapPushManager (the push service
 * itself is not rebuilt). register answers, on the main thread as the SDK does, with a registration id made for
 * this app key, app package and device; getRegister hands the same id to the registered callback again.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static Context context;
    private static String appKey;
    private static ICallBackResultService callback;
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void init(Context ctx, boolean debug) {
        context = ctx.getApplicationContext();
    }

    /**
     * The secret is ignored here, while the real SDK sends it when registering.
     */
    public static void register(Context ctx, String key, String secret, ICallBackResultService cb) {
        context = ctx.getApplicationContext();
        appKey = key;
        callback = cb;
        getRegister();
    }

    public static void getRegister() {
        final ICallBackResultService cb = callback;
        if (cb == null) return;
        final String pkg = context.getPackageName();
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.FINGERPRINT;
        final String regId = "OPPO_CN_" + UUID.nameUUIDFromBytes((appKey + '|' + pkg + '|' + device).getBytes()).toString().replace("-", "");
        main.post(() -> cb.onRegister(0, regId, pkg, pkg));
    }
}
