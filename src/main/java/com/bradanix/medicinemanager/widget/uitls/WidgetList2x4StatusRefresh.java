/*
 * Keeps one alarm armed for the next moment a 2x4 list widget's reminder status may change, and
 * delivers it as a broadcast to WidgetMedicateList2x4. nextTrigger scans each 2x4 widget's saved
 * list for today. For each reminder not marked clocked it takes two instants, the take time and 31
 * minutes later, and keeps the earliest one still in the future. schedule arms that alarm,
 * preferring an exact one, or cancels it when nothing is pending; cancel rebuilds the identical
 * PendingIntent so the two match.
 */
package com.bradanix.medicinemanager.widget.uitls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.widget.WidgetMedicateList2x4;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class WidgetList2x4StatusRefresh {

    /**
     * Same string as WidgetConst.REBIND.
     */
    public static final String ACTION = "com.dyd.action.rebind2x4";

    private static final int REQUEST_CODE = 10021;

    private WidgetList2x4StatusRefresh() {
    }

    public static void schedule(Context context) {
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        // nextTrigger returns 0 when there is nothing to wait for, and that value falls into the
        // cancel branch.
        long triggerAt = nextTrigger(appContext, System.currentTimeMillis());
        if (triggerAt <= System.currentTimeMillis()) {
            cancel(appContext);
            return;
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                appContext,
                REQUEST_CODE,
                buildIntent(appContext),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        try {
            // On Android 12 and above, exact alarms need a permission the user can deny. Without
            // it an inexact alarm is used, and a SecurityException from the exact call falls back
            // the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            }
        } catch (SecurityException e) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    public static void cancel(Context context) {
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // Matches the alarm set by schedule because the request code, component and action are the
        // same.
        alarmManager.cancel(PendingIntent.getBroadcast(
                appContext,
                REQUEST_CODE,
                buildIntent(appContext),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        ));
    }

    private static long nextTrigger(Context context, long nowMillis) {
        // With no widgets there is no alarm.
        Set<Integer> widgetIds = WidgetUpdateHelper.getCurrentWidgetIds(context, WidgetMedicateList2x4.class);
        if (widgetIds == null || widgetIds.isEmpty()) {
            return 0;
        }

        String today = today(nowMillis);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis);
        long next = Long.MAX_VALUE;
        for (Integer widgetId : widgetIds) {
            // Lists saved for another date are skipped, so stale data never arms an alarm. The
            // comparison is plain text against the string from today().
            if (widgetId == null || !today.equals(PreferenceUtil.loadWidgetListDate(WidgetConst.WIDGET_MEDICATE_LIST_2X4, widgetId))) {
                continue;
            }
            List<ReminderDataBean> list = PreferenceUtil.loadWidgetListData(WidgetConst.WIDGET_MEDICATE_LIST_2X4, widgetId);
            if (list == null) {
                continue;
            }
            for (ReminderDataBean data : list) {
                // Reminders where isClock() is true are ignored; only the others contribute
                // instants.
                if (data == null || data.isClock()) {
                    continue;
                }
                int minutes = toMinutes(data.getTakeTime());
                if (minutes < 0) {
                    continue;
                }
                // For example, at 08:10 a take time of 08:00 gives a start of 08:00, which is past
                // and ignored, and an end of 08:31, which becomes next unless an earlier future
                // instant exists.
                long start = atMinute(now, minutes);
                long end = atMinute(now, minutes + 31);
                if (start > nowMillis && start < next) {
                    next = start;
                }
                if (end > nowMillis && end < next) {
                    next = end;
                }
            }
        }
        return next == Long.MAX_VALUE ? 0 : next;
    }

    /**
     * Converts a minute count on day's date to epoch millis, and values of 1440 or more roll into
     * later days. For example, 23:45 plus 31 is 1456 minutes, giving dayOffset 1 and dayMinute 16,
     * which is 00:16 the next day.
     */
    private static long atMinute(Calendar day, int minutes) {
        Calendar calendar = (Calendar) day.clone();
        int dayOffset = minutes / (24 * 60);
        int dayMinute = minutes % (24 * 60);
        calendar.set(Calendar.HOUR_OF_DAY, dayMinute / 60);
        calendar.set(Calendar.MINUTE, dayMinute % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (dayOffset > 0) {
            calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Parses colon-separated text into minutes since midnight, ignoring anything after the second
     * field: "8:05" and "08:05:30" both give 485. Null input, no colon, non-numeric parts, or an
     * hour or minute out of range gives -1.
     */
    private static int toMinutes(String value) {
        if (value == null) {
            return -1;
        }
        String[] parts = value.split(":");
        if (parts.length < 2) {
            return -1;
        }
        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                return -1;
            }
            return hour * 60 + minute;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Formats the local date as zero-padded year-month-day. Locale.US keeps the digits ASCII so
     * the text comparison with saved dates lines up.
     */
    private static String today(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return String.format(Locale.US, "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static Intent buildIntent(Context context) {
        // Targets WidgetMedicateList2x4 explicitly, so the broadcast reaches that provider with
        // ACTION.
        Intent intent = new Intent(context, WidgetMedicateList2x4.class);
        intent.setAction(ACTION);
        return intent;
    }
}
