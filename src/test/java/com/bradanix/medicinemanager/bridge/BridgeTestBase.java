package com.bradanix.medicinemanager.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.webclass.JsObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and hands tests the page's side of the bridge (the AndroidWebView object). */
public abstract class BridgeTestBase {
    protected Application app;
    protected MainActivity activity;
    protected WebView webView;
    protected JsObject js;

    @Before
    public void startApp() throws Exception {
        // Backend state from the previous test must not leak into this one.
        TestBackend.reset();
        // FileProvider keeps its roots per authority in a static; each test has its own folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the page's bridge object is registered by now.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.getBinding().webView;
        // This is the same object the page reaches under the name AndroidWebView. Tests call its
        // methods directly, as the page would.
        js = (JsObject) shadowOf(webView).getJavascriptInterface("AndroidWebView");
        idle();
        // Drains the started-activity queue so that nextStarted() in a test sees only what that
        // test caused.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start itself opened
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's pending tasks one by one; every script the page was given meanwhile, in order. */
    protected List<String> scripts() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> scripts = new ArrayList<>();
        String last = shadowOf(webView).getLastEvaluatedJavascript();
        while (!looper.isIdle()) {
            looper.runOneTask();
            String now = shadowOf(webView).getLastEvaluatedJavascript();
            // Only a change in the last evaluated script is recorded, so the same script sent
            // twice in a row appears once.
            if (now != null && !now.equals(last)) {
                scripts.add(now);
                last = now;
            }
        }
        return scripts;
    }

    protected String lastScript() {
        idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    protected Intent nextStarted() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Blankj toasts carry their text in a custom view. */
    protected static String lastToast() {
        idle();
        // A plain toast without a custom view falls back to the shadow's text.
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for work the app does on its own threads. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s in all. On timeout it returns quietly and leaves
        // the failure to the caller's assertion.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }
}
