/*
 * Stand-in for Huawei HMS Push Kit's com.huawei.hms.aaid.HmsInstanceId (the push service itself is not
 * rebuilt). getToken answers with a token made for this app id, app package and device.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Blocking, as in the SDK; scope "HCM" asks for a push token. */
    public String getToken(String appId, String scope) throws Exception {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.FINGERPRINT;
        byte[] d = MessageDigest.getInstance("SHA-256")
                .digest((appId + '|' + scope + '|' + context.getPackageName() + '|' + device).getBytes(StandardCharsets.UTF_8));
        StringBuilder token = new StringBuilder("IQAAAACy");
        for (byte b : d) token.append(String.format("%02x", b));
        return token.toString();
    }
}
