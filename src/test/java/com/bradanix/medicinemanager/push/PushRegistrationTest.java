/*
 * Starts MainActivity under Robolectric with a chosen Build manufacturer and checks which push
 * registration follows. Most tests go through startAndAwaitBinds, which runs the main looper while
 * it polls the /push/bind requests recorded by TestBackend and checks each body's pushType. One
 * test watches for a RECEIVE_MESSAGE broadcast to the app's own package instead, and expects no
 * bind at all. Two tests turn notifications off and check that no bind happens until notifications
 * are switched on again from the settings screen. Binds pile up in TestBackend across activity
 * starts, so it is reset before each test and between makers.
 */
package com.bradanix.medicinemanager.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.presenter.PushPresenter;
import com.bradanix.medicinemanager.webclass.JsObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hms.aaid.HmsInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 11: the started app registers with its maker's push service and binds the token (POST /push/bind). */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    /**
     * Robolectric gives each test a new application, so setUp fetches it again for system services
     * and the shadow's broadcast list.
     */
    private Application app;

    @Before
    public void setUp() {
        // Clears the recorded requests so a test counts only its own binds.
        TestBackend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void huaweiBindsHmsTokenAsType2() throws Exception {
        List<String> ids = startAndAwaitBinds("HUAWEI", 2, 1);
        // The bound id must equal the token that HmsInstanceId returns for the same app id and
        // scope, so the bind carries exactly that token.
        assertEquals(HmsInstanceId.getInstance(app).getToken("<app id>", "HCM"), ids.get(0));
    }

    @Test
    public void oppoFamilyBindsHeytapRegistrationAsType6() throws Exception {
        for (String maker : new String[]{"OPPO", "realme", "OnePlus"}) {
            // Without this reset the second pass would still see the first maker's bind, and its
            // count and type checks would run on the wrong request.
            TestBackend.reset();
            assertFalse(startAndAwaitBinds(maker, 6, 1).get(0).isEmpty());
        }
        // Init made the channels that pushed notifications name
        assertFalse(app.getSystemService(NotificationManager.class).getNotificationChannels().isEmpty());
    }

    @Test
    public void vivoBindsRegIdAsType7FromPresenterAndReceiver() throws Exception {
        // Two binds of type 7 are awaited, one sent by the presenter and one by the receiver, and
        // both must carry the same non-empty id.
        List<String> ids = startAndAwaitBinds("vivo", 7, 2);
        assertFalse(ids.get(0).isEmpty());
        assertEquals(ids.get(0), ids.get(1));
    }

    @Test
    public void honorBindsTokenAsType4() throws Exception {
        assertFalse(startAndAwaitBinds("HONOR", 4, 1).get(0).isEmpty());
    }

    @Test
    public void xiaomiRegistersWithMiPushAndBindsNothing() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent result = null;
        // Polls for up to 10 s in 20 ms steps, running the main looper on each pass, until a
        // broadcast with the receive action shows up; if several match, the last one is kept.
        for (int waited = 0; result == null && waited < 10000; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("com.xiaomi.mipush.RECEIVE_MESSAGE".equals(i.getAction())) result = i;
            }
            Thread.sleep(20);
        }
        assertEquals(app.getPackageName(), result.getPackage());
        assertFalse(result.getStringExtra("regId").isEmpty());
        // This registration goes through the broadcast only, so no bind request may have been
        // recorded.
        assertTrue(TestBackend.requests("/push/bind").isEmpty());
    }

    @Test
    public void notificationsDisabledRegistersNothing() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // init is also called directly, so both the start-up path and an explicit call are checked
        // against the disabled setting.
        PushPresenter.init(activity);
        // The test expects nothing to happen, so there is no event to wait for; the main looper
        // just runs for a fixed second (50 passes of 20 ms).
        for (int waited = 0; waited < 1000; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(TestBackend.requests("/push/bind").isEmpty());
    }

    @Test
    public void notificationsTurnedOnInSettingsAfterARefusalRegisterPush() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((JsObject) shadowOf(activity.getBinding().webView).getJavascriptInterface("AndroidWebView")).openPush();
        // This loop only sleeps and never runs the main looper, waiting up to 5 s for openPush to
        // ask for the notification permission.
        for (int waited = 0; shadowOf(activity).getLastRequestedPermission() == null && waited < 5000; waited += 20) {
            Thread.sleep(20);
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Refusing the permission makes the app show a dialog, and its confirm button opens the
        // app's details settings for a result.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirms).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(TestBackend.requests("/push/bind").isEmpty());

        shadowOf(notifications).setNotificationsEnabled(true);
        // The result code is RESULT_CANCELED, so the bind that follows comes from notifications
        // now being on, not from what the settings screen returns.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        for (int waited = 0; TestBackend.requests("/push/bind").isEmpty() && waited < 5000; waited += 20) {
            Thread.sleep(20);
        }
        // Coming back from settings must register exactly once.
        assertEquals(1, TestBackend.requests("/push/bind").size());
    }

    /** Starts the app on a phone of this maker; waits for count binds of this type and returns their push ids. */
    private List<String> startAndAwaitBinds(String maker, int type, int count) throws Exception {
        ShadowBuild.setManufacturer(maker);
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> ids = new ArrayList<>();
        // Each pass rebuilds ids from every recorded bind, so the list always holds the full set
        // so far; the loop ends once count have arrived or 10 s have passed.
        for (int waited = 0; ids.size() < count && waited < 10000; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            ids.clear();
            for (JsonObject r : TestBackend.requests("/push/bind")) {
                JsonObject body = JsonParser.parseString(r.get("body").getAsString()).getAsJsonObject();
                // The maker is used as the assertion message, so a failure names the maker whose
                // bind had the wrong type.
                assertEquals(maker, type, body.get("pushType").getAsInt());
                ids.add(body.get("pushId").getAsString());
            }
            Thread.sleep(20);
        }
        // Fails if too few binds arrived in time, or if more than count were recorded by the last
        // pass.
        assertEquals(maker, count, ids.size());
        return ids;
    }
}
