package com.bradanix.medicinemanager.widget2;

import com.bradanix.medicinemanager.util.PreferenceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Gives each test its own app state before the start-up broadcasts are delivered. */
public final class FreshApp {
    private FreshApp() {
    }

    /** PreferenceUtil keeps the first test's preferences (and its saved widget ids) in static fields: point it at this test's app. */
    public static void start() {
        try {
            for (String field : new String[]{"myContext", "sharedPreferences"}) {
                java.lang.reflect.Field f = PreferenceUtil.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PreferenceUtil.init(RuntimeEnvironment.getApplication());
        // the app's start-up initAction broadcasts land before any widget exists
        ShadowLooper.idleMainLooper();
    }
}
