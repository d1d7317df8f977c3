/*
 * Checks the page's calendar, reminder and alarm-clock calls against Robolectric shadows, looking
 * at what each call leaves on the device and which result script it sends back. The calendar tests
 * register a recording provider under the calendar authority and read its rows by table name. The
 * reminder tests narrow the shadow AlarmManager's alarms to VIDEO_TIMER ones, fire the stored
 * PendingIntent and inspect the posted notification. The alarm-clock test reads started intents in
 * order. Permissions are granted or denied on the shadow application before each call, because the
 * calendar call takes a different path when refused.
 */
package com.bradanix.medicinemanager.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract;

import com.bradanix.medicinemanager.MainApplication;
import com.bradanix.medicinemanager.bean.webbean.NotificationInfoBean;
import com.bradanix.medicinemanager.database.dal.NotificationInfoDao;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Issue 4: calendar events (J08), reminder notifications (J09), system alarm clock (J10). */
@RunWith(RobolectricTestRunner.class)
public class BridgeCalendarReminderTest extends BridgeTestBase {
    /**
     * The event runs 08:00 to 08:30 on one day with a daily rule. The expected DURATION of P1800S
     * comes from 30 minutes × 60 = 1800 seconds. startMonth 3 must come out as Calendar.MARCH
     * (value 2), so months in this JSON are one-based.
     */
    private static final String EVENT = "{\"calendarData\":[{\"id\":\"r7\",\"title\":\"服药\",\"description\":\"阿司匹林 1片\","
            + "\"startYear\":2030,\"startMonth\":3,\"startDate\":5,\"startHourOfDay\":8,\"startMinute\":0,"
            + "\"endYear\":2030,\"endMonth\":3,\"endDate\":5,\"endHourOfDay\":8,\"endMinute\":30,"
            + "\"rrule\":\"FREQ=DAILY;COUNT=7\",\"remindersMinutes\":10}]}";

