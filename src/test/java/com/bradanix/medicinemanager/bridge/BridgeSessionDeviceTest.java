/*
 * Drives the bridge through its session calls (login token, logout) and its device and app
 * queries. Each answer is checked against shared preferences, the requests the backend stub
 * recorded, or Robolectric's shadows. Every test starts from the fresh activity, web view and
 * bridge the base class builds before it.
 */
package com.bradanix.medicinemanager.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.blankj.utilcode.util.SPStaticUtils;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.http.HttpUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 4: session (J06) and the device and app facts the page asks for (J07). */
@RunWith(RobolectricTestRunner.class)
public class BridgeSessionDeviceTest extends BridgeTestBase {

    @Test
    public void loginTokenIsStoredAndSentWithEveryRequest() throws Exception {
        // The token arrives as a JSON string, as the page sends it, and the getter reads back the
        // stored value.
        js.loginToken("{\"loginToken\":\"tk-42\"}");
        assertEquals("tk-42", js.getPillStewardToken());

        // The response is closed at once because only the request matters here; awaitRequest waits
        // up to 2000 ms for the body sent to that path.
        HttpUtil.INSTANCE.getWebVersion().close();
        assertEquals("tk-42", TestBackend.awaitRequest("/user/getVersionList", 2000).get("token").getAsString());
    }

    @Test
    public void logoutClearsTheTokenAndKeepsAGivenConsent() {
        js.loginToken("{\"loginToken\":\"tk-1\"}");
        js.logout("{}");
        assertEquals("consent not given yet: the token is cleared too", "", js.getPillStewardToken());
        // Read with a default of true, so this holds whether logout left the flag unset or stored
        // true.
        assertEquals(true, SPStaticUtils.getBoolean("isShowPrivateFlag", true));

        js.loginToken("{\"loginToken\":\"tk-2\"}");
        // Consent is recorded as given before the second logout; the flag must survive it while
        // the token is still cleared.
        SPStaticUtils.put("isShowPrivateFlag", false);
        js.logout("{}");
        assertEquals("", js.getPillStewardToken());
        assertEquals(false, SPStaticUtils.getBoolean("isShowPrivateFlag", true));
    }

    @Test
    public void deviceAndAppInfo() {
        assertEquals("Android", js.getSystem());
        assertEquals("1.7.9", js.getVersion());
        assertEquals(Build.MANUFACTURER.toLowerCase() + " " + Build.DISPLAY, js.getDevicesType());
        assertEquals("Android" + Build.VERSION.RELEASE + " (API" + Build.VERSION.SDK_INT + ")", js.getSystemVersion());
        JsonObject info = JsonParser.parseString(js.getDeviceInfo()).getAsJsonObject();
        assertEquals("1.7.9", info.get("appVersion").getAsString());
        assertEquals(1.0f, js.getSystemFontScale(), 0.001f);
        // The expected height comes from the platform's own status_bar_height dimension, not from
        // a fixed number.
        assertEquals(activity.getResources().getDimensionPixelSize(activity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android")), js.statusBarHight("{}"));
        // The method list is one string; matching the quoted name avoids hits on longer names that
        // merely contain addCalendar.
        assertTrue(js.getMethodList().contains("\"addCalendar\""));

        js.reload("ignored");
        // The reload is counted only after the main looper has run its queued tasks.
        idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        js.finishApp();
        assertTrue(activity.isFinishing());
    }
}
