/*
 * Runs the watch path through the Wear Kit classes against a HonorHealthApp installed in the test
 * application, with reminders and medicine records served by TestBackend. HonorHealthApp takes the
 * part of the watch: it records which permissions were granted, whether a receiver is registered
 * and every text sent to it, and lets the test inject watch messages or change its api level and
 * connection state. Wear Kit and the presenter keep static singletons, so freshProcess clears them
 * before and after each test. await drives the main looper in small steps of virtual and real time
 * until a condition holds. batch reorders sent entries by index because sends are made in
 * parallel.
 */
package com.bradanix.medicinemanager.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.presenter.HonorLiteWatchPresenter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.healthservice.IDeviceManagerExt;
import com.hihonor.healthservice.IFileRequestCallback;
import com.hihonor.healthservice.IHealthService;
import com.hihonor.mcs.fitness.wear.WearKit;
import com.hihonor.mcs.fitness.wear.api.p2p.SendCallback;
import com.hihonor.mcs.fitness.wear.auth.AuthClientImpl;
import com.hihonor.mcs.fitness.wear.common.WearKitErrorCode;
import com.hihonor.mcs.fitness.wear.device.DeviceClientImpl;
import com.hihonor.mcs.fitness.wear.p2p.P2pClientImpl;
import com.hihonor.mcs.fitness.wear.service.HealthServiceBinder;
import com.hihonor.mcs.fitness.wear.service.HealthServiceProxy;
import com.hihonor.mcs.fitness.wear.task.Task;

