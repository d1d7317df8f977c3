/*
 * Schedules one wake-up broadcast to WidgetDailyRefreshReceiver at 00:05 local time: today if that
 * moment is still ahead, otherwise tomorrow. Each call sets a single alarm, so the following day
 * needs another call.
 */
package com.bradanix.medicinemanager.widget.uitls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bradanix.medicinemanager.widget.WidgetDailyRefreshReceiver;

import java.util.Calendar;

public class WidgetDailyRefreshHelper {

    public static final String ACTION_DAILY_REFRESH = "com.dyd.action.dailyRefresh";

    /**
     * Fixed request code: because the code and intent stay the same, each new schedule replaces
     * the pending alarm rather than adding another.
     */
    private static final int REQUEST_CODE = 10001;

    private WidgetDailyRefreshHelper() {}

    public static void scheduleNextRefresh(Context context) {
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // For example, at 14:00 the 00:05 target has passed, so one day is added; at 00:02,
        // today's 00:05 is kept.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 5);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                appContext,
                REQUEST_CODE,
                buildIntent(appContext),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // Inexact alarm that is allowed while idle. It may fire somewhat after 00:05 but still
        // runs in Doze, and it needs no exact-alarm permission.
        alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                pendingIntent
        );
    }

    private static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, WidgetDailyRefreshReceiver.class);
        intent.setAction(ACTION_DAILY_REFRESH);
        return intent;
    }
}
