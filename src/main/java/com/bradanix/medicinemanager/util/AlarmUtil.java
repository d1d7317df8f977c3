/*
 * Asks the system clock app, through AlarmClock intents, to set an alarm or to dismiss one found
 * by its label. Both requests skip the clock's own UI and show a toast when no app handles the
 * intent.
 */
package com.bradanix.medicinemanager.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.AlarmClock;

import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.bean.webbean.AlarmBean;

/**
 * 通过系统时钟应用设置和删除闹钟；闹钟以 id 为标签，删除时按标签查找
 */
public enum AlarmUtil {
    INSTANCE;

    public void setAlarm(AlarmBean.AlarmDataDTO alarm, Activity activity) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.putExtra(AlarmClock.EXTRA_HOUR, alarm.getHour());
        intent.putExtra(AlarmClock.EXTRA_MINUTES, alarm.getMinute());
        // The id becomes the alarm's label, which dismissAlarm later searches for.
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, alarm.getId());
        // EXTRA_DAYS is left out when there are no days, so the clock sets a one-time alarm.
        if (alarm.getDays() != null && !alarm.getDays().isEmpty()) {
            intent.putExtra(AlarmClock.EXTRA_DAYS, alarm.getDays());
        }
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        start(activity, intent);
    }

    public static void dismissAlarm(String id, Activity activity) {
        Intent intent = new Intent(AlarmClock.ACTION_DISMISS_ALARM);
        // Label search mode: the clock app looks for an alarm whose label equals id.
        intent.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_LABEL);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, id);
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        start(activity, intent);
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // startActivity throws ActivityNotFoundException when no app handles the intent, and
            // that case ends in this toast.
            ToastUtils.showShort("未找到时钟应用");
        }
    }
}