    @Test
    public void addCalendarWritesEventWithRuleAndReminderAndDeleteRemovesIt() {
        // Registering the provider under CalendarContract.AUTHORITY makes the event, calendar and
        // reminder inserts land in rows this test can read back.
        DeviceProvider calendar = Robolectric.setupContentProvider(DeviceProvider.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);

        // An empty return does not mean nothing happened: the outcome reaches the page later
        // through the addCalendarResult script checked below.
        assertEquals("", js.addCalendar(EVENT));
        List<ContentValues> events = calendar.rows("events");
        assertEquals(1, events.size());
        ContentValues event = events.get(0);
        assertEquals("服药", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("FREQ=DAILY;COUNT=7", event.getAsString(CalendarContract.Events.RRULE));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(Arrays.asList(2030, Calendar.MARCH, 5, 8, 0), Arrays.asList(start.get(Calendar.YEAR),
                start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)));
        assertEquals("P1800S", event.getAsString(CalendarContract.Events.DURATION));
        // The event must point at the _id of the provider's first calendars row, so the event is
        // tied to a calendar held by the same provider.
        assertEquals(calendar.rows("calendars").get(0).getAsLong("_id"), event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        ContentValues reminder = calendar.rows("reminders").get(0);
        assertEquals(10, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
        // The reminder row is linked to the event through its provider-assigned _id, not through
        // the page's id "r7".
        long id = event.getAsLong("_id");
        assertEquals(reminder.getAsLong(CalendarContract.Reminders.EVENT_ID), (Long) id);
        // The result pairs that provider id with the page's own id. The page needs this pairing to
        // ask for deletion later, as deleteCalendar does just below.
        assertEquals("javascript:addCalendarResult([{\"calendarId\":" + id + ",\"id\":\"r7\"}])", lastScript());

        js.deleteCalendar("{\"calendarIds\":[" + id + "]}");
        assertTrue(calendar.rows("events").isEmpty());
    }

    @Test
    public void calendarPermissionRefused() {
        DeviceProvider calendar = Robolectric.setupContentProvider(DeviceProvider.class, CalendarContract.AUTHORITY);
        // Denying without a rationale flag makes the call ask the system for permission rather
        // than fail at once.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR);

        // The call still returns "" when the permission is missing, since the answer arrives
        // asynchronously through onRequestPermissionsResult.
        assertEquals("", js.addCalendar(EVENT));
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The denial is fed back with the same requestCode the activity asked with, so it reaches
        // the pending addCalendar. That call then reports noPermission through the script and
        // writes no event.
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("javascript:addCalendarResult('noPermission')", lastScript());
        assertTrue(calendar.rows("events").isEmpty());

        // refused before: the system asks no more, the page is told at once
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, true);
        // With the rationale flag set, the refusal is returned synchronously as "noPermission"
        // instead of "".
        assertEquals("noPermission", js.addCalendar(EVENT));
    }

    /**
     * Calendar.MONTH is zero-based, so +1 gives the one-based month the page sends. The
     * description is the title plus " 2片", which the posted notification's text is later compared
     * against.
     */
    private static String reminder(long id, Calendar at, String title) {
        return "{\"id\":" + id + ",\"year\":" + at.get(Calendar.YEAR) + ",\"month\":" + (at.get(Calendar.MONTH) + 1)
                + ",\"date\":" + at.get(Calendar.DAY_OF_MONTH) + ",\"hour\":" + at.get(Calendar.HOUR_OF_DAY)
                + ",\"minute\":" + at.get(Calendar.MINUTE) + ",\"title\":\"" + title + "\",\"description\":\"" + title + " 2片\"}";
    }

    /** The alarms that post reminders (the app arms others too, e.g. the widgets' daily refresh). */
    private static List<ShadowAlarmManager.ScheduledAlarm> reminderAlarms(AlarmManager alarms) {
        // removeIf runs on this copy, leaving the list returned by the shadow untouched.
        List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<>(shadowOf(alarms).getScheduledAlarms());
        // Alarms with no PendingIntent are dropped before their intent is read, so shadowOf is
        // never given a null operation.
        list.removeIf(a -> a.operation == null || !"VIDEO_TIMER".equals(shadowOf(a.operation).getSavedIntent().getAction()));
        return list;
    }

    @Test
    public void addNotificationArmsAlarmStoresItAndTheAlarmPostsTheNotification() throws Exception {
        // Exact alarms are allowed here, so the reminder is expected as an RTC_WAKEUP alarm at the
        // given minute.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        // One day ahead keeps the trigger in the future. The JSON carries only whole minutes while
        // `at` keeps its seconds, so the times are compared after dividing by 60000. For example,
        // 08:30:42 and a trigger at 08:30:00 both give the same minute count.
        at.add(Calendar.DAY_OF_MONTH, 1);
        js.addNotification("{\"localhostData\":[" + reminder(31, at, "降压药") + "]}");

        List<ShadowAlarmManager.ScheduledAlarm> armed = reminderAlarms(alarms);
        assertEquals(1, armed.size());
        ShadowAlarmManager.ScheduledAlarm alarm = armed.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
        List<NotificationInfoBean.LocalhostDataDTO> stored = NotificationInfoDao.INSTANCE.getNotificationInfo();
        assertEquals("降压药", stored.get(0).getTitle());
        String script = lastScript();
        assertTrue(script, script.startsWith("javascript:addNotificationResult(["));
        JsonObject result = JsonParser.parseString(script.substring(script.indexOf('(') + 1, script.length() - 1))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(31, result.get("id").getAsLong());
        // localhostId falls in the reminder's minute, so it is derived from the trigger time.
        // deleteNotification later uses it as the key.
        long localhostId = result.get("localhostId").getAsLong();
        assertEquals(at.getTimeInMillis() / 60000, localhostId / 60000);

        // Sending the PendingIntent stands in for the alarm going off; idle lets the main looper
        // run the code that posts the notification.
        alarm.operation.send();
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("降压药", shadowOf(posted).getContentTitle().toString());
        assertEquals("降压药 2片", shadowOf(posted).getContentText().toString());

        // Deleting the stored reminder leaves the posted notification active, as the next line
        // relies on. Clearing it takes deleteSystemReminder with the notification id.
        js.deleteNotification("{\"id\":[" + localhostId + "]}");
        assertTrue(NotificationInfoDao.INSTANCE.getNotificationInfo().isEmpty());
        int notificationId = shadowOf(nm).getActiveNotifications()[0].getId();
        js.deleteSystemReminder(String.valueOf(notificationId));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void appStartReArmsOnlyFutureReminders() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -2);
        Calendar future = Calendar.getInstance();
        future.add(Calendar.HOUR_OF_DAY, 3);
        for (Calendar at : new Calendar[]{past, future}) {
            NotificationInfoBean.LocalhostDataDTO row = new NotificationInfoBean.LocalhostDataDTO();
            // localhostId is set to the trigger millis, matching what addNotification produced in
            // the previous test.
            row.setLocalhostId(at.getTimeInMillis());
            row.setYear(at.get(Calendar.YEAR));
            row.setMonth(at.get(Calendar.MONTH) + 1);
            row.setDate(at.get(Calendar.DAY_OF_MONTH));
            row.setHour(at.get(Calendar.HOUR_OF_DAY));
            row.setMinute(at.get(Calendar.MINUTE));
            row.setTitle(at == past ? "过去" : "将来");
            NotificationInfoDao.INSTANCE.insert(row);
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The snapshot is taken before onCreate runs again, so only alarms armed by that run are
        // counted.
        List<ShadowAlarmManager.ScheduledAlarm> before = reminderAlarms(alarms);

        ((MainApplication) app).onCreate();
        // Polls until at least one new reminder alarm appears. The extra 200 ms gives a late alarm
        // for the past row time to show up before its absence is asserted.
        await(() -> reminderAlarms(alarms).size() > before.size());
        Thread.sleep(200);

        List<String> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : reminderAlarms(alarms)) {
            if (!before.contains(alarm)) {
                armed.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
                if ("将来".equals(armed.get(armed.size() - 1))) {
                    assertEquals(future.getTimeInMillis() / 60000, alarm.getTriggerAtMs() / 60000);
                }
            }
        }
        assertTrue(armed.toString(), armed.contains("将来"));
        assertFalse(armed.toString(), armed.contains("过去"));
    }

