/*
 * Stand-in for Honor Push SDK's com.hihonor.push.sdk.HonorPushClient (the push service itself is not rebuilt).
 * Push is supported on Honor phones; getPushToken reads the app's manifest meta-data com.hihonor.push.app_id as
 * the SDK does and answers on the main thread with a token made for that app id, app package and device.
 */
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private static final int ERROR_NOT_INITIALIZED = 8001001;
    private static final int ERROR_NO_APP_ID = 8001002;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * autoInitEnabled is ignored here; in the Honor Push SDK, true makes it fetch the token by
     * itself.
     */
    public void init(Context context, boolean autoInitEnabled) {
        this.context = context.getApplicationContext();
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        final Context ctx = context;
        if (ctx == null) {
            main.post(() -> callback.onFailure(ERROR_NOT_INITIALIZED, "HonorPushClient not initialized"));
            return;
        }
        Object appId = null;
        try {
            Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) appId = meta.get("com.hihonor.push.app_id");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (appId == null) {
            main.post(() -> callback.onFailure(ERROR_NO_APP_ID, "meta-data com.hihonor.push.app_id missing"));
            return;
        }
        String device = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.FINGERPRINT;
        final String token = appId + ":" + UUID.nameUUIDFromBytes((appId + "|" + ctx.getPackageName() + "|" + device).getBytes());
        main.post(() -> callback.onSuccess(token));
    }
}
