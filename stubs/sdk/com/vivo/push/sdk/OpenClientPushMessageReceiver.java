/*
 * Stand-in for vivo Push SDK's com.vivo.push.sdk.OpenClientPushMessageReceiver: the receiver base class the app
 * extends. It hands a registration id that PushClient sends (action com.vivo.pushclient.action.RECEIVE, extra
 * "regId") to onReceiveRegId; no push server sends messages here, so the message callbacks are only the base
 * methods the app's overrides call.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.vivo.pushclient.action.RECEIVE".equals(intent.getAction()) && intent.hasExtra("regId")) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }

    public void onTransmissionMessageExpired(UnvarnishedMessage message) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onForegroundMessageArrived(UPSNotificationMessage message) {
    }
}
