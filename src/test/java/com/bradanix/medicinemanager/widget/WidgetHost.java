package com.bradanix.medicinemanager.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.util.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A launcher for the tests: adds widgets inside an AppWidgetHostView, lays them out, taps rows and buttons. */
final class WidgetHost {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /** The home screen the widgets are put on (attached to a window, so their lists lay out rows). */
    private FrameLayout home;

    WidgetHost() {
        // PreferenceUtil keeps the first test's preferences in static fields: point it at this test's app
        try {
            for (String field : new String[]{"myContext", "sharedPreferences"}) {
                java.lang.reflect.Field f = PreferenceUtil.class.getDeclaredField(field);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PreferenceUtil.init(app);
        TestBackend.reset();
        // the app's start-up initAction broadcasts land before any widget exists
        ShadowLooper.idleMainLooper();
    }

    /** A reminder as the backend holds it, starting yesterday, every day, nothing clocked. */
    static String reminder(int id, String name, String takeTime, String more) {
        return "{id:" + id + ",medicineId:" + (100 + id) + ",medicineName:'" + name + "',takeTime:'" + takeTime
                + "',dose:'1',unit:'片',nickName:'爸爸',remindTime:'" + LocalDate.now().minusDays(1)
                + "',repeatFrequency:'0',executeFrequency:'0',repeatWeekFrequency:'',isPause:0,clockList:[]"
                + (more.isEmpty() ? "" : "," + more) + "}";
    }

    static void putReminders(String... reminders) {
        TestBackend.putJson("reminders", "[" + String.join(",", reminders) + "]");
    }

    /** The launcher adds the widget (onUpdate) and hosts its view on the home screen. */
    int add(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        AppWidgetHostView hostView = new AppWidgetHostView(app);
        hostView.addView(widgets.getViewFor(id));
        if (home == null) {
            Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
            home = new FrameLayout(launcher);
            launcher.setContentView(home);
        }
        home.addView(hostView, new FrameLayout.LayoutParams(1080, 6000));
        return id;
    }

    /** The widget's view, laid out with every list row in place. */
    View view(int id) {
        View root = widgets.getViewFor(id);
        stretchLists(root);
        root.requestLayout();
        ShadowLooper.idleMainLooper();
        return root;
    }

    private static void stretchLists(View v) {
        if (v instanceof AdapterView) {
            v.getLayoutParams().height = 5000;
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                stretchLists(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The rows the list shows now (laid out children, in order). */
    List<View> rows(int id, int listId) {
        AdapterView<?> list = view(id).findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Every row's text of the given view id, in list order (the factory's rows, laid out or not). */
    List<String> column(int id, int listId, int textId) {
        AdapterView<?> list = view(id).findViewById(listId);
        List<String> texts = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts.add(text(list.getAdapter().getView(i, null, list), textId));
            }
        }
        return texts;
    }

    String text(int id, int viewId) {
        return text(view(id), viewId);
    }

    static String text(View root, int viewId) {
        CharSequence t = ((TextView) root.findViewById(viewId)).getText();
        return t == null ? "" : t.toString();
    }

    /** A tap on a view of the widget or of one of its rows: the launcher sends the PendingIntent. */
    static void tap(View root, int viewId) {
        root.findViewById(viewId).performClick();
    }

    /** Lets network callbacks and main-thread work run until done holds (at most ~8 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs main-thread work due within ms (animation frames, holds). */
    static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static String today() {
        return LocalDate.now().toString();
    }
}
