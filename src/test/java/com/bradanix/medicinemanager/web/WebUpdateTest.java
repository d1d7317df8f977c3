/*
 * Drives the web bundle update end to end on Robolectric. Each test starts from a reset
 * TestBackend that serves a one-file bundle, builds MainActivity, and then plays the page's side
 * through the WebView shadow, either answering the version query or calling the AndroidWebView
 * JavaScript interface. Background work posts back to the main looper, so the tests advance it
 * with await until the dialog, the unpacked file or the evaluated JavaScript shows the outcome.
 * The refresh dialog is found by its views rather than held, and tearDown clears the presenter's
 * static dialog so each test's activity builds its own.
 */
package com.bradanix.medicinemanager.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.presenter.RefreshHintPresenter;
import com.bradanix.medicinemanager.presenter.WebUpdatePresenter;
import com.bradanix.medicinemanager.webclass.JsObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The web bundle update (J03): the version check, the download and unpack, the refresh dialog, JS downloadWebPage. */
@RunWith(RobolectricTestRunner.class)
public class WebUpdateTest {
    /**
     * A fresh folder per test holds the bundle, so a file written by one test does not reach the
     * next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    /**
     * The expected location of the unpacked bundle's page under the app's files directory; the
     * tests read it to tell the new bundle from the old one and to see whether any bundle landed.
     */
    private File index;

    @Before
    public void setUp() throws IOException {
        // Reset comes first, so versions, dist and recorded requests from an earlier test cannot
        // leak into the activity this setup builds.
        TestBackend.reset();
        File bundle = tmp.newFolder("bundle");
        // Later asserts read this content back from dist/index.html, so it marks the bundle the
        // backend hands out.
        Files.writeString(new File(bundle, "index.html").toPath(), "<html>bundle 1.2.0</html>");
        TestBackend.setDist(bundle);
        // setup() takes the activity through to resumed, so its WebView and JavaScript interface
        // exist before any test talks to them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.getBinding().webView;
        index = new File(activity.getFilesDir(), "dist/index.html");
    }

    @After
    public void tearDown() {
        // the presenter keeps its dialog for the process; the next test's activity needs its own
        ReflectionHelpers.setStaticField(RefreshHintPresenter.class, "refreshHintDialog", null);
    }

    /** The server's version list; the app reads entry 4 (type 5, the web bundle). */
    private static void serverWebVersion(String version) {
        // Types 1 to 4 get a fixed version and description; only type 5 carries the version under
        // test, so the other entries cannot start a web update.
        JsonArray list = new JsonArray();
        for (int type = 1; type <= 5; type++) {
            JsonObject v = new JsonObject();
            v.addProperty("type", type);
            v.addProperty("version", type == 5 ? version : "1.7.9");
            v.addProperty("description", type == 5 ? "页面已更新" : "app");
            list.add(v);
        }
        TestBackend.put("versions", list);
    }

    /** The timer's check: the page answers getWebVersion() with its version. */
    private void pageAnswers(String version) {
        activity.getWebVersion();
        // The call posts evaluateJavascript to the main looper; without idling it, the shadow
        // would not yet hold the script or its callback.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("javascript:getWebVersion()", shadow.getLastEvaluatedJavascript());
        // Answers as the page would, with a JSON string: for "1.1.9" the callback receives
        // {"version":"1.1.9"}.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"version\":\"" + version + "\"}");
    }

    private static Dialog refreshDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Having both views picks out the refresh hint among every dialog shown so far; null
            // means it has not appeared yet.
            if (d.findViewById(R.id.refresh) != null && d.findViewById(R.id.content) != null) {
                return d;
            }
        }
        return null;
    }

    /** Runs the main looper (background threads post to it) until cond holds. */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        // At most 1500 rounds of idle plus a 10 ms sleep, about 15 seconds, before the final
        // assert fails the test.
        for (int i = 0; i < 1500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    @Test
    public void newerVersionUnpacksBundleAndRefreshLoadsIt() throws Exception {
        SPStaticUtils.put("isShowPrivateFlag", false); // consent given
        serverWebVersion("1.2.0");
        pageAnswers("1.1.9");
        // The refresh button is awaited as enabled, so the file checks below run only once that
        // state is reached.
        await(() -> refreshDialog() != null && refreshDialog().findViewById(R.id.refresh).isEnabled());
        assertEquals("<html>bundle 1.2.0</html>", Files.readString(index.toPath()));
        // The staging folder newDist must be gone once the bundle sits in dist.
        assertFalse(new File(activity.getFilesDir(), "newDist").exists());
        Dialog dialog = refreshDialog();
        assertEquals("页面已更新", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        dialog.findViewById(R.id.refresh).performClick();
        // Refresh loads the unpacked page from disk, not the asset page.
        assertEquals("file://" + index.getPath(), shadowOf(webView).getLastLoadedUrl());

        // after the activity is recreated, its page downloads the bundle again: the hint is a dialog of its own
        MainActivity again = controller.recreate().get();
        ((JsObject) shadowOf(again.getBinding().webView).getJavascriptInterface("AndroidWebView")).downloadWebPage("");
        // A latest dialog that differs from the old one and has an enabled button shows the
        // recreated activity got a hint of its own.
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.refresh).isEnabled());
    }

    @Test
    public void equalVersionKeepsAssetPage() throws Exception {
        serverWebVersion("1.1.9");
        pageAnswers("1.1.9");
        // Waiting for the version list request ensures the check ran; the 300 ms sleep then gives
        // a download time to start if one were chosen.
        assertTrue(TestBackend.awaitRequest("/user/getVersionList", 5000) != null);
        Thread.sleep(300);
        // Equal versions, 1.1.9 against 1.1.9, must not fetch dist.zip.
        assertTrue(TestBackend.requests("dist.zip").isEmpty());
        WebUpdatePresenter.load(webView);
        // With no unpacked bundle on disk, load falls back to the page shipped in assets.
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void downloadWebPageReportsSuccessThenErrorOn404() throws Exception {
        JsObject js = (JsObject) shadowOf(webView).getJavascriptInterface("AndroidWebView");
        js.downloadWebPage("");
        // Success is reported back to the page through downloadWebPageResult, and only after that
        // is the unpacked file checked.
        await(() -> "javascript:downloadWebPageResult('success')".equals(shadowOf(webView).getLastEvaluatedJavascript()));
        assertTrue(index.exists());

        TestBackend.setDist(null); // dist.zip answers 404
        js.downloadWebPage("");
        // The 404 is reported to the page through the same function, as 'error'.
        await(() -> "javascript:downloadWebPageResult('error')".equals(shadowOf(webView).getLastEvaluatedJavascript()));
        assertEquals("<html>bundle 1.2.0</html>", Files.readString(index.toPath())); // the old bundle stays
    }
}
