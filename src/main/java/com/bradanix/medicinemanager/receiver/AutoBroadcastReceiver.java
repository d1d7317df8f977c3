/*
 * Turns a VIDEO_TIMER broadcast into a system notification whose title and text come from the
 * intent's title and description extras.
 */
package com.bradanix.medicinemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.bradanix.medicinemanager.bean.webbean.SystemReminderBean;
import com.bradanix.medicinemanager.util.NotificationUtil;

public class AutoBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if (action.equals("VIDEO_TIMER")) {
            // Any exception raised while logging or notifying is caught and dropped, so it does
            // not propagate out of onReceive.
            try {
                String TAG = "AutoBroadcastReceiver";
                Log.e(TAG, "触发了定时");
                String title = intent.getStringExtra("title");
                String description = intent.getStringExtra("description");
                Log.e(TAG, title);
                Log.e(TAG, description);

                // Below API 26 the values are only logged and no notification is posted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationUtil.INSTANCE.setContext(context);
                    NotificationUtil.INSTANCE.sendNotification(new SystemReminderBean(title, description));
                }
            }catch (Exception e){
            }
        }
    }
}
