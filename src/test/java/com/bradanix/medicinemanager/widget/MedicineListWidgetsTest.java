/*
 * Runs the four medicine list and card widgets the way a launcher would, through WidgetHost,
 * against reminders put into TestBackend. Each test seeds reminders, adds one widget, waits until
 * its rows show, then checks texts, pictures and visibilities before tapping rows and buttons that
 * clock a dose in or out. Those taps are confirmed on both sides: on the widget by the pending
 * count and the row's look, and on the server by clocked(), which reads the clock-ins held for
 * today. Further tests cover a picture fetched through a signed URL, the daily refresh alarm and
 * the plant shown once the day's doses are taken.
 */
package com.bradanix.medicinemanager.widget;

import static com.bradanix.medicinemanager.TestBackend.awaitChecks;
import static com.bradanix.medicinemanager.widget.WidgetHost.await;
import static com.bradanix.medicinemanager.widget.WidgetHost.reminder;
import static com.bradanix.medicinemanager.widget.WidgetHost.tap;
import static com.bradanix.medicinemanager.widget.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.TimeConversionUtils;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** Issue 7: the four medicine list/card widgets as the launcher runs them, on reminders put into the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MedicineListWidgetsTest {
    /** A 4x4 PNG of colour #D03030, as the backend's signed image URL serves a picture. */
    static final String RED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGO4YGAARwzEcQD4QxMBrujpGwAAAABJRU5ErkJggg==";
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own host.
     */
    private final WidgetHost host = new WidgetHost();

    /** The dose times the server holds as clocked today for reminder id. */
    static String clocked(int id) {
        // Times of several clock-ins on one day are joined with nothing between them, so two would
        // read "08:0020:00"; an empty result means no clock-in today.
        StringBuilder times = new StringBuilder();
        for (JsonElement r : TestBackend.state("reminders").getAsJsonArray()) {
            if (r.getAsJsonObject().get("id").getAsInt() == id) {
                for (JsonElement c : r.getAsJsonObject().getAsJsonArray("clockList")) {
                    // Only today's entries count, so a clock-in from another day does not make a
                    // dose look taken.
                    if (WidgetHost.today().equals(c.getAsJsonObject().get("clockDate").getAsString())) {
                        times.append(c.getAsJsonObject().get("clockTime").getAsString());
                    }
                }
            }
        }
        return times.toString();
    }

    static int resOf(View row, int imageId) {
        // The resource id the drawable was built from; the tests read -1 as a picture not built
        // from a resource, such as a downloaded bitmap.
        return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void healthMedicatePagesTodaysDosesAndClocksFromTheRowImage() throws Exception {
        // the second reminder has no dose value
        WidgetHost.putReminders(reminder(1, "阿司匹林", "08:00", "image:'medicine_2.png'"), reminder(2, "维生素C", "20:00", "dose:null"));
        int id = host.add(WidgetHealthMedicate.class, R.layout.widget_health_medicate);
        // Waiting for both rows first keeps the assertions from running against a half-built list.
        await(() -> host.column(id, R.id.adapter_view, R.id.medicate_name).size() == 2);
        awaitChecks(() -> {
            assertEquals(Arrays.asList("阿司匹林", "维生素C"), host.column(id, R.id.adapter_view, R.id.medicate_name));
            assertEquals(Arrays.asList("08:00", "20:00"), host.column(id, R.id.adapter_view, R.id.medicate_time));
            // The second row shows no amount because its dose is null, while the owner and unit
            // stay.
            assertEquals(Arrays.asList("爸爸 1片", "爸爸 片"), host.column(id, R.id.adapter_view, R.id.medicate_describe));
            // The header joins getWeek of today's date with the count of doses still to take, two
            // before any clock-in.
            assertEquals(TimeConversionUtils.getWeek(new Date()) + "·待服用: 2次", host.text(id, R.id.week));
        });

        View first = host.rows(id, R.id.adapter_view).get(0);
        awaitChecks(() -> {
            assertEquals(R.mipmap.medicine_2, resOf(first, R.id.medicate_image));
            // The first row's picture is the bundled image named by its image field, and the clock
            // button shows while the shown dose is untaken.
            assertEquals(View.VISIBLE, host.view(id).findViewById(R.id.clock_button).getVisibility());
        });
        // Tapping the picture clocks the shown dose in, so the server then holds 08:00 for
        // reminder 1.
        tap(first, R.id.medicate_image);
        await(() -> host.item(id, R.id.adapter_view, 0).findViewById(R.id.medicate_finish).getVisibility() == View.VISIBLE);
        assertEquals("08:00", clocked(1));
        awaitChecks(() -> {
            assertTrue(host.text(id, R.id.week).endsWith("待服用: 1次"));
            // After the clock-in the pending count drops to one and the cancel button shows.
            assertEquals(View.VISIBLE, host.view(id).findViewById(R.id.cancel_clock_button).getVisibility());
        });

        tap(host.view(id), R.id.next_item_button);
        // With two doses, next moves from 0 to 1 and then wraps back to 0.
        await(() -> ((AdapterViewFlipper) host.view(id).findViewById(R.id.adapter_view)).getDisplayedChild() == 1);
        // The second dose is not taken, so its clock button shows.
        awaitChecks(() -> assertEquals(View.VISIBLE, host.view(id).findViewById(R.id.clock_button).getVisibility()));
        tap(host.view(id), R.id.next_item_button);
        await(() -> ((AdapterViewFlipper) host.view(id).findViewById(R.id.adapter_view)).getDisplayedChild() == 0);
        // an index saved past today's shorter list steps back to the last dose
        PreferenceUtil.saveIndexFromWidget("WidgetHealthMedicate", id, 5);
        // Previous from the saved index 5 lands on 1, the last of two doses, and next from there
        // wraps to 0.
        tap(host.view(id), R.id.previous_item_button);
        await(() -> ((AdapterViewFlipper) host.view(id).findViewById(R.id.adapter_view)).getDisplayedChild() == 1);
        tap(host.view(id), R.id.next_item_button);
        await(() -> ((AdapterViewFlipper) host.view(id).findViewById(R.id.adapter_view)).getDisplayedChild() == 0);

        // the buttons under the pager clock the shown dose out and in again
        awaitChecks(() -> assertEquals(View.VISIBLE, host.view(id).findViewById(R.id.cancel_clock_button).getVisibility()));
        // The cancel button clocks the shown dose out, which empties the server's clock-ins for
        // today and brings back the clock button.
        tap(host.view(id), R.id.cancel_clock_button);
        await(() -> clocked(1).isEmpty() && host.view(id).findViewById(R.id.clock_button).getVisibility() == View.VISIBLE);
        tap(host.view(id), R.id.clock_button);
        await(() -> "08:00".equals(clocked(1)));
        // Exactly one cancel request went out over the whole test, the one from the cancel button.
        assertEquals(1, TestBackend.requests("/remind/cancelClockIn").size());
    }

    @Test
    public void card2x2ClocksWithTheCheckAnimationInItsOwnTheme() throws Exception {
        String today = WidgetHost.today();
        // The taken dose's createTime of 00:03 is what its row shows as actual time, while its
        // dose time stays 00:00.
        WidgetHost.putReminders(reminder(1, "阿司匹林", "00:00", "clockList:[{clockDate:'" + today + "',clockTime:'00:00',createTime:'" + today + " 00:03:00'}]"),
                reminder(2, "维生素C", "12:00", "nickName:'妈妈'"));
        int id = host.add(WidgetMedicateCard2x2.class, R.layout.widget_medicate_card_2x2);
        await(() -> host.column(id, R.id.medicate_list, R.id.name).size() == 2);
        awaitChecks(() -> {
            // pending doses first, the dose taken at 00:03 last
            assertEquals(Arrays.asList("维生素C", "阿司匹林"), host.column(id, R.id.medicate_list, R.id.name));
            // meta joins dose time, owner and amount; reminder 2 overrides the owner with
            // nickName.
            assertEquals(Arrays.asList("12:00 · 妈妈 · 1片", "00:00 · 爸爸 · 1片"), host.column(id, R.id.medicate_list, R.id.meta));
            assertEquals(Arrays.asList("", "00:03"), host.column(id, R.id.medicate_list, R.id.actual_time));
            assertEquals("待服用 1项", host.text(id, R.id.pending_text));
        });

        // Row 0 is the pending 12:00 dose, so tapping its status clocks reminder 2.
        tap(host.rows(id, R.id.medicate_list).get(0), R.id.status);
        // With both doses taken, the pending text switches to its all-done wording.
        await(() -> "12:00".equals(clocked(2)) && host.text(id, R.id.pending_text).equals("今日已完成"));
        // Advancing past the check animation lets the rows settle before the icon is read.
        WidgetHost.advance(1000);
        View done = host.item(id, R.id.medicate_list, 1);
        assertEquals("维生素C", text(done, R.id.name));
        assertEquals(View.VISIBLE, done.findViewById(R.id.actual_time).getVisibility());
        // The check icon uses the blue drawable while no theme is saved for this widget.
        assertEquals(R.drawable.widget_2x4_check_blue, resOf(done, R.id.status_icon));

        // the theme saved for this widget when it was pinned; the card's status alarm re-draws it
        PreferenceUtil.saveWidgetThemeName("WidgetMedicateCard2x2", id, "雾紫");
        // The broadcast re-draws the card, which now picks up the saved theme and swaps in the
        // purple check.
        host.app.sendBroadcast(new Intent(host.app, WidgetMedicateCard2x2.class).setAction("com.dyd.action.rebindCard2x2"));
        await(() -> resOf(host.item(id, R.id.medicate_list, 1), R.id.status_icon) == R.drawable.widget_2x4_check_purple);

        // Row 1 is now the 12:00 dose, so tapping its status clocks it out and the pending count
        // returns to one.
        tap(host.rows(id, R.id.medicate_list).get(1), R.id.status);
        await(() -> clocked(2).isEmpty() && host.text(id, R.id.pending_text).equals("待服用 1项"));
        assertEquals(1, TestBackend.requests("/remind/cancelClockIn").size());
    }

    @Test
    public void medicateListStrikesTheClockedDoseThenListsItLast() throws Exception {
        WidgetHost.putReminders(reminder(1, "阿司匹林", "08:00", ""), reminder(2, "维生素C", "20:00", "dose:'2',unit:'粒',nickName:'妈妈'"));
        int id = host.add(WidgetMedicateList.class, R.layout.widget_medicate_list);
        await(() -> host.column(id, R.id.listView, R.id.medicate_name).size() == 2);
        awaitChecks(() -> {
            // This list appends the dose time in parentheses to the name; reminder 2 overrides
            // dose, unit and owner.
            assertEquals(Arrays.asList("阿司匹林(08:00)", "维生素C(20:00)"), host.column(id, R.id.listView, R.id.medicate_name));
            assertEquals(Arrays.asList("爸爸 1片", "妈妈 2粒"), host.column(id, R.id.listView, R.id.medicate_describe));
            assertEquals(TimeConversionUtils.getWeek(new Date()) + "·待服用: 2次", host.text(id, R.id.week));
        });

        // Tapping the row's root view clocks that dose in.
        host.tapRow(id, R.id.listView, 0, R.id.root_view);
        await(() -> "08:00".equals(clocked(1)) && host.text(id, R.id.week).endsWith("待服用: 1次"));
        // the strike runs over the name in steps, then the list settles pending-first
        WidgetHost.advance(160);
        // At 160 ms part of the name is struck: more than none, fewer than all 11 characters.
        int struck = struckChars(host.item(id, R.id.listView, 0));
        assertTrue(struck > 0 && struck < "阿司匹林(08:00)".length());
        WidgetHost.advance(1000);
        // Once the animation ends the pending dose moves to the top.
        await(() -> text(host.item(id, R.id.listView, 0), R.id.medicate_name).startsWith("维生素C"));
        View done = host.item(id, R.id.listView, 1);
        // The taken row ends struck over its whole name, 11 characters, and shows its done mark.
        assertEquals("阿司匹林(08:00)".length(), struckChars(done));
        assertEquals(View.VISIBLE, done.findViewById(R.id.image_true).getVisibility());

        tap(host.view(id), R.id.add_button);
        // The add button starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    static int struckChars(View row) {
        CharSequence name = ((TextView) row.findViewById(R.id.medicate_name)).getText();
        // Plain text carries no spans, so it counts as nothing struck.
        if (!(name instanceof Spanned)) {
            return 0;
        }
        StrikethroughSpan[] spans = ((Spanned) name).getSpans(0, name.length(), StrikethroughSpan.class);
        // The end of the first strikethrough span is taken as the struck length, counted from the
        // start of the text; "阿司匹林(08:00)" struck in full gives 11.
        return spans.length == 0 ? 0 : ((Spanned) name).getSpanEnd(spans[0]);
    }

    @Test
    public void list2x4ShowsTodoWithPicturesClocksAndOpensTheDayInTheApp() throws Exception {
        // The images map pairs the storage key user/pill.png with the picture data the backend
        // serves for it.
        TestBackend.putJson("images", "{'user/pill.png':'data:image/png;base64," + RED_PNG + "'}");
        // Reminder 1 names a bundled image, reminder 2 a user image that has to be fetched.
        WidgetHost.putReminders(reminder(1, "阿司匹林", "12:00", "image:'medicine_3.png'"), reminder(2, "维生素C", "13:00", "image:'user/pill.png'"));
        int id = host.add(WidgetMedicateList2x4.class, R.layout.widget_medicate_list_2x4);
        await(() -> host.column(id, R.id.medicate_list, R.id.name).size() == 2);
        awaitChecks(() -> {
            assertEquals(Arrays.asList("阿司匹林", "维生素C"), host.column(id, R.id.medicate_list, R.id.name));
            assertEquals(Arrays.asList("12:00", "13:00"), host.column(id, R.id.medicate_list, R.id.time));
            // The 2x4 pending text counts items and ends with an arrow.
            assertEquals("待服用 2项 ›", host.text(id, R.id.pending_text));
            // bundled picture by file name; the other one comes signed from the backend, is cached, and the widget re-binds
            assertEquals(R.mipmap.medicine_3, resOf(host.item(id, R.id.medicate_list, 0), R.id.icon));
        });
        // The second icon becomes a bitmap only after the fetch and re-bind, so the test waits for
        // it.
        await(() -> resOf(host.item(id, R.id.medicate_list, 1), R.id.icon) == -1);
        Bitmap pill = ((BitmapDrawable) ((ImageView) host.item(id, R.id.medicate_list, 1).findViewById(R.id.icon)).getDrawable()).getBitmap();
        // The centre pixel must be the opaque colour of the served picture.
        assertEquals(0xFFD03030, pill.getPixel(pill.getWidth() / 2, pill.getHeight() / 2));
        // The sign request names the image key in its query.
        assertTrue(TestBackend.requests("/tmpSecret/getSignUrl").get(0).get("query").getAsString().contains("key=user/pill.png"));

        tap(host.view(id), R.id.pending_text);
        Intent open = shadowOf(host.app).getNextStartedActivity();
        // Tapping the pending text opens the app with widgetPage set to /remindMeds and today's
        // date.
        assertEquals("/remindMeds?time=" + WidgetHost.today(), open.getStringExtra("widgetPage"));

        // Tapping row 0 clocks the 12:00 dose, and the pending count falls to one.
        host.tapRow(id, R.id.medicate_list, 0, R.id.row);
        await(() -> "12:00".equals(clocked(1)) && host.text(id, R.id.pending_text).equals("待服用 1项 ›"));
        // After the animation the taken dose sits below the pending one and shows its actual time
        // as hh:mm.
        WidgetHost.advance(1000);
        View done = host.item(id, R.id.medicate_list, 1);
        assertEquals("阿司匹林", text(done, R.id.name));
        assertTrue(text(done, R.id.actual_time).matches("\\d\\d:\\d\\d"));

        // Row 1 is now the taken dose, so tapping it clocks it out and the count returns to two.
        host.tapRow(id, R.id.medicate_list, 1, R.id.row);
        await(() -> clocked(1).isEmpty() && host.text(id, R.id.pending_text).equals("待服用 2项 ›"));
    }

    static ShadowAlarmManager.ScheduledAlarm dailyAlarm(AlarmManager alarmManager) {
        // Picks the alarm whose PendingIntent holds the dailyRefresh action; null when none is
        // scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (alarm.operation != null && "com.dyd.action.dailyRefresh".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void dailyRefreshRearmsAt0005AndRefreshesWidgetsButNotOnBoot() throws Exception {
        WidgetHost.putReminders(reminder(1, "阿司匹林", "08:00", ""));
        int id = host.add(WidgetMedicateList2x4.class, R.layout.widget_medicate_list_2x4);
        await(() -> host.column(id, R.id.medicate_list, R.id.name).size() == 1);
        AlarmManager alarmManager = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        // the app armed it at start; after a reboot the alarm is gone until the receiver re-arms it
        alarmManager.cancel(dailyAlarm(alarmManager).operation);
        // Counting fetches now lets the check below show that boot alone fetches nothing.
        int fetches = TestBackend.requests("/remind/getRemindList1").size();

        // The boot broadcast goes straight to the receiver class, as after a reboot.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(host.app, WidgetDailyRefreshReceiver.class));
        WidgetHost.advance(0);
        ShadowAlarmManager.ScheduledAlarm daily = dailyAlarm(alarmManager);
        assertNotNull(daily);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.getTriggerAtMs());
        // The re-armed alarm fires at 00:05 and later than now, so it does not go off at once.
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertTrue(daily.getTriggerAtMs() > System.currentTimeMillis());
        Thread.sleep(300);
        // After 300 ms the fetch count is unchanged: boot re-arms the alarm but loads nothing.
        assertEquals(fetches, TestBackend.requests("/remind/getRemindList1").size());

        // the alarm goes off: every widget reloads from the server
        TestBackend.putJson("reminders", "[" + reminder(1, "阿司匹林", "08:00", "") + "," + reminder(2, "维生素C", "09:00", "") + "]");
        // Sending the saved PendingIntent fires the alarm; the second reminder now on the server
        // shows up in the widget.
        daily.operation.send();
        await(() -> host.column(id, R.id.medicate_list, R.id.name).size() == 2);
    }

    @Test
    public void thePlantShowsOnceEveryDoseIsTakenAndTheBackButtonReturnsToTheList() throws Exception {
        String today = WidgetHost.today();
        // The plant stage key maps to picture data, as the user image did above.
        TestBackend.putJson("images", "{'sprout':'data:image/png;base64," + RED_PNG + "'}");
        TestBackend.putJson("plant", "{stages:['sprout']}");
        // The only reminder is taken, so every dose of the day is done and the plant shows in
        // place of the list.
        WidgetHost.putReminders(reminder(1, "阿司匹林", "07:00", "clockList:[{clockDate:'" + today + "',clockTime:'07:00',createTime:'" + today + " 07:02:00'}]"));
        int list = host.add(WidgetMedicateList.class, R.layout.widget_medicate_list);
        await(() -> host.view(list).findViewById(R.id.plant_layout).getVisibility() == View.VISIBLE);
        awaitChecks(() -> assertEquals(View.GONE, host.view(list).findViewById(R.id.listView).getVisibility()));
        // the day's plant is fetched once and shared with the pager widget
        int pager = host.add(WidgetHealthMedicate.class, R.layout.widget_health_medicate);
        await(() -> host.view(pager).findViewById(R.id.plant_layout).getVisibility() == View.VISIBLE);
        // Adding the second widget made no second /plant/clockIn request.
        assertEquals(1, TestBackend.requests("/plant/clockIn").size());

        // The back button hides the plant and shows the list again with the taken dose.
        tap(host.view(list), R.id.plant_back_button);
        await(() -> host.view(list).findViewById(R.id.plant_layout).getVisibility() == View.GONE);
        awaitChecks(() -> assertEquals(Arrays.asList("阿司匹林(07:00)"), host.column(list, R.id.listView, R.id.medicate_name)));
    }
}