    @Test
    public void addAlarmSetsSystemAlarmAndDeleteAlarmDismissesIt() {
        // The days 2 and 4 are Calendar.MONDAY and Calendar.WEDNESDAY, the encoding EXTRA_DAYS
        // uses, and they must come through unchanged.
        js.addAlarm("{\"alarmData\":[{\"id\":\"早饭后\",\"hour\":8,\"minute\":30,\"days\":[2,4]}]}");
        Intent set = nextStarted();
        assertEquals(AlarmClock.ACTION_SET_ALARM, set.getAction());
        assertEquals(8, set.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(30, set.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertEquals("早饭后", set.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertEquals(Arrays.asList(2, 4), set.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS));

        // Deletion is by label: the dismiss intent searches in ALARM_SEARCH_MODE_LABEL with the
        // same text that was set as EXTRA_MESSAGE.
        js.deleteAlarm("早饭后");
        Intent dismiss = nextStarted();
        assertEquals(AlarmClock.ACTION_DISMISS_ALARM, dismiss.getAction());
        assertEquals(AlarmClock.ALARM_SEARCH_MODE_LABEL, dismiss.getStringExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE));
        assertEquals("早饭后", dismiss.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        // Each call starts exactly one intent, so nothing is left in the queue.
        assertNull(nextStarted());
    }
}
