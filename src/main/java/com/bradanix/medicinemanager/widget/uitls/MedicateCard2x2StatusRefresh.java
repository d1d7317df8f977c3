/*
 * Keeps one alarm pending that sends a REBIND_CARD_2X2 broadcast to the 2x2 card widget at the
 * next moment a card's status should change. The moment comes from each placed card's cached
 * reminders saved for today. For every dose not yet clocked in that has a valid H:mm time, both
 * the dose time and the time GRACE_MINUTES + 1 minutes later are candidates, and the earliest one
 * still ahead wins. When there is no candidate, schedule cancels the alarm instead. schedule and
 * cancel build the same PendingIntent (class, action, request code), so each schedule replaces the
 * previous alarm and cancel removes it.
 */
package com.bradanix.medicinemanager.widget.uitls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.widget.WidgetMedicateCard2x2;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 2x2 用药卡片的状态刷新闹钟（同 {@link WidgetList2x4StatusRefresh}）：在下一个服药时间或其宽限结束
 * （+31 分钟）时发送 {@link WidgetConst#REBIND_CARD_2X2}，让卡片按缓存重绘状态。
 */
public final class MedicateCard2x2StatusRefresh {

    /**
     * Together with the target class and action, this identifies the one alarm. Alarms set under a
     * different code would not be replaced or cancelled by these methods.
     */
    private static final int REQUEST_CODE = 10022;

    private MedicateCard2x2StatusRefresh() {
    }

    public static void schedule(Context context) {
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long triggerAt = nextTrigger(appContext, now);
        // nextTrigger returns 0 when no card is placed, no card has a list cached for today, or no
        // dose time is still ahead. Any result not after now therefore means there is nothing to
        // wait for.
        if (triggerAt <= now) {
            cancel(appContext);
            return;
        }
        PendingIntent pendingIntent = pending(appContext);
        try {
            // On Android 12 and later, without exact-alarm permission, this falls back to an
            // inexact alarm. The alarm may then fire somewhat late but is still allowed while the
            // device is idle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            }
        } catch (SecurityException e) {
            // setExactAndAllowWhileIdle throws SecurityException when exact alarms are not
            // permitted. The inexact call is retried so the refresh is still scheduled.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    /**
     * The alarm manager matches by intent equality, and pending() rebuilds the same intent, so
     * this removes whatever schedule set.
     */
    public static void cancel(Context context) {
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pending(appContext));
        }
    }

    /**
     * Returns the epoch milliseconds of the earliest future status change across all cards, or 0
     * if there is none.
     */
    private static long nextTrigger(Context context, long nowMillis) {
        Set<Integer> widgetIds = WidgetUpdateHelper.getCurrentWidgetIds(context, WidgetMedicateCard2x2.class);
        if (widgetIds == null || widgetIds.isEmpty()) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis);
        // Formats yyyy-MM-dd with Locale.US so the digits are ASCII. A card whose cached list is
        // dated another day is skipped, because its times belong to that day.
        String today = String.format(Locale.US, "%04d-%02d-%02d", now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        long next = Long.MAX_VALUE;
        for (Integer widgetId : widgetIds) {
            if (widgetId == null || !today.equals(PreferenceUtil.loadWidgetListDate(WidgetConst.WIDGET_MEDICATE_CARD_2X2, widgetId))) {
                continue;
            }
            List<ReminderDataBean> list = PreferenceUtil.loadWidgetListData(WidgetConst.WIDGET_MEDICATE_CARD_2X2, widgetId);
            if (list == null) {
                continue;
            }
            for (ReminderDataBean data : list) {
                // Clocked-in doses, null beans and unparsable times all yield -1 and are skipped.
                // A clocked-in dose needs no further status change.
                int minutes = data == null || data.isClock() ? -1 : toMinutes(data.getTakeTime());
                if (minutes < 0) {
                    continue;
                }
                // Example: takeTime "08:00" gives 480. The candidates are midnight + 480 minutes
                // and midnight + 480 + GRACE_MINUTES + 1 minutes. At 08:10 only the second is
                // still ahead.
                for (long at : new long[]{atMinute(now, minutes), atMinute(now, minutes + MedicateList2x4Binder.GRACE_MINUTES + 1)}) {
                    // Strictly after now, so a trigger that falls exactly on the current instant
                    // is not scheduled again.
                    if (at > nowMillis && at < next) {
                        next = at;
                    }
                }
            }
        }
        // Long.MAX_VALUE means no candidate was found for any card.
        return next == Long.MAX_VALUE ? 0 : next;
    }

    /**
     * Clones so the caller's calendar is untouched, resets to local midnight of that day, then
     * adds minutes. A sum past 1439, such as a late dose plus grace, rolls into the next day.
     */
    private static long atMinute(Calendar day, int minutes) {
        Calendar calendar = (Calendar) day.clone();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTimeInMillis();
    }

    /**
     * "08:30" gives 510. Parts after the second are ignored. Fewer than two parts, non-numeric
     * parts, hour outside 0–23 or minute outside 0–59 give -1.
     */
    private static int toMinutes(String value) {
        String[] parts = value == null ? new String[0] : value.split(":");
        if (parts.length < 2) {
            return -1;
        }
        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            return hour < 0 || hour > 23 || minute < 0 || minute > 59 ? -1 : hour * 60 + minute;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * FLAG_IMMUTABLE is the mutability flag Android 12+ requires. FLAG_UPDATE_CURRENT keeps a
     * single PendingIntent for this request code.
     */
    private static PendingIntent pending(Context context) {
        Intent intent = new Intent(context, WidgetMedicateCard2x2.class);
        intent.setAction(WidgetConst.REBIND_CARD_2X2);
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
