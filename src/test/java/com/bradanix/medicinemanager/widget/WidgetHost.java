package com.bradanix.medicinemanager.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterViewAnimator;
import android.widget.TextView;

import com.bradanix.medicinemanager.TestBackend;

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
    /**
     * Robolectric's single application for this test; every widget, preference and broadcast below
     * goes through it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    WidgetHost() {
        // also points PreferenceUtil at this test's app and starts its widget ids apart from earlier tests'
        TestBackend.reset();
        // the app's start-up initAction broadcasts land before any widget exists
        ShadowLooper.idleMainLooper();
    }

    /** A reminder as the backend holds it: from yesterday, every day, nothing clocked, unless more says otherwise. */
    static String reminder(int id, String name, String takeTime, String more) {
        // Each base entry is "name:value". One is left out when its "name:" text appears anywhere
        // in more, so more can replace any default, e.g. more "isPause:1" drops "isPause:0".
        String[] base = {"id:" + id, "medicineId:" + (100 + id), "medicineName:'" + name + "'", "takeTime:'" + takeTime + "'",
                "dose:'1'", "unit:'片'", "nickName:'爸爸'", "remindTime:'" + LocalDate.now().minusDays(1) + "'",
                "repeatFrequency:'0'", "executeFrequency:'0'", "repeatWeekFrequency:''", "isPause:0", "clockList:[]"};
        // The fields of more come first. A comma is added only once something follows "{", so more
        // "" gives "{id:1,medicineId:101,...}".
        StringBuilder json = new StringBuilder("{").append(more);
        for (String field : base) {
            if (!more.contains(field.substring(0, field.indexOf(':') + 1))) {
                json.append(json.length() > 1 ? "," : "").append(field);
            }
        }
        return json.append("}").toString();
    }

    static void putReminders(String... reminders) {
        TestBackend.putJson("reminders", "[" + String.join(",", reminders) + "]");
    }

    /** The launcher adds the widget (onUpdate) and hosts its view (AppWidget updates apply on the caller's thread here, so it stays off-window). */
    int add(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        // Giving the widget's view a host parent lets view() measure and lay it out. It is never
        // attached to a window.
        new AppWidgetHostView(app).addView(widgets.getViewFor(id));
        return id;
    }

    /** The widget's view, laid out with every list row in place. */
    View view(int id) {
        View root = widgets.getViewFor(id);
        // Precondition: the widget was created through add(). Without the host parent set there,
        // this is null.
        View host = (View) root.getParent();
        stretchLists(root);
        // A fixed 1080×6000 exact size, taller than the 5000 px lists, so no row is cut off by the
        // screen.
        host.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 1080, 6000);
        return root;
    }

    private static void stretchLists(View v) {
        if (v instanceof AdapterViewAnimator) {
            // a flipper shows its page from a runnable it posts once attached; a home screen would run it
            ((AdapterViewAnimator) v).setDisplayedChild(((AdapterViewAnimator) v).getDisplayedChild());
        } else if (v instanceof AdapterView) {
            // 5000 px makes the list lay out every row at once instead of a screenful, so rows()
            // sees them all.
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
            // a flipper wraps each page in a frame; the row's own views are found from the row
            View child = list.getChildAt(i);
            rows.add(list instanceof AdapterViewAnimator ? ((ViewGroup) child).getChildAt(0) : child);
        }
        return rows;
    }

    /** Row position as the list's adapter gives it now (for reading; tap rows from rows()). */
    View item(int id, int listId, int position) {
        AdapterView<?> list = view(id).findViewById(listId);
        // With no convertView the adapter builds a new row that is not a child of the list. Clicks
        // on it reach no handler, so it is for reading only.
        return list.getAdapter().getView(position, null, list);
    }

    /** Every row's text of the given view id, in list order. */
    List<String> column(int id, int listId, int textId) {
        AdapterView<?> list = view(id).findViewById(listId);
        List<String> texts = new ArrayList<>();
        // A list with no adapter yet gives an empty column instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(text(item(id, listId, i), textId));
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

    /** A tap on a view of the widget: the launcher sends its PendingIntent. */
    static void tap(View root, int viewId) {
        root.findViewById(viewId).performClick();
    }

    /** A tap on a view of a list row: its own click, else the list's item click (a row-wide fill-in). */
    void tapRow(int id, int listId, int position, int viewId) {
        AdapterView<?> list = view(id).findViewById(listId);
        View row = rows(id, listId).get(position);
        View target = row.findViewById(viewId);
        // A row view with its own PendingIntent handles the tap. Otherwise the tap goes through
        // the list's item click and its fill-in intent, with the laid-out child.
        if (target.hasOnClickListeners()) {
            target.performClick();
        } else {
            list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        }
    }

    /** Lets network callbacks and main-thread work run until done holds (at most ~20 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 20 ms is about 20 s. On timeout this returns without failing, so callers
        // assert afterwards.
        for (int i = 0; i < 1000 && !holds(done); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // updates arrive on the network threads: let the one that met the condition finish applying
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    private static boolean holds(BooleanSupplier done) {
        try {
            // An exception counts as "not yet", and the loop keeps polling.
            return done.getAsBoolean();
        } catch (RuntimeException e) {
            // a network thread was applying an update to the views being read
            return false;
        }
    }

    /** Runs main-thread work due within ms (animation frames, holds). */
    static void advance(long ms) {
        // Moves the looper's clock forward by ms and runs what falls due, unlike the plain idle
        // calls elsewhere.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static String today() {
        return LocalDate.now().toString();
    }
}
