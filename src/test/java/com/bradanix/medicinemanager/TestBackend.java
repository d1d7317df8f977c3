package com.bradanix.medicinemanager;

import com.blankj.utilcode.util.SPStaticUtils;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.runner.Description;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;

/**
 * The backend stand-in (stubs/server, backend.MedServer) for the whole test run: one server on a free loopback
 * port, started before the app's classes load (Listener, registered in surefire) or on first use, with
 * -Dmedapp.server pointing at it. The server is loaded by the system class loader and reached through a JDK
 * interface kept in the system properties, so every test class in every Robolectric sandbox shares it.
 */
public final class TestBackend {
    /**
     * The system property holding the server's control function, which takes a command and an
     * argument and returns text.
     */
    private static final String KEY = "medapp.testbackend";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** The app of the test that last reset: a new test starts with fresh app state. */
    private static android.app.Application lastApp;
    private static int widgetIdBase = 10000;

    static {
        // Touching the class starts the server, even when the surefire Listener is not registered.
        control();
    }

    private TestBackend() {
    }

    /** Starts the server when the surefire run starts, before any test class loads the app's Const. */
    public static class Listener extends RunListener {
        @Override
        public void testRunStarted(Description description) {
            control();
        }
    }

    @SuppressWarnings("unchecked")
    private static BiFunction<String, String, String> control() {
        Properties props = System.getProperties();
        // The system Properties object is one instance for every sandbox's class loader, so
        // locking it lets only one server start.
        synchronized (props) {
            Object ctl = props.get(KEY);
            if (ctl == null) {
                try {
                    Class<?> server;
                    try {
                        // Trying the system class loader first keeps the server class shared
                        // across sandboxes; the current loader is the fallback.
                        server = Class.forName("backend.MedServer", true, ClassLoader.getSystemClassLoader());
                    } catch (ClassNotFoundException e) {
                        server = Class.forName("backend.MedServer");
                    }
                    // Port 0 lets the OS pick a free port.
                    ctl = server.getMethod("start", String.class, int.class).invoke(null, null, 0);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("backend stand-in did not start", e);
                }
                props.put(KEY, ctl);
            }
            // This cast works across loaders because BiFunction is a JDK type that every sandbox
            // shares.
            return (BiFunction<String, String, String>) ctl;
        }
    }

    /** The server's base URL, e.g. http://127.0.0.1:41234 (the app's BASE_URI is this + "/api"). */
    public static String url() {
        return control().apply("url", null);
    }

    /**
     * Clears all server state and the recorded requests, and gives the test its own app state: PreferenceUtil
     * keeps the first test's preferences (and the widget ids saved there) in static fields, as one process
     * would; on a test's first call it is pointed at this test's app before the start-up broadcasts are delivered.
     */
    public static void reset() {
        control().apply("reset", null);
        // The same application means the same test is resetting again, so only server state is
        // cleared.
        if (lastApp == RuntimeEnvironment.getApplication()) {
            return;
        }
        lastApp = RuntimeEnvironment.getApplication();
        try {
            // With these static fields cleared, init below binds PreferenceUtil to this test's app
            // instead of the first test's.
            for (String field : new String[]{"myContext", "sharedPreferences"}) {
                java.lang.reflect.Field f = PreferenceUtil.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PreferenceUtil.init(lastApp);
        // Blankj's SPStaticUtils keeps its preferences (token, consent flag) in a static map too
        SPStaticUtils.clear();
        // widget ids restart at 1 in every test: a late network reply of an earlier test would update this test's widget
        widgetIdBase += 1000;
        // The first test's widget ids start at 11000 and the next test's at 12000. A test creating
        // more than 1000 widgets would run into the next range.
        ReflectionHelpers.setStaticField(ShadowAppWidgetManager.class, "nextWidgetId", widgetIdBase);
    }

    /**
     * Replaces one state key with value (any object Gson can write, or a JsonElement): "reminders" (list of
     * ReminderDataBean-shaped objects, each with its clockList of {clockDate, clockTime, createTime}),
     * "medicines" ({id, medicineCountList}), "titles" ({id, title, originalText, notes}), "drink" ({id,
     * drinkTime, drinkTimeCheckList, clockList}), "plant" ({stages: [image keys]}), "drugs" ({drugName, pzwh,
     * yfyl}), "versions" ({type, version, description}; the app reads entry 4), "images" ({key: data URI or
     * "/raw/otherKey"}).
     */
    public static void put(String key, Object value) {
        JsonObject o = new JsonObject();
        // A JsonElement is passed through unchanged. Anything else goes through a Gson instance
        // with serializeNulls, so a null value is sent as an explicit null, as setDist(null)
        // relies on.
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        control().apply("put", GSON.toJson(o));
    }

    /** Same as put, value given as JSON text. */
    public static void putJson(String key, String json) {
        put(key, JsonParser.parseString(json));
    }

    /** The folder zipped (entries under dist/) as dist.zip; null makes dist.zip answer 404. */
    public static void setDist(File folder) {
        put("distDir", folder == null ? null : folder.getAbsolutePath());
    }

    /** The file served as the apk; null makes it answer 404. */
    public static void setApk(File apk) {
        put("apk", apk == null ? null : apk.getAbsolutePath());
    }

    /** A state key as the server holds it now (e.g. "reminders" after a clock-in, "errorLogs", "pushBindings"). */
    public static JsonElement state(String key) {
        return JsonParser.parseString(control().apply("state", key));
    }

    /**
     * Requests received so far whose path contains pathPart ("" for all), oldest first; each has method, path,
     * query, token, model (the Model header), body.
     */
    public static List<JsonObject> requests(String pathPart) {
        List<JsonObject> list = new ArrayList<>();
        // Filtering happens here on the client side; an empty pathPart matches every request.
        for (JsonElement e : JsonParser.parseString(control().apply("requests", null)).getAsJsonArray()) {
            if (e.getAsJsonObject().get("path").getAsString().contains(pathPart)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** Waits up to timeoutMs for a request whose path contains pathPart; returns the last one or null. */
    public static JsonObject awaitRequest(String pathPart, long timeoutMs) throws InterruptedException {
        // counts sleeps: Robolectric may fake System time inside the sandbox
        for (long waited = 0; ; waited += 20) {
            List<JsonObject> list = requests(pathPart);
            if (!list.isEmpty()) {
                return list.get(list.size() - 1);
            }
            // The timeout is checked after querying, so a request present on the last try still
            // counts. waited counts sleeps, not clock time, so the wait lasts about timeoutMs plus
            // 20 ms.
            if (waited > timeoutMs) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    /** Lets network callbacks and due main-thread work run until done holds (at most ~15 s; the clock stays). */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 750 rounds of 20 ms come to about 15 s. One more idle after the loop runs whatever the
        // last callback posted.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Assertions on widget views, which a test repeats until they hold. */
    public interface Checks {
        void run() throws Exception;
    }

    /**
     * Lets network callbacks and due main-thread work run until the checks pass (at most ~15 s), then fails with
     * their message if they still don't. A widget's update reaches its views one after another on the network
     * thread, so a test waits for every view of it that it asserts.
     */
    public static void awaitChecks(Checks checks) throws Exception {
        // Failures are retried, and the 751st failure rethrows the last assertion or exception as
        // the test's result.
        for (int i = 0; ; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                checks.run();
                return;
            } catch (AssertionError | RuntimeException e) {
                // not there yet, or the network thread was applying the update to the views being read
                if (i == 750) {
                    throw e;
                }
            }
            Thread.sleep(20);
        }
    }
}
