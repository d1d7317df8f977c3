/*
 * Checks the Wear Engine path from the app to a watch and back, using WearEngineStandIn for
 * devices, permissions, received messages and sent texts, and TestBackend for reminders, medicine
 * records and clock-in requests. Each test grants permissions (or not), adds a watch, starts
 * MainActivity, waits for the app's receiver, and then feeds watch messages and reads back the
 * JSON entry lists the app sends. await polls with virtual and real time and does not fail on its
 * own, while settle runs a fixed time for checks that expect nothing to happen. The date used for
 * clock-ins is computed once per test from the system clock.
 */
package com.bradanix.medicinemanager.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.util.TimeConversionUtils;
import com.bradanix.medicinemanager.webclass.JsObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.huawei.wearengine.WearEngineStandIn;
import com.huawei.wearengine.auth.Permission;
import com.huawei.wearengine.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Issue 12 (J24): today's reminders to a Huawei watch and clock-ins from it, through the Wear Engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiWatchTest {
    /**
     * Today's date as yyyy-MM-dd; 102's clock list and the expected clockDate both use it, so 102
     * counts as clocked today.
     */
    private String today;

    @Before
    public void setUp() {
        WearEngineStandIn.reset();
        TestBackend.reset();
        // Taken from System.currentTimeMillis so it matches the date the app puts in its clock-in
        // request.
        today = TimeConversionUtils.dateToString(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
        // 101 twice a day, listed out of order; 102 at noon, already clocked in today
        TestBackend.putJson("reminders", "[" + reminder(101, 11, "阿莫西林胶囊", "20:00;08:00", "2;1", "粒", "我", "[]")
                + "," + reminder(102, 12, "维生素C片", "12:00", "1", "片", "妈妈",
                "[{clockDate:'" + today + "',clockTime:'12:00',createTime:'" + today + " 12:01:00'}]") + "]");
        // only clock-in records count for the update time, the newest first
        TestBackend.putJson("medicines", "[{id:11,medicineCountList:["
                + "{remark:'吃药打卡',longTime:1000,createTime:'2024-05-01 08:01:00'},"
                + "{remark:'吃药打卡',longTime:2000,createTime:'2024-05-02 08:01:00'},"
                + "{remark:'购药',longTime:3000,createTime:'2024-05-03 09:00:00'}]},{id:12,medicineCountList:[]}]");
    }

    private static String reminder(int id, int medicineId, String name, String takeTime, String dose, String unit,
                                   String nickName, String clockList) {
        // clockList is inserted as raw JSON, so callers pass an array literal.
        return "{id:" + id + ",medicineId:" + medicineId + ",medicineName:'" + name + "',takeTime:'" + takeTime
                + "',dose:'" + dose + "',unit:'" + unit + "',nickName:'" + nickName + "',isOneself:'1',"
                + "repeatFrequency:'0',executeFrequency:'0',repeatWeekFrequency:'',remindTime:'2024-01-01',isPause:0,"
                + "updateTime:'2024-01-01 08:00:00',clockList:" + clockList + "}";
    }

    private static Device watch(boolean connected) {
        // The device's connected flag decides whether the app treats it as a watch to send to.
        Device watch = new Device("watch", connected);
        WearEngineStandIn.addDevice(watch);
        return watch;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 passes, each moving the main looper on 100 ms and sleeping 20 ms. On timeout
        // it just returns and leaves the failure to the caller's assertions; the final idle runs
        // anything already due.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the engine's and the server's answers arrive when nothing is expected to happen. */
    private static void settle() throws InterruptedException {
        // Runs a fixed 40 passes, because the callers expect no event to wait for.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static List<List<String>> sent(int count) throws InterruptedException {
        // Waits for at least count texts and then requires exactly count, so any extra send fails
        // the test.
        await(() -> WearEngineStandIn.sentTexts().size() >= count);
        List<List<String>> entries = new ArrayList<>();
        for (String text : WearEngineStandIn.sentTexts()) {
            entries.add(new Gson().fromJson(text, new TypeToken<List<String>>() { }.getType()));
        }
        assertEquals(count, entries.size());
        return entries;
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.web_view);
    }

    @Test
    public void sendsTodayInTimeOrderAndClocksInFromTheWatch() throws Exception {
        WearEngineStandIn.grant(Permission.DEVICE_MANAGER, Permission.NOTIFY);
        Device watch = watch(true);
        MainActivity activity = start();
        await(() -> WearEngineStandIn.receiverCount() == 1);

        WearEngineStandIn.receive(watch, "queryData");
        // Times "20:00;08:00" pair by position with doses "2;1", so 20:00 gets 2 and 08:00 gets 1;
        // the entries are then put in time order as indexes 0 to 2. 102 is true because of today's
        // clock entry, and the ninth field is 1.
        List<List<String>> entries = sent(3);
        assertEquals(Arrays.asList("101", "0", "false", "阿莫西林胶囊", "08:00", "1粒", "2024-05-02 08:01:00", "我", "1", "3", "2"),
                entries.get(0));
        assertEquals(Arrays.asList("102", "1", "true", "维生素C片", "12:00", "1片", "2024-01-01 08:00:00", "妈妈", "1", "3", "2"),
                entries.get(1));
        assertEquals(Arrays.asList("101", "2", "false", "阿莫西林胶囊", "20:00", "2粒", "2024-05-02 08:01:00", "我", "1", "3", "2"),
                entries.get(2));

        // Clears the sent texts so the next sent(3) counts only the resend.
        WearEngineStandIn.clearSent();
        WearEngineStandIn.receive(watch, "{\"type\":\"clock\",\"id\":\"101\",\"time\":\"08:00\"}");
        JsonObject clockIn = TestBackend.awaitRequest("/remind/clockIn", 5000);
        // The clock-in body must hold exactly remindId, today's date and the clocked time.
        assertEquals(new Gson().fromJson("{remindId:101,clockDate:'" + today + "',clockTime:'08:00'}", JsonObject.class),
                new Gson().fromJson(clockIn.get("body").getAsString(), JsonObject.class));
        entries = sent(3);
        assertEquals(Arrays.asList("101", "0", "true"), entries.get(0).subList(0, 3));
        // The 08:00 entry turns true, the ninth field goes from 1 to 2, and its update time is no
        // longer one of the fixed 2024 values.
        assertEquals("2", entries.get(0).get(8));
        assertFalse(entries.get(0).get(6).startsWith("2024"));
        // The page is also told to refresh through clockInUpdate.
        assertEquals("javascript:clockInUpdate()", shadowOf(webView(activity)).getLastEvaluatedJavascript());

        // a second clock message on the clocked entry cancels it
        WearEngineStandIn.clearSent();
        WearEngineStandIn.receive(watch, "{\"type\":\"clock\",\"id\":\"101\",\"time\":\"08:00\"}");
        // The same message on an entry already clocked in posts cancelClockIn; the entry goes back
        // to false and the ninth field back to 1.
        assertTrue(TestBackend.awaitRequest("/remind/cancelClockIn", 5000) != null);
        entries = sent(3);
        assertEquals(Arrays.asList("101", "0", "false"), entries.get(0).subList(0, 3));
        assertEquals("1", entries.get(0).get(8));
    }

    @Test
    public void clockOfAnEntryTheAppDidNotSendResendsTheList() throws Exception {
        WearEngineStandIn.grant(Permission.DEVICE_MANAGER, Permission.NOTIFY);
        Device watch = watch(true);
        start();
        await(() -> WearEngineStandIn.receiverCount() == 1);
        WearEngineStandIn.receive(watch, "queryData");
        sent(3);

        WearEngineStandIn.clearSent();
        // 09:30 matches no time sent for 101, so the app resends the list unchanged and posts no
        // clock-in.
        WearEngineStandIn.receive(watch, "{\"type\":\"clock\",\"id\":\"101\",\"time\":\"09:30\"}");
        assertEquals("08:00", sent(3).get(0).get(4));
        assertTrue(TestBackend.requests("/remind/clockIn").isEmpty());
    }

    @Test
    public void refusedPermissionConnectsNothingUntilGranted() throws Exception {
        // No permission is granted, and the engine refuses requests until setUserAllows(true).
        watch(true);
        start();
        await(() -> WearEngineStandIn.permissionRequests() == 1);
        // Gives the refusal time to finish before checking that nothing connected.
        settle();
        assertEquals(0, WearEngineStandIn.receiverCount());
        assertFalse(WearEngineStandIn.isGranted(Permission.DEVICE_MANAGER));

        WearEngineStandIn.setUserAllows(true);
        // A second start asks again and is allowed this time, which makes two requests in all and
        // registers the receiver.
        start();
        await(() -> WearEngineStandIn.receiverCount() == 1);
        assertEquals(2, WearEngineStandIn.permissionRequests());
        assertTrue(WearEngineStandIn.isGranted(Permission.NOTIFY));
    }

    @Test
    public void noConnectedWatchSendsNothing() throws Exception {
        WearEngineStandIn.grant(Permission.DEVICE_MANAGER, Permission.NOTIFY);
        // The only watch is disconnected, so neither start-up nor a refresh may register a
        // receiver or send.
        watch(false);
        MainActivity activity = start();
        settle();
        ((JsObject) shadowOf(webView(activity)).getJavascriptInterface("AndroidWebView")).refreshCardData();
        // A refresh asked for by the page through refreshCardData must not send either.
        settle();
        assertEquals(0, WearEngineStandIn.receiverCount());
        assertTrue(WearEngineStandIn.sentTexts().isEmpty());
    }

    @Test
    public void emptyDaySendsClear() throws Exception {
        // With an empty reminder list the app answers queryData with the single text "clear"
        // instead of entries.
        TestBackend.putJson("reminders", "[]");
        WearEngineStandIn.grant(Permission.DEVICE_MANAGER, Permission.NOTIFY);
        Device watch = watch(true);
        start();
        await(() -> WearEngineStandIn.receiverCount() == 1);
        WearEngineStandIn.receive(watch, "queryData");
        await(() -> !WearEngineStandIn.sentTexts().isEmpty());
        assertEquals(Arrays.asList("clear"), WearEngineStandIn.sentTexts());
    }
}