import honorhealth.HonorHealthApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Honor watch job (J25) through the first commit's Wear Kit classes, with the Honor Health app's service stand-in bound. */
@RunWith(RobolectricTestRunner.class)
public class HonorWatchTest {
    private Application app;
    /**
     * Tests read what the watch received, what was granted and whether a receiver exists, and they
     * change apiLevel and watchConnected to force failures.
     */
    private HonorHealthApp health;

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // The singletons are cleared before the health app is installed, so a binding left over
        // from another test cannot answer for this one.
        freshProcess();
        health = HonorHealthApp.install(app);
        TestBackend.reset();
        // Reminder 101 lists two times and two doses, and the two lists are paired by position;
        // reminder 102 has a single time and dose.
        TestBackend.putJson("reminders", "["
                + reminder(101, 11, "阿莫西林胶囊", "08:00;20:00", "2;1", "粒", "我")
                + "," + reminder(102, 12, "降压片", "12:30", "1", "片", "妈妈") + "]");
        // Medicine 11 has no records, so its entries keep the reminder's updateTime. For medicine
        // 12 the expected update time is 2024-05-01 12:31:00, the record with the first remark,
        // even though a later record with a different remark exists.
        TestBackend.putJson("medicines", "[{id:11,medicineCountList:[]},{id:12,medicineCountList:["
                + "{remark:'吃药打卡',longTime:1714537860000,createTime:'2024-05-01 12:31:00'},"
                + "{remark:'吃药取消打卡',longTime:1714451460000,createTime:'2024-04-30 12:31:00'},"
                + "{remark:'补充药量',longTime:1714624260000,createTime:'2024-05-02 12:31:00'}]}]");
    }

    /**
     * Wear Kit keeps one binding and one client of each kind per process, and the presenter its watch; the JVM outlives a test's
     * app, so each test starts, and leaves, with none.
     */
    @After
    public void freshProcess() throws ReflectiveOperationException {
        HealthServiceBinder.instance = null;
        HealthServiceProxy.instance = null;
        DeviceClientImpl.instance = null;
        P2pClientImpl.instance = null;
        AuthClientImpl.instance = null;
        // connectedDevice is a private static field, so it is reached by reflection and cleared
        // with a null receiver.
        Field watch = HonorLiteWatchPresenter.class.getDeclaredField("connectedDevice");
        watch.setAccessible(true);
        watch.set(null, null);
    }

    private static String reminder(int id, int medicineId, String name, String takeTime, String dose, String unit,
            String nick) {
        // The other fields are the same for every reminder: not paused, update time 2024-01-01
        // 08:00:00, and an empty clock list, so nothing starts out clocked in.
        return "{id:" + id + ",medicineId:" + medicineId + ",medicineName:'" + name + "',takeTime:'" + takeTime
                + "',dose:'" + dose + "',unit:'" + unit + "',nickName:'" + nick + "',isOneself:'1',repeatFrequency:'0',"
                + "executeFrequency:'0',repeatWeekFrequency:'',remindTime:'2024-01-01',isPause:0,"
                + "updateTime:'2024-01-01 08:00:00',clockList:[]}";
    }

    @Test
    public void watchGetsEachDoseTimeAndClocksIn() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the app has registered its receiver with the health service; DEVICE_MANAGER
        // must have been granted along the way.
        await(health::hasReceiver);
        assertTrue(health.granted.contains("DEVICE_MANAGER"));

        health.watchSends("queryData");
        // One queryData gives one send per dose time, so the two reminders make three sends.
        await(() -> health.received.size() == 3);
        List<List<String>> sent = batch(0);
        // Sorted by index: index 0 is 101 at 08:00 with the first dose of "2;1", index 1 is 102 at
        // 12:30 with its medicine's record time, and index 2 is 101 at 20:00 with the second dose;
        // the third field is false because nothing is clocked yet.
        assertEquals(List.of("101", "0", "false", "阿莫西林胶囊", "08:00", "2粒", "2024-01-01 08:00:00", "我", "0", "3", "2"),
                sent.get(0));
        assertEquals(List.of("102", "1", "false", "降压片", "12:30", "1片", "2024-05-01 12:31:00", "妈妈", "0", "3", "2"),
                sent.get(1));
        assertEquals(List.of("101", "2", "false", "阿莫西林胶囊", "20:00", "1粒", "2024-01-01 08:00:00", "我", "0", "3", "2"),
                sent.get(2));

        // A clock message for 101 at 20:00 posts a clock-in and resends the list, so three more
        // sends make six in all.
        health.watchSends("{\"type\":\"clock\",\"id\":\"101\",\"time\":\"20:00\"}");
        await(() -> health.received.size() == 6);
        JsonObject body = JsonParser.parseString(TestBackend.requests("/remind/clockIn").get(0).get("body").getAsString())
                .getAsJsonObject();
        assertEquals(101, body.get("remindId").getAsInt());
        assertEquals("20:00", body.get("clockTime").getAsString());
        // In the resent batch only the 20:00 entry (index 2) turns true, and the ninth field goes
        // from 0 to 1 for the one clock-in.
        sent = batch(3);
        assertEquals("false", sent.get(0).get(2));
        assertEquals("true", sent.get(2).get(2));
        assertEquals("1", sent.get(2).get(8));
    }

    @Test
    public void serviceThatNeverConnectsTimesOut() throws Exception {
        // the main thread, which delivers the connection, is not run until the 5 s wait is over
        Task<Boolean> task = WearKit.getDeviceClient(app).hasAvailableDevices();
        // Polls for up to 8 s in 100 ms steps. The expected message is the error code, a space,
        // and WearKitErrorCode's text for code 20.
        for (int waited = 0; !task.isComplete() && waited < 8000; waited += 100) {
            Thread.sleep(100);
        }
        assertEquals("20 " + WearKitErrorCode.getErrorMsgFromCode(20), task.getException().getMessage());
    }

    @Test
    public void serviceWithoutTheExtensionIsNotLeftBound() {
        // the service connects but has no extension binder, so Wear Kit releases the binding itself
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(HonorHealthApp.PACKAGE,
                HonorHealthApp.PACKAGE + ".WearKitService"), new IHealthService.Stub() {
                    @Override
                    public IBinder getBinder(String name) {
                        return null;
                    }
                });
        // With this service bound in place of the health app's, hasAvailableDevices completes
        // without success.
        Task<Boolean> task = WearKit.getDeviceClient(app).hasAvailableDevices();
        await(task::isComplete);
        assertFalse(task.isSuccess());
        // as on a device, unbinding a connection that is no longer bound throws
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // The test passes only if this unbind returns without throwing, which requires that the
        // failed connection already released its binding.
        HealthServiceBinder.getInstance().unbindWearService(app);
    }

    @Test
    public void uploadProgressOfALargeFileIsItsShare() {
        List<Long> progress = new ArrayList<>();
        HealthServiceProxy proxy = HealthServiceProxy.getInstance(app);
        // The proxy answers every IDeviceManagerExt call the same way: it treats the fifth
        // argument as a file callback, reports 30,000,000 of 60,000,000 bytes, and returns 10000.
        proxy.deviceManagerExt = (IDeviceManagerExt) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IDeviceManagerExt.class}, (service, method, args) -> {
                    ((IFileRequestCallback) args[4]).onFileStatus("video.mp4", 30_000_000, 60_000_000);
                    return 10000;
                });
        proxy.uploadFile(health.watchUuid, 15, new ArrayList<>(), "", new SendCallback() {
            @Override
            public void onSendResult(int resultCode) {
            }

            @Override
            public void onSendProgress(long percent) {
                progress.add(percent);
            }
        });
        // Half the file gives 50. Since 30,000,000 × 100 is past the int range, 50 comes out only
        // if the share is worked out without int overflow.
        assertEquals(List.of(50L), progress);
    }

    @Test
    public void serviceBelowTheNeededApiLevelIsRefused() {
        // A service api level of 0 must make the call fail with code 15.
        health.apiLevel = 0;
        Task<Boolean> task = WearKit.getDeviceClient(app).hasAvailableDevices();
        await(task::isComplete);
        assertEquals("15 " + WearKitErrorCode.getErrorMsgFromCode(15), task.getException().getMessage());
    }

    @Test
    public void sendToWatchThatWentAwayFails() {
        Robolectric.buildActivity(MainActivity.class).setup();
        await(health::hasReceiver);
        // The watch drops out after the receiver is registered, so sendMessage targets a watch
        // that is gone.
        health.watchConnected = false;
        HonorLiteWatchPresenter.sendMessage("clear");
        await(() -> ShadowToast.getLatestToast() != null);
        // The toast's message view must hold exactly the failure text, trailing space included,
        // and "clear" must never reach the watch.
        assertEquals("发送失败 ", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message))
                .getText().toString());
        assertFalse(health.received.contains("clear"));
    }

    /** The three entries the watch got from the given one on, by their index (sends run in parallel). */
    private List<List<String>> batch(int from) {
        List<List<String>> entries = new ArrayList<>();
        // Takes the three texts that start at index from; each one is a JSON array of strings.
        for (String text : health.received.subList(from, from + 3)) {
            List<String> fields = new ArrayList<>();
            JsonParser.parseString(text).getAsJsonArray().forEach(e -> fields.add(e.getAsString()));
            entries.add(fields);
        }
        // The second field is the entry's index within the day, so sorting by it undoes arrival
        // order.
        entries.sort(Comparator.comparing(fields -> Integer.valueOf(fields.get(1))));
        return entries;
    }

    /** Runs the main thread (Wear Kit's results and the app's timers) until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Each pass moves the main looper's clock on by 20 ms and sleeps 20 ms of real time so
        // background threads can deliver; after about 10 s the test fails.
        for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
            if (waited > 10000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
