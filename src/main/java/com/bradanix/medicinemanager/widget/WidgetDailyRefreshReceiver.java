/*
 * On each broadcast it schedules the next daily refresh. Except after boot, it also redraws the
 * widgets.
 */
package com.bradanix.medicinemanager.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetDailyRefreshHelper;

public class WidgetDailyRefreshReceiver extends BroadcastReceiver {
    private static final String TAG = "dyd";

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        String action = intent == null ? null : intent.getAction();
        Log.e(TAG, "WidgetDailyRefreshReceiver action:" + action);
        // Rescheduling happens first so the daily chain continues whichever branch follows.
        WidgetDailyRefreshHelper.scheduleNextRefresh(appContext);
        // After boot, only the schedule is restored, and no redraw is triggered.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            return;
        }
        WidgetUtil.refreshWidget(appContext);
    }
}
