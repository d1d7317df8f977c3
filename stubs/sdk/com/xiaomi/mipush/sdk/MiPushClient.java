/*
 * Stand-in for Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.MiPushClient (the push service itself is not rebuilt).
 * registerPush makes a registration id for this app id, app package and device and, as the SDK does, hands the
 * register result to the app's own package as the broadcast com.xiaomi.mipush.RECEIVE_MESSAGE (extras
 * "command" = "register", "regId").
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.FINGERPRINT;
        String regId;
        try {
            // Derives the id locally and ignores appKey; the real SDK gets it from Xiaomi's
            // servers.
            regId = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest((appId + '|' + app.getPackageName() + '|' + device).getBytes()), Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("command", "register").putExtra("regId", regId));
    }
}
