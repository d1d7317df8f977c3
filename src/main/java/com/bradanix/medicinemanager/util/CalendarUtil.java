/*
 * Writes events into the system calendar through the CalendarContract provider and deletes them by
 * id. addCalendarEvent picks a calendar (the first one listed, or a new local one). It then
 * inserts the event with either an end time or a repeat rule plus duration, and adds one alert
 * reminder. Any failure yields -1. getTodayText maps Calendar day-of-week numbers to weekday text.
 */
package com.bradanix.medicinemanager.util;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * 系统日历事件的添加与删除，以及星期文字（与服务端 repeatWeekFrequency 的写法一致：周一…周日）。
 */
public enum CalendarUtil {
    INSTANCE;

    /**
     * Name of the local calendar account created when the device lists no calendar.
     */
    private static final String ACCOUNT_NAME = "medicinemanager";
    /**
     * Starts at Sunday, so Calendar.SUNDAY = 1 maps to index 0.
     */
    private static final String[] WEEK_TEXT = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * @param dayOfWeek Calendar.DAY_OF_WEEK（1=周日 … 7=周六）
     */
    public static String getTodayText(int dayOfWeek) {
        // Adding 7 before the modulo keeps the index non-negative. 1 (Sunday) gives 0 and 7
        // (Saturday) gives 6; 8 wraps to Sunday and 0 to Saturday.
        return WEEK_TEXT[(dayOfWeek - 1 + 7) % 7];
    }

    /**
     * 添加日历事件及提醒
     *
     * @param rrule            重复规则（RFC 5545，如 FREQ=DAILY;COUNT=7），为空则不重复
     * @param remindersMinutes 提前多少分钟提醒
     * @return 事件id，失败返回-1
     */
    public long addCalendarEvent(Context context, String title, String description, long startTime, long endTime,
                                 String rrule, int remindersMinutes) {
        try {
            long calendarId = getCalendarId(context);
            // The device has no calendar and none could be created.
            if (calendarId < 0) {
                return -1;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.DTSTART, startTime);
            // The provider requires a time zone on every event, so the device default is used.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            if (rrule != null && !rrule.isEmpty()) {
                // 重复事件用时长代替结束时间
                event.put(CalendarContract.Events.RRULE, rrule);
                // The duration is the whole seconds between start and end, never negative. For
                // example, 8:00 to 8:30 is 1800000 ms, which gives "P1800S".
                event.put(CalendarContract.Events.DURATION, "P" + Math.max(0, (endTime - startTime) / 1000) + "S");
            } else {
                // A one-time event takes DTEND instead of a duration.
                event.put(CalendarContract.Events.DTEND, endTime);
            }
            // Marks the event as having alerts, which the reminder row below supplies.
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                return -1;
            }
            long eventId = ContentUris.parseId(eventUri);
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminder.put(CalendarContract.Reminders.MINUTES, remindersMinutes);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // The event id is returned whatever this reminder insert gives back.
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            return eventId;
        } catch (Exception e) {
            // A SecurityException from missing calendar permission also lands here and gives -1.
            e.printStackTrace();
            return -1;
        }
    }

    public void deleteCalendarEvent(Context context, Long eventId) {
        // Null and negative ids, such as the -1 failure value, are ignored.
        if (eventId == null || eventId < 0) {
            return;
        }
        try {
            // Deletes by the event's content URI. An id with no event deletes zero rows without an
            // error.
            context.getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取第一个日历账户，没有时建一个本地日历
     */
    private long getCalendarId(Context context) {
        // Takes whichever calendar the provider lists first, which may belong to any account.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        // Inserting a calendar needs the sync-adapter query parameters below, with the same local
        // account name and type as the values.
        Account account = new Account(ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "服药提醒");
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor("#2EDFB0"));
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.name);
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                .build();
        Uri result = context.getContentResolver().insert(uri, values);
        // The new calendar's id is parsed from the returned URI, and a null URI means the insert
        // failed.
        return result == null ? -1 : ContentUris.parseId(result);
    }
}
