/*
 * Tests the quote, water and tile widgets under Robolectric, against canned backend data.
 * TestBackend records each request by path, so the tests wait on request counts and on widget text
 * filled in by asynchronous replies. Each test resets TestBackend, looks up the shadow
 * AppWidgetManager and idles the main looper before creating widgets. The last test checks that
 * every provider's meta-data XML names the initial layout the tests use for it.
 */
package com.bradanix.medicinemanager.widget2;

import static com.bradanix.medicinemanager.TestBackend.await;
import static com.bradanix.medicinemanager.TestBackend.awaitChecks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.widget.Widget2x1AllClock;
import com.bradanix.medicinemanager.widget.WidgetAnimation;
import com.bradanix.medicinemanager.widget.WidgetDrinkWater;
import com.bradanix.medicinemanager.widget.WidgetHealthDay;
import com.bradanix.medicinemanager.widget.WidgetHealthDay_1x2;
import com.bradanix.medicinemanager.widget.WidgetNoiseDetection;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Issue 9: the quote, water and tile widgets as the launcher runs them, on data put into the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuoteWaterTileWidgetTest {
    /**
     * Two quotes. Which one a widget shows depends on the id the server picks, so expectations are
     * taken from the recorded by-id request rather than fixed.
     */
    private static final String TITLES = "[{id:7,title:'t7',originalText:'上医治未病',notes:'重在预防'},"
            + "{id:8,title:'t8',originalText:'饮食有节',notes:'起居有常'}]";
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        TestBackend.reset();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // the app's start-up initAction broadcasts land before any widget exists
        ShadowLooper.idleMainLooper();
    }


    /**
     * An unset text reads as "", so waits can compare with isEmpty() without a null check.
     */
    private String text(int widgetId, int viewId) {
        CharSequence t = ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText();
        return t == null ? "" : t.toString();
    }

    /** The quote shown is the one whose id /remind/queryTitle gave to /remind/queryTitleById. */
    private void assertQuoteFromServer(int id) throws Exception {
        // Requests the backend received for this path, in arrival order.
        List<JsonObject> byId = TestBackend.requests("/remind/queryTitleById");
        assertTrue(!byId.isEmpty());
        // Only the last lookup decides the expected quote; any query other than id=7 is taken to
        // mean quote 8.
        boolean seven = byId.get(byId.size() - 1).get("query").getAsString().equals("id=7");
        awaitChecks(() -> {
            assertEquals(seven ? "上医治未病" : "饮食有节", text(id, R.id.title_text));
            assertEquals(seven ? "重在预防" : "起居有常", text(id, R.id.content_text));
        });
    }

    @Test
    public void healthDayShowsDateAndQuoteRefreshesAndOpensEveryHealth() throws Exception {
        TestBackend.putJson("titles", TITLES);
        int id = widgets.createWidget(WidgetHealthDay.class, R.layout.widget_health_day);
        // The date is filled in as soon as the widget is created, before any network reply, in a
        // form such as "3/7 周五".
        assertTrue(text(id, R.id.date_text).matches("\\d{1,2}/\\d{1,2} 周."));
        await(() -> !text(id, R.id.title_text).isEmpty());
        assertQuoteFromServer(id);

        widgets.getViewFor(id).findViewById(R.id.refresh_button).performClick();
        // Waits for at least four quote queries in total, then requires that only two by-id
        // lookups were made over the whole test.
        await(() -> TestBackend.requests("/remind/queryTitle").size() >= 4);
        assertEquals(2, TestBackend.requests("/remind/queryTitleById").size());

        // The tap on the root opens the main screen with isJumpEveryHealth set.
        widgets.getViewFor(id).findViewById(R.id.root_view).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isJumpEveryHealth", false));
    }

    @Test
    public void healthDay1x2KeepsLastQuoteWhenServerFails() throws Exception {
        TestBackend.putJson("titles", TITLES);
        int first = widgets.createWidget(WidgetHealthDay_1x2.class, R.layout.widget_health_day_1x2);
        await(() -> !TestBackend.requests("/remind/queryTitleById").isEmpty() && !text(first, R.id.title_text).isEmpty());
        assertQuoteFromServer(first);
        String title = text(first, R.id.title_text);

        // the server now has no quote: /remind/queryTitle answers code 404 without data
        TestBackend.putJson("titles", "[]");
        // Created after the quotes were emptied, so its own fetch finds nothing to show.
        int second = widgets.createWidget(WidgetHealthDay_1x2.class, R.layout.widget_health_day_1x2);
        // Explicit refresh broadcast to the provider, on top of the fetch that creation makes.
        app.sendBroadcast(new Intent(app, WidgetHealthDay_1x2.class).setAction("com.dyd.action.refresh"));
        await(() -> TestBackend.requests("/remind/queryTitle").size() >= 3);
        // The sleep and idle let late replies apply their updates before the titles are compared.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(title, text(first, R.id.title_text));
        // The second widget never fetched a quote yet shows the first one's title, so the kept
        // quote is not tied to the widget that fetched it.
        assertEquals(title, text(second, R.id.title_text));
        // The failed query leads to no further by-id lookup.
        assertEquals(1, TestBackend.requests("/remind/queryTitleById").size());
    }

    @Test
    public void drinkWaterCountsToGoalThenStopsRecording() throws Exception {
        // One drink record with id d1 and nothing clocked; the widget starts at 0/2.
        TestBackend.putJson("drink", "{id:'d1',drinkTime:'08:00;12:00;18:00',drinkTimeCheckList:'1;0;1',clockList:[]}");
        int id = widgets.createWidget(WidgetDrinkWater.class, R.layout.widget_drink_water);
        await(() -> text(id, R.id.clock_text).equals("0/2"));
        awaitChecks(() -> assertEquals("喝水打卡", text(id, R.id.clock_button)));

        widgets.getViewFor(id).findViewById(R.id.clock_button).performClick();
        await(() -> text(id, R.id.clock_text).equals("1/2"));
        awaitChecks(() -> assertEquals("喝水打卡", text(id, R.id.clock_button)));
        JsonObject clock = TestBackend.requests("/drink/clockIn").get(0);
        // The clock-in body must name the drink record it clocks, d1.
        assertTrue(clock.get("body").getAsString().contains("\"drinkId\":\"d1\""));

        // The second tap reaches the goal, and the button text turns to the reached-goal label.
        widgets.getViewFor(id).findViewById(R.id.clock_button).performClick();
        await(() -> text(id, R.id.clock_text).equals("2/2"));
        awaitChecks(() -> {
            assertEquals("今日已达标", text(id, R.id.clock_button));
            assertEquals("2", text(id, R.id.current_drink_num));
        });

        // under a locale with Persian digits the day is still asked for as the server writes it
        Locale.setDefault(new Locale("fa"));
        // Counted before the tap, so the wait below needs two new info fetches made after it.
        int infos = TestBackend.requests("/drink/getDrinkInfo").size();
        widgets.getViewFor(id).findViewById(R.id.clock_button).performClick();
        await(() -> TestBackend.requests("/drink/getDrinkInfo").size() >= infos + 2);
        // At the goal, a further tap makes no third clock-in and the count stays 2/2.
        assertEquals(2, TestBackend.requests("/drink/clockIn").size());
        assertEquals("2/2", text(id, R.id.clock_text));
    }

    @Test
    public void tilesUpdateAndEveryWidgetIsOfferedToTheLauncher() throws Exception {
        int clock = widgets.createWidget(Widget2x1AllClock.class, R.layout.widget_2x1_all_clock);
        int anim = widgets.createWidget(WidgetAnimation.class, R.layout.widget_animation_layout);
        // The animation widget only has to produce a view.
        assertNotNull(widgets.getViewFor(anim));
        assertEquals(app.getString(R.string.app_name), text(clock, R.id.title_text));
        widgets.getViewFor(clock).findViewById(R.id.root_view).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The opened intent carries the id of the widget that was tapped.
        assertEquals(clock, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // Parallel arrays: index i pairs a provider with the layout the tests create it with, so
        // both must be kept in the same order.
        Class<?>[] providers = {WidgetHealthDay.class, WidgetHealthDay_1x2.class, WidgetDrinkWater.class,
                WidgetNoiseDetection.class, Widget2x1AllClock.class, WidgetAnimation.class};
        int[] layouts = {R.layout.widget_health_day, R.layout.widget_health_day_1x2, R.layout.widget_drink_water,
                R.layout.widget_noise_detection, R.layout.widget_2x1_all_clock, R.layout.widget_animation_layout};
        for (int i = 0; i < providers.length; i++) {
            // The provider-info XML resource id comes from each receiver's meta-data in the
            // manifest.
            int info = app.getPackageManager().getReceiverInfo(new ComponentName(app, providers[i]),
                    PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            XmlResourceParser xml = app.getResources().getXml(info);
            // Skips to the first start tag, the root element that holds the provider attributes.
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            // Default 0 makes a missing initialLayout fail the check, with the provider's simple
            // name as the message.
            assertEquals(providers[i].getSimpleName(), layouts[i],
                    xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
        }
    }
}
