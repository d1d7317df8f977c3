/*
 * Tests the chosen-medicine widgets, the pin flow and the widget screens. The launcher is driven
 * through the shadow AppWidgetManager, and the pages are run as Robolectric activities. Reminder
 * data is built as relaxed JSON and put into TestBackend. The tests then wait on recorded requests
 * and on widget text filled in by asynchronous updates. pinReminder opens the card page, then the
 * chooser in add-to-desktop mode, then confirms a pick, and returns the single pinned reminder
 * widget. PreferenceUtil is used both to check saved theme and pending state and, in one test, to
 * seed a pending medicine.
 */
package com.bradanix.medicinemanager.widgetmanage;

import static com.bradanix.medicinemanager.TestBackend.await;
import static com.bradanix.medicinemanager.TestBackend.awaitChecks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.activity.DialogChooseMedicateActivity;
import com.bradanix.medicinemanager.activity.WidgetCardListActivity;
import com.bradanix.medicinemanager.activity.WidgetColorEditActivity;
import com.bradanix.medicinemanager.adapter.MedicateAdapter;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.receiver.WidgetPinReceiver;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.webclass.JsObject;
import com.bradanix.medicinemanager.widget.Widget2x4ChoseMedicate;
import com.bradanix.medicinemanager.widget.WidgetHealthMedicate;
import com.bradanix.medicinemanager.widget.WidgetMedicateCard2x2;
import com.bradanix.medicinemanager.widget.WidgetMedicateList;
import com.bradanix.medicinemanager.widget.WidgetMedicineReminder;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Issue 8: the chosen-medicine widgets, the pin flow and the widget screens, as the launcher and the page drive them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetManageTest {
    /**
     * Taken once when the class loads; clock() stamps records with this day, and the Arabic-locale
     * test compares request queries against it.
     */
    private static final String TODAY = LocalDate.now().toString();
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = org.robolectric.RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // also points PreferenceUtil at this test's app
        TestBackend.reset();
        // Start-up broadcasts run before any widget is created.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Relaxed JSON with unquoted keys and single quotes. Doses pair with takeTime entries by
     * position: for "08:00;20:00" the 08:00 dose is 1粒 and the 20:00 dose is 2粒, as later checks
     * expect. remindTime is fixed in the past with repeatFrequency '0'. clocks is a comma-joined
     * list of clock() records.
     */
    private static String reminder(int id, String name, String takeTime, int isPause, String expiration, String clocks) {
        return "{id:" + id + ",medicineId:" + id + ",medicineName:'" + name + "',takeTime:'" + takeTime + "',dose:'1;2',unit:'粒',"
                + "remindTime:'2020-01-01',repeatFrequency:'0',executeFrequency:'',repeatWeekFrequency:'',isPause:" + isPause
                + ",expirationDate:'" + expiration + "',clockList:[" + clocks + "]}";
    }

    /**
     * A clock record for today at time, created five seconds past that minute.
     */
    private static String clock(String time) {
        return "{clockDate:'" + TODAY + "',clockTime:'" + time + "',createTime:'" + TODAY + " " + time + ":05'}";
    }

    private void putReminders(String... reminders) {
        TestBackend.putJson("reminders", "[" + String.join(",", reminders) + "]");
    }


    /**
     * Gives "" when the widget has no view yet, lacks the view id, or has no text, so waits can
     * poll before the first update lands.
     */
    private String text(int widgetId, int viewId) {
        View root = widgets.getViewFor(widgetId);
        TextView view = root == null ? null : root.findViewById(viewId);
        return view == null || view.getText() == null ? "" : view.getText().toString();
    }

    /**
     * Ids the manager knows for the provider; pinned widgets show up here too.
     */
    private int[] ids(Class<?> provider) {
        return AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, provider));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; a null intent starts the activity with no extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the chooser's list, picks row `row` (and a style, if given) and confirms. */
    private void choose(DialogChooseMedicateActivity dialog, int rows, int row, int style) throws InterruptedException {
        RecyclerView list = dialog.findViewById(R.id.listView);
        await(() -> list.getAdapter().getItemCount() == rows);
        assertEquals(rows, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(row).performClick();
        if (style != 0) {
            dialog.findViewById(style).performClick();
        }
        dialog.findViewById(R.id.entry_button).performClick();
        assertTrue(dialog.isFinishing());
    }

    /** The card page's "用药提醒" row → the chooser in add-to-desktop mode → the launcher pins the widget. */
    private int pinReminder(int style) throws InterruptedException {
        // Without this the shadow reports that pinning is unsupported and no widget is added.
        widgets.setRequestPinAppWidgetSupported(true);
        WidgetCardListActivity page = start(WidgetCardListActivity.class, null);
        ((ViewGroup) page.findViewById(R.id.card_container)).getChildAt(0).performClick();
        // The first card opens the chooser, which must be flagged for add-to-desktop.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertTrue(chooser.getBooleanExtra(DialogChooseMedicateActivity.EXTRA_ADD_TO_DESKTOP, false));
        // Callers put exactly two unpaused reminders, so the chooser must list two rows; the first
        // is picked.
        choose(start(DialogChooseMedicateActivity.class, chooser), 2, 0, style);
        int[] pinned = ids(WidgetMedicineReminder.class);
        assertEquals(1, pinned.length);
        // The pinned widget fills its name asynchronously, so the id is only returned once it
        // shows something.
        await(() -> text(pinned[0], R.id.medicate_name).length() > 0);
        return pinned[0];
    }

    @Test
    public void chosenMedicineShowsOn2x4WidgetAndClocksIn() throws Exception {
        // Reminder 12 is paused; only 11 and 13 may reach the chooser, which is why two rows are
        // expected.
        putReminders(reminder(11, "阿莫西林", "08:00;20:00", 0, "", ""), reminder(12, "停用药", "09:00", 1, "", ""),
                reminder(13, "维生素C", "12:00", 0, "", ""));
        int id = widgets.createWidget(Widget2x4ChoseMedicate.class, R.layout.widget2x4_chose_medicate);
        // The empty widget's picture area opens the chooser, with the widget class name as the
        // intent action.
        widgets.getViewFor(id).findViewById(R.id.image_layout).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("Widget2x4ChoseMedicate", chooser.getAction());
        // the paused reminder is not offered
        choose(start(DialogChooseMedicateActivity.class, chooser), 2, 0, 0);

        await(() -> text(id, R.id.medicate_name).equals("阿莫西林"));
        // Two times and nothing clocked: 0 taken, 2 left, and the first dose is described as
        // "08:00  1粒".
        awaitChecks(() -> {
            assertEquals("阿莫西林", text(id, R.id.medicate_name));
            assertEquals("0次", text(id, R.id.finish_num));
            assertEquals("2次", text(id, R.id.not_finish_num));
            assertEquals("08:00  1粒", text(id, R.id.medicate_describe));
        });

        // A tap clocks the next untaken dose, 08:00 of reminder 11, which the request body must
        // name.
        widgets.getViewFor(id).findViewById(R.id.clock_button).performClick();
        await(() -> text(id, R.id.finish_num).equals("1次"));
        awaitChecks(() -> assertEquals("1次", text(id, R.id.not_finish_num)));
        JsonObject body = com.google.gson.JsonParser.parseString(
                TestBackend.requests("/remind/clockIn").get(0).get("body").getAsString()).getAsJsonObject();
        assertEquals(11, body.get("remindId").getAsInt());
        assertEquals("08:00", body.get("clockTime").getAsString());

        // taken every third day from yesterday: today is a rest day the card skips, so a tap clocks nothing
        putReminders(reminder(11, "阿莫西林", "08:00;20:00", 0, "", clock("08:00"))
                .replace("remindTime:'2020-01-01',repeatFrequency:'0'", "remindTime:'" + LocalDate.now().minusDays(1) + "',repeatFrequency:'2'"));
        // Counted before the tap so the wait needs a fresh fetch made after it; the sleep then
        // lets any clock-in it would trigger reach the backend.
        int fetches = TestBackend.requests("/remind/getRemindList1").size();
        widgets.getViewFor(id).findViewById(R.id.clock_button).performClick();
        await(() -> TestBackend.requests("/remind/getRemindList1").size() > fetches);
        Thread.sleep(300);
        assertEquals(1, TestBackend.requests("/remind/clockIn").size());
    }

    @Test
    public void reusedChooserRowShowsNoPictureOfItsFormerReminder() throws Exception {
        // Maps a user image path to an inline PNG that the backend serves when that path is asked
        // for.
        TestBackend.putJson("images", "{'user/pill.png':'data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGO4YGAARwzEcQD4QxMBrujpGwAAAABJRU5ErkJggg=='}");
        // substring(1) drops the reminder's opening brace so an image field can be put in front:
        // 61 uses a bundled picture, 62 a downloaded one, 63 none.
        putReminders("{image:'medicine_3.png'," + reminder(61, "阿司匹林", "08:00", 0, "", "").substring(1),
                "{image:'user/pill.png'," + reminder(62, "维生素C", "12:00", 0, "", "").substring(1),
                reminder(63, "钙片", "20:00", 0, "", ""));
        // A bare intent with the 2x4 widget's action opens the chooser in the plain picking mode.
        RecyclerView list = start(DialogChooseMedicateActivity.class, new Intent("Widget2x4ChoseMedicate")).findViewById(R.id.listView);
        await(() -> list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // as on a scroll, the rows of the bundled picture and of the one still downloading are bound to the third reminder
        RecyclerView.ViewHolder[] rows = {list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1)};
        // bindViewHolder on the raw adapter type avoids the wildcard's generic check.
        for (RecyclerView.ViewHolder row : rows) {
            ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, 2);
        }
        // the download is saved whole just before its picture is posted to the row
        await(() -> BitmapFactory.decodeFile(new File(app.getFilesDir(), "user_pill.png").getPath()) != null);
        // Lets the picture post queued after the save run before the rows are read.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        for (RecyclerView.ViewHolder row : rows) {
            ImageView image = row.itemView.findViewById(R.id.medicate_image);
            // Both rebound rows must show medicine_1, the picture shown for a reminder with no
            // image of its own; neither the bundled picture nor the late download of the row's
            // former reminder may replace it.
            assertEquals(R.mipmap.medicine_1, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void reminderListAdapterChangesItsCountOnlyWithTheNotification() throws Exception {
        // One reminder before the change, two after, parsed with the app's own Gson helper.
        List<ReminderDataBean> one = GsonUtil.fromJsonArrays("[" + reminder(71, "阿司匹林", "08:00", 0, "", "") + "]", ReminderDataBean.class);
        List<ReminderDataBean> two = GsonUtil.fromJsonArrays("[" + reminder(72, "钙片", "12:00", 0, "", "") + ","
                + reminder(73, "维生素C", "20:00", 0, "", "") + "]", ReminderDataBean.class);
        // Guards the order of the parsed list before it is handed to the adapter.
        assertEquals("钙片", two.get(0).getMedicineName());
        MedicateAdapter adapter = new MedicateAdapter(app, one);
        ListView listView = new ListView(app);
        listView.setAdapter(adapter);
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 1920);
        // changeData runs on a worker thread, and join() makes sure it has returned before the
        // layout below.
        Thread worker = new Thread(() -> adapter.changeData(two));
        worker.start();
        worker.join();
        // the list moves in a layout pass before the posted notification runs
        listView.layout(0, 100, 1080, 2020);
        ShadowLooper.idleMainLooper();
        // After the posted notification runs, the list takes the new count.
        assertEquals(2, listView.getCount());
    }

    @Test
    public void pinnedReminderTakesPendingMedicineAndTheme() throws Exception {
        // An expiry far in the future keeps reminder 21 current; 22 only makes up the two chooser
        // rows.
        putReminders(reminder(21, "布洛芬", "08:00;20:00", 0, "2099-12-31", ""), reminder(22, "钙片", "12:00", 0, "", ""));
        int id = pinReminder(R.id.style_green);

        // Green style: the styled root shows and the classic layout is GONE. Nothing is clocked,
        // so 2 doses are left and the next is 08:00 at 1粒.
        awaitChecks(() -> {
            assertEquals("布洛芬", text(id, R.id.medicate_name));
            assertEquals("待服", text(id, R.id.pending_label));
            assertEquals("2", text(id, R.id.clock_count_text));
            assertEquals("08:00", text(id, R.id.dose_time));
            assertEquals("1粒", text(id, R.id.dose_amount));
            assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.root_view).getVisibility());
            assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.classic_root).getVisibility());
        });
        // Pinning moves the pending medicine and theme onto the new widget id and clears them.
        assertEquals("浅绿", PreferenceUtil.loadWidgetThemeName("WidgetMedicineReminder", id));
        assertNull(PreferenceUtil.loadPendingWidgetMedicine());
        assertEquals("", PreferenceUtil.loadPendingWidgetTheme("WidgetMedicineReminder"));

        // tapping the status clocks the next dose in; the card moves on to the evening one
        widgets.getViewFor(id).findViewById(R.id.status_icon).performClick();
        // After clocking 08:00 the card moves to the 20:00 dose, the second entry of '1;2', with
        // one dose left.
        await(() -> text(id, R.id.dose_time).equals("20:00"));
        awaitChecks(() -> {
            assertEquals("1", text(id, R.id.clock_count_text));
            assertEquals("2粒", text(id, R.id.dose_amount));
        });
        assertEquals(1, TestBackend.requests("/remind/clockIn").size());
    }

    @Test
    public void reminderUnderArabicDigitsAsksForTheDayAndCountsItsClockIn() throws Exception {
        // 08:00 is already clocked today, so the card should start on the 20:00 dose with a count
        // of 1.
        putReminders(reminder(21, "布洛芬", "08:00;20:00", 0, "2099-12-31", clock("08:00")), reminder(22, "钙片", "12:00", 0, "", ""));
        Locale saved = Locale.getDefault();
        // Arabic digits are the default here; the saved locale is restored in finally so later
        // tests keep their own.
        Locale.setDefault(new Locale("ar"));
        try {
            int id = pinReminder(R.id.style_green);
            await(() -> text(id, R.id.dose_time).equals("20:00"));
            awaitChecks(() -> assertEquals("1", text(id, R.id.clock_count_text)));
            // Every fetch must ask for today in ASCII ISO form, whatever the default locale's
            // digits.
            TestBackend.requests("/remind/getRemindList1").forEach(r -> assertEquals("clockDate=" + TODAY, r.get("query").getAsString()));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void pinCallbackWithoutAnIdLeavesTheReminderWidgetsAlreadyAdded() {
        int[] old = {widgets.createWidget(WidgetMedicineReminder.class, R.layout.widget_medicine_reminder),
                widgets.createWidget(WidgetMedicineReminder.class, R.layout.widget_medicine_reminder)};
        // A pending medicine is saved as if a pin had been requested for it.
        ReminderDataBean pending = new ReminderDataBean();
        pending.setMedicineName("布洛芬");
        PreferenceUtil.savePendingWidgetMedicine(pending);
        // The pinned callback names the provider in its data URI but carries no widget id extra.
        app.sendBroadcast(new Intent(WidgetPinReceiver.ACTION_PINNED, Uri.parse("medicinemanager://pin/" + WidgetMedicineReminder.class.getName()))
                .setClass(app, WidgetPinReceiver.class));
        ShadowLooper.idleMainLooper();
        // Widgets that existed before the callback must not take the pending medicine.
        for (int id : old) {
            assertNull(PreferenceUtil.loadWidgetShowData("WidgetMedicineReminder", id));
        }
    }

    @Test
    public void pinnedCard2x2TakesTheColourChosenBeforePinning() throws Exception {
        widgets.setRequestPinAppWidgetSupported(true);
        WidgetColorEditActivity editor = start(WidgetColorEditActivity.class,
                WidgetColorEditActivity.createIntent(app, "{\"widgetName\":\"WidgetMedicateCard2x2\"}"));
        ((ViewGroup) editor.findViewById(R.id.color_container)).getChildAt(2).performClick();
        editor.findViewById(R.id.save_button).performClick();
        assertTrue(editor.isFinishing());

        WidgetCardListActivity page = start(WidgetCardListActivity.class, null);
        ((ViewGroup) page.findViewById(R.id.card_container)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        int[] pinned = ids(WidgetMedicateCard2x2.class);
        assertEquals(1, pinned.length);
        // The new widget takes the colour saved earlier under the card's name.
        assertEquals("雾紫", PreferenceUtil.loadWidgetThemeName("WidgetMedicateCard2x2", pinned[0]));
        // the card page now lists it among the added cards
        ViewGroup added = start(WidgetCardListActivity.class, null).findViewById(R.id.card_list);
        assertEquals(1, added.getChildCount());
        assertEquals("已添加", ((TextView) added.getChildAt(0).findViewById(R.id.added_label)).getText().toString());
    }

    @Test
    public void pageAddsOpensAndRefreshesWidgets() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page's JavaScript bridge is registered under "AndroidWebView"; the test calls it
        // directly.
        JsObject js = (JsObject) shadowOf(main.getBinding().webView).getJavascriptInterface("AndroidWebView");
        ShadowLooper.idleMainLooper();
        // Drains the activities the main screen opened at start, so the next lookups see only what
        // the bridge opens.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        // With pinning unsupported, the add request leaves no widget and shows the not-supported
        // toast.
        widgets.setRequestPinAppWidgetSupported(false);
        js.addWidgetToAndroid(3);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ids(WidgetMedicateList.class).length);
        assertTrue(lastToast().startsWith("添加失败，当前手机不支持直接添加"));

        widgets.setRequestPinAppWidgetSupported(true);
        // With pinning supported, these two codes leave exactly one 2x4 chooser widget and at
        // least one reminder widget.
        js.addWidgetToAndroid(5);
        js.addWidgetToAndroid(7);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ids(Widget2x4ChoseMedicate.class).length);
        int reminder = ids(WidgetMedicineReminder.class)[0];
        assertEquals("已添加到桌面，请回到桌面查看", lastToast());
        // the launcher then updates the new widget: no medicine yet, so it asks for one and opens the card page
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, WidgetMedicineReminder.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{reminder}));
        ShadowLooper.idleMainLooper();
        assertEquals("请选择药品", text(reminder, R.id.classic_name));
        // A tap on the empty card opens the card list page.
        widgets.getViewFor(reminder).findViewById(R.id.classic_root).performClick();
        assertEquals(WidgetCardListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // refreshCardData refreshes the pinned widgets from the server
        int fetches = TestBackend.requests("/remind/getRemindList1").size();
        js.refreshCardData();
        // Only requests made after the count was taken are looked at; one of them must be the
        // refresh whose model names 2x4_drug.
        BooleanSupplier refreshed2x4 = () -> TestBackend.requests("/remind/getRemindList1").stream().skip(fetches)
                .anyMatch(r -> r.get("model").getAsString().contains("2x4_drug"));
        await(refreshed2x4);
        // Re-checked so a timed-out wait fails here.
        assertTrue(refreshed2x4.getAsBoolean());

        js.openWidgetCardListPage();
        ShadowLooper.idleMainLooper();
        assertEquals(WidgetCardListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The JSON passes through unchanged as the "json" extra.
        js.openWidgetColorEditPage("{\"widgetName\":\"WidgetMedicateList2x4\"}");
        ShadowLooper.idleMainLooper();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetColorEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("{\"widgetName\":\"WidgetMedicateList2x4\"}", edit.getStringExtra("json"));
        WidgetColorEditActivity editor = start(WidgetColorEditActivity.class, edit);
        ((ViewGroup) editor.findViewById(R.id.color_container)).getChildAt(1).performClick();
        editor.findViewById(R.id.save_button).performClick();
        // Saving the second chip changes the static selected theme that the 2x4 list widget reads.
        assertEquals("鼠尾草绿", com.bradanix.medicinemanager.widget.uitls.WidgetList2x4Theme.getSelected().name);
    }

    @Test
    public void cardListSwitchesTurnCheckInVibrationAndThePlantOnAndOff() throws Exception {
        // Reminder 31 has both of today's doses clocked; 32 has none.
        putReminders(reminder(31, "二甲双胍", "07:00;19:00", 0, "", clock("07:00") + "," + clock("19:00")),
                reminder(32, "阿司匹林", "08:00;09:00", 0, "", ""));
        TestBackend.putJson("plant", "{stages:['p1']}");
        WidgetCardListActivity page = start(WidgetCardListActivity.class, null);
        View vibrate = page.findViewById(R.id.checkin_vibrate_switch);
        View plantRow = page.findViewById(R.id.plant_switch_row);

        // plant off: every dose is clocked, yet the widget asks for no plant
        plantRow.performClick();
        assertFalse(PreferenceUtil.isWidgetPlantEnabled("WidgetMedicateList"));
        // Only the fully clocked reminder stays, so the health widget sees every dose taken.
        putReminders(reminder(31, "二甲双胍", "07:00;19:00", 0, "", clock("07:00") + "," + clock("19:00")));
        int health = widgets.createWidget(WidgetHealthMedicate.class, R.layout.widget_health_medicate);
        // After the first fetch, the sleep and idle give any plant clock-in time to be sent before
        // it is counted.
        await(() -> TestBackend.requests("/remind/getRemindList1").size() >= 1);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, TestBackend.requests("/plant/clockIn").size());
        // Turning the switch back on leads to exactly one plant clock-in.
        plantRow.performClick();
        await(() -> TestBackend.requests("/plant/clockIn").size() >= 1);
        assertEquals(1, TestBackend.requests("/plant/clockIn").size());
        assertTrue(health > 0);

        // vibration on clock-in from a widget only once the switch is on
        putReminders(reminder(32, "阿司匹林", "08:00;09:00", 0, "", ""), reminder(33, "钙片", "12:00", 0, "", ""));
        // Style 0 keeps the classic layout, whose clock button and count are used below.
        int id = pinReminder(0);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        widgets.getViewFor(id).findViewById(R.id.classic_clock).performClick();
        // Waits until the clock-in is shown, so a vibration made for it would already have
        // happened.
        await(() -> text(id, R.id.classic_count).equals("1"));
        // a click vibration lasts 140 ms of the looper's clock, which moves on while the test waits: it asks whether one was made
        assertNull(shadowOf(vibrator).getPattern());
        // Only after this switch is on may a clock-in from a widget vibrate.
        vibrate.performClick();
        assertTrue(PreferenceUtil.isWidgetCheckInVibrateEnabled());
        widgets.getViewFor(id).findViewById(R.id.classic_clock).performClick();
        await(() -> shadowOf(vibrator).getPattern() != null);
        assertNotNull(shadowOf(vibrator).getPattern());
    }

    @Test
    public void savedColourThemeIsAppliedToTheWidgetsRemoteViews() throws Exception {
        int id = widgets.createWidget(WidgetMedicateList.class, R.layout.widget_medicate_list);
        // the launcher knows which provider each widget belongs to
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, WidgetMedicateList.class);
        widgets.putWidgetInfo(id, info);
        // Waits for the widget's first fetch, so its initial update is done before the theme
        // changes.
        await(() -> !TestBackend.requests("/remind/getRemindList1").isEmpty());

        WidgetColorEditActivity editor = start(WidgetColorEditActivity.class,
                WidgetColorEditActivity.createIntent(app, "{\"widgetName\":\"WidgetMedicateList\"}"));
        ((ViewGroup) editor.findViewById(R.id.color_container)).getChildAt(1).performClick();
        editor.findViewById(R.id.save_button).performClick();
        await(() -> ((TextView) widgets.getViewFor(id).findViewById(R.id.week)).getCurrentTextColor() == 0xFF00684B);
        assertEquals(0xFF00684B, ((TextView) widgets.getViewFor(id).findViewById(R.id.week)).getCurrentTextColor());
        assertEquals("保存成功", lastToast());
    }

    @Test
    public void expiredOrRemovedMedicineShowsEndedAndTapChangesIt() throws Exception {
        // Reminder 41 has already expired; 42 gives the chooser a second row to switch to.
        putReminders(reminder(41, "过期药", "08:00", 0, "2000-01-01 00:00:00", ""), reminder(42, "钙片", "12:00", 0, "", ""));
        int id = pinReminder(R.id.style_blue);
        awaitChecks(() -> {
            assertEquals("到期", text(id, R.id.pending_label));
            assertEquals("已到期，点击更换", text(id, R.id.dose_time));
        });
        // Tapping the expired card reopens the chooser, flagged as a medicine-ended change for
        // this widget id.
        widgets.getViewFor(id).findViewById(R.id.root_view).performClick();
        Intent change = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogChooseMedicateActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra(DialogChooseMedicateActivity.EXTRA_MEDICINE_ENDED, false));
        assertEquals(id, change.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Picks the second row, 钙片, to replace the expired medicine on the same widget.
        choose(start(DialogChooseMedicateActivity.class, change), 2, 1, 0);
        await(() -> text(id, R.id.medicate_name).equals("钙片"));
        awaitChecks(() -> assertEquals("待服", text(id, R.id.pending_label)));

        // the reminder is deleted on the server: on the next refresh the card shows it ended
        putReminders(reminder(41, "过期药", "08:00", 0, "2000-01-01", ""));
        app.sendBroadcast(new Intent(app, WidgetMedicineReminder.class).setAction("com.dyd.action.refresh"));
        await(() -> text(id, R.id.pending_label).equals("到期"));
        // The ended state is also saved per widget.
        assertTrue(PreferenceUtil.isWidgetMedicineEnded("WidgetMedicineReminder", id));
    }

    @Test
    public void reminderCountsDosesClockedFromASiblingWidget() throws Exception {
        putReminders(reminder(51, "阿莫西林", "08:00;20:00", 0, "", ""), reminder(52, "钙片", "12:00", 0, "", ""));
        int id = pinReminder(R.id.style_beige);
        // Two doses of 51 are still open on the pinned card.
        awaitChecks(() -> assertEquals("2", text(id, R.id.clock_count_text)));
        int list = widgets.createWidget(WidgetMedicateList.class, R.layout.widget_medicate_list);
        // Waits until the list widget has saved the rows that the clock-in broadcast below reads.
        await(() -> !PreferenceUtil.loadWidgetListData("WidgetMedicateList", list).isEmpty());

        // clock-in from the 2x2 list's row, as its fill-in intent carries it
        String row = com.bradanix.medicinemanager.util.GsonUtil.toJson(
                PreferenceUtil.loadWidgetListData("WidgetMedicateList", list).stream()
                        .filter(b -> b.getId() == 51 && "20:00".equals(b.getTakeTime())).findFirst().get());
        // A clock-in from the list widget is sent as a broadcast carrying the list widget's id and
        // the row JSON.
        app.sendBroadcast(new Intent(app, WidgetMedicateList.class).setAction("com.dyd.action.list")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, list).putExtra("com.dyd.action.list.position", row));
        await(() -> text(id, R.id.clock_count_text).equals("1"));
        // Clocking 20:00 elsewhere leaves one dose on the reminder card, still 08:00.
        awaitChecks(() -> {
            assertEquals("1", text(id, R.id.clock_count_text));
            assertEquals("08:00", text(id, R.id.dose_time));
        });

        // the card page shows the added reminder card; a theme chip re-skins that widget
        View item = ((ViewGroup) start(WidgetCardListActivity.class, null).findViewById(R.id.card_list)).getChildAt(0);
        assertEquals("阿莫西林", ((TextView) item.findViewById(R.id.medicate_name)).getText().toString());
        assertEquals("1", ((TextView) item.findViewById(R.id.clock_count_text)).getText().toString());
        // The classic chip saves the classic theme for this widget id and switches it to the
        // classic layout.
        item.findViewById(R.id.theme_classic).performClick();
        assertEquals("经典", PreferenceUtil.loadWidgetThemeName("WidgetMedicineReminder", id));
        await(() -> text(id, R.id.classic_name).equals("阿莫西林"));
        awaitChecks(() -> assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.classic_root).getVisibility()));
    }

    private static String lastToast() {
        // Idles the main looper so a toast posted by the last action is shown. The text is read
        // from the toast view's message field, or from the shadow's recorded text when the toast
        // has no such view.
        shadowOf(Looper.getMainLooper()).idle();
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        TextView message = view == null ? null : view.findViewById(android.R.id.message);
        return message == null ? ShadowToast.getTextOfLatestToast() : message.getText().toString();
    }
}
