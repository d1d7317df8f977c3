/*
 * Robolectric tests that launch MainActivity as the system would. They check start-up, WebView
 * set-up, intent handling, the consent dialog and crash handling against the test backend. setUp
 * resets the backend and loads the sample data into it, so each test starts from the same state.
 * start runs the full lifecycle and drains the main looper. pageLoaded then plays the WebView's
 * page-start and 100% progress callbacks, which start alone does not trigger. Assertions made
 * before pageLoaded check the state before the page loads.
 */
package com.bradanix.medicinemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.SPStaticUtils;
import com.bradanix.medicinemanager.exception.CrashHandler;
import com.bradanix.medicinemanager.webclass.JsObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The start job (README's run command): the app starts as Android starts it, against the backend stand-in
 * holding the sample data of stubs/server, and prints what it did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Reset comes before the puts so no state from an earlier test lingers.
        TestBackend.reset();
        String sample = new String(Files.readAllBytes(new File("stubs/server/medapp-data.json").toPath()), StandardCharsets.UTF_8);
        for (Map.Entry<String, com.google.gson.JsonElement> e : JsonParser.parseString(sample).getAsJsonObject().entrySet()) {
            // These two keys are file paths that TestBackend sets through setDist and setApk. The
            // sample's values are not loaded, so dist.zip and the apk stay as reset left them.
            if (!e.getKey().equals("distDir") && !e.getKey().equals("apk")) {
                TestBackend.put(e.getKey(), e.getValue());
            }
        }
    }

    private static MainActivity start(Intent intent) {
        // setup() drives create, start, resume and visible. Idling the looper then runs tasks
        // those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** What the WebView reports once the page has loaded. */
    private static void pageLoaded(MainActivity activity) {
        // Feeds the last loaded URL to onPageStarted and reports 100% progress, the point at which
        // the app hides its loading and start views.
        WebView webView = activity.getBinding().webView;
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onPageStarted(webView, shadow.getLastLoadedUrl(), null);
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appStarts() throws Exception {
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertNotNull(MainApplication.getAppContext());
        assertEquals(activity, MainActivity.getMainActivity());
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        WebView webView = activity.getBinding().webView;
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(shadow.getJavascriptInterface("AndroidWebView") instanceof JsObject);
        assertEquals("file:///android_asset/index.html", shadow.getLastLoadedUrl());
        // The start view is shown until the page reports loaded. Afterwards both it and the
        // loading view are gone.
        assertEquals(View.VISIBLE, activity.getBinding().start.getVisibility());

        pageLoaded(activity);
        assertEquals(View.GONE, activity.getBinding().loading.getVisibility());
        assertEquals(View.GONE, activity.getBinding().start.getVisibility());

        System.out.println("[app] page loaded: " + shadow.getLastLoadedUrl());
        // An empty pathPart matches every request, so this prints every call the start made.
        System.out.println("[app] requests made: " + TestBackend.requests("").size());
        for (JsonObject request : TestBackend.requests("")) {
            System.out.println("[app] request: " + request.get("method").getAsString() + " " + request.get("path").getAsString());
        }
    }

    @Test
    public void widgetPageRoutesOnceLoaded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_WIDGET_PAGE, "/remindMeds");
        MainActivity activity = start(intent);
        ShadowWebView shadow = shadowOf(activity.getBinding().webView);
        String before = shadow.getLastEvaluatedJavascript();
        // Null is allowed because no script may have run yet. The route must not be sent before
        // the page loads.
        assertTrue(before == null || !before.contains("/remindMeds"));

        pageLoaded(activity);
        // Once loaded, the route from the extra is sent to the page as a script assignment.
        assertTrue(shadow.getLastEvaluatedJavascript().contains("var path='/remindMeds'"));
    }

    @Test
    public void inviteParametersComeBackToThePage() {
        // A deep link whose query parameters the bridge must hand back to the page as a JSON
        // object.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("medicinemanager://invite?inviteCode=A1B2&channel=poster"));
        MainActivity activity = start(intent);
        JsObject bridge = (JsObject) shadowOf(activity.getBinding().webView).getJavascriptInterface("AndroidWebView");

        JsonObject params = JsonParser.parseString(bridge.getSchemeParamesCallback()).getAsJsonObject();
        assertEquals("A1B2", params.get("inviteCode").getAsString());
        assertEquals("poster", params.get("channel").getAsString());
        bridge.clearSchemeParames();
        // After clearing, the bridge returns an empty string instead of the old parameters.
        assertEquals("", bridge.getSchemeParamesCallback());
    }

    @Test
    public void consentIsAskedOnceAndAgreeIsStored() {
        // With the flag absent it defaults to true, which makes the consent dialog show.
        SPStaticUtils.remove("isShowPrivateFlag");
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores false, so the dialog is not shown on later starts.
        assertFalse(SPStaticUtils.getBoolean("isShowPrivateFlag", true));

        // Without this reset, getLatestDialog would still return the first start's dialog.
        ShadowDialog.reset();
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again == null || !again.findViewById(R.id.tv_agree).isShown());
    }

    @Test
    public void refusingConsentClosesTheApp() {
        SPStaticUtils.remove("isShowPrivateFlag");
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Refusing finishes the activity and leaves the flag unstored, so the default true still
        // applies.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(SPStaticUtils.getBoolean("isShowPrivateFlag", true));
    }

    @Test
    public void caughtExceptionLeavesAnErrorFile() throws Exception {
        // The file name is not fixed, so every file in the Documents folder is searched for the
        // message.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        CrashHandler.saveErrorLog(new IllegalStateException("widget list broke"));
        File[] files = dir.listFiles();
        assertNotNull(files);
        boolean found = false;
        for (File f : files) {
            found |= new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("widget list broke");
        }
        assertTrue(found);
        // The log is also uploaded. The upload is asynchronous, hence the wait of up to 3 s.
        assertNotNull(TestBackend.awaitRequest("/record/uploadErrorLog", 3000));
    }

    @Test
    public void uncaughtExceptionIsHandedOnToThePreviousHandler() {
        // The real handler is restored in finally so later tests in this JVM are not affected.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // Installed before init so CrashHandler captures this recorder as the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            IllegalStateException crash = new IllegalStateException("main thread died");
            // Calls the handler directly instead of crashing a thread, then checks the same
            // throwable reached the recorder.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }
}
