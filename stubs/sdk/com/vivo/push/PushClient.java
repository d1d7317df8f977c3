/*
 * Stand-in for vivo Push SDK's com.vivo.push.PushClient (the push service itself is not rebuilt). initialize reads
 * the app's manifest meta-data com.vivo.push.app_id / com.vivo.push.api_key as the SDK does; turnOnPush makes a
 * registration id for this app id, app package and device, reports state 0 on the main thread and, as the SDK
 * does, hands the id to the app's receiver (broadcast com.vivo.pushclient.action.RECEIVE, extra "regId", read by
 * com.vivo.push.sdk.OpenClientPushMessageReceiver); getRegId answers with that id.
 */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    private static final int STATE_NOT_INITIALIZED = 1;
    private static String appId;
    private static String regId;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public void initialize(PushConfig config) throws VivoPushException {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new VivoPushException(e.getMessage());
        }
        if (meta == null || meta.get("com.vivo.push.app_id") == null || meta.get("com.vivo.push.api_key") == null) {
            throw new VivoPushException("manifest meta-data com.vivo.push.app_id / com.vivo.push.api_key missing");
        }
        if (!config.agreePrivacyStatement) throw new VivoPushException("privacy statement not agreed");
        appId = String.valueOf(meta.get("com.vivo.push.app_id"));
    }

    public void turnOnPush(IPushActionListener listener) {
        if (appId == null) {
            main.post(() -> listener.onStateChanged(STATE_NOT_INITIALIZED));
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.FINGERPRINT;
        regId = "v" + UUID.nameUUIDFromBytes((appId + '|' + context.getPackageName() + '|' + device).getBytes()).toString().replace("-", "");
        final String id = regId;
        main.post(() -> {
            listener.onStateChanged(0);
            context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra("regId", id));
        });
    }

    public void getRegId(IPushQueryActionListener listener) {
        final String id = regId;
        main.post(() -> {
            if (id != null) listener.onSuccess(id);
            else listener.onFail(STATE_NOT_INITIALIZED);
        });
    }
}
