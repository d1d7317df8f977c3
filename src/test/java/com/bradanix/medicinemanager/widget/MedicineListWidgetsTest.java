package com.bradanix.medicinemanager.widget;

import static com.bradanix.medicinemanager.widget.WidgetHost.await;
import static com.bradanix.medicinemanager.widget.WidgetHost.reminder;
import static com.bradanix.medicinemanager.widget.WidgetHost.tap;
import static com.bradanix.medicinemanager.widget.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.TimeConversionUtils;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

/** Issue 7: the four medicine list/card widgets as the launcher runs them, on reminders put into the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MedicineListWidgetsTest {
    private final WidgetHost host = new WidgetHost();

    /** The dose times the server holds as clocked today for reminder id. */
    static String clocked(int id) {
        StringBuilder times = new StringBuilder();
        for (JsonElement r : TestBackend.state("reminders").getAsJsonArray()) {
            if (r.getAsJsonObject().get("id").getAsInt() == id) {
                for (JsonElement c : r.getAsJsonObject().getAsJsonArray("clockList")) {
                    if (WidgetHost.today().equals(c.getAsJsonObject().get("clockDate").getAsString())) {
                        times.append(c.getAsJsonObject().get("clockTime").getAsString());
                    }
                }
            }
        }
        return times.toString();
    }

    static int resOf(View row, int imageId) {
        return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void healthMedicatePagesTodaysDosesAndClocksFromTheRowImage() throws Exception {
        WidgetHost.putReminders(reminder(1, "阿司匹林", "08:00", "image:'medicine_2.png'"), reminder(2, "维生素C", "20:00", ""));
        int id = host.add(WidgetHealthMedicate.class, R.layout.widget_health_medicate);
        await(() -> host.column(id, R.id.adapter_view, R.id.medicate_name).size() == 2);
        assertEquals(Arrays.asList("阿司匹林", "维生素C"), host.column(id, R.id.adapter_view, R.id.medicate_name));
        assertEquals(Arrays.asList("08:00", "20:00"), host.column(id, R.id.adapter_view, R.id.medicate_time));
        assertEquals(TimeConversionUtils.getWeek(new Date()) + "·待服用: 2次", host.text(id, R.id.week));

        View first = host.rows(id, R.id.adapter_view).get(0);
        assertEquals(R.mipmap.medicine_2, resOf(first, R.id.medicate_image));
        assertEquals(View.VISIBLE, host.view(id).findViewById(R.id.clock_button).getVisibility());
        tap(first, R.id.medicate_image);
        await(() -> host.text(id, R.id.week).endsWith("待服用: 1次"));
        assertEquals("08:00", clocked(1));
        assertEquals(View.VISIBLE, host.rows(id, R.id.adapter_view).get(0).findViewById(R.id.medicate_finish).getVisibility());
        assertEquals(View.VISIBLE, host.view(id).findViewById(R.id.cancel_clock_button).getVisibility());

        tap(host.view(id), R.id.next_item_button);
        await(() -> ((AdapterViewFlipper) host.view(id).findViewById(R.id.adapter_view)).getDisplayedChild() == 1);
        assertEquals(View.VISIBLE, host.view(id).findViewById(R.id.clock_button).getVisibility());
        tap(host.view(id), R.id.next_item_button);
        await(() -> ((AdapterViewFlipper) host.view(id).findViewById(R.id.adapter_view)).getDisplayedChild() == 0);
    }

    @Test
    public void card2x2ClocksWithTheCheckAnimationInItsOwnTheme() throws Exception {
        String today = WidgetHost.today();
        WidgetHost.putReminders(reminder(1, "阿司匹林", "00:00", "clockList:[{clockDate:'" + today + "',clockTime:'00:00',createTime:'" + today + " 00:03:00'}]"),
                reminder(2, "维生素C", "12:00", "nickName:'妈妈'"));
        int id = host.add(WidgetMedicateCard2x2.class, R.layout.widget_medicate_card_2x2);
        await(() -> host.column(id, R.id.medicate_list, R.id.name).size() == 2);
        // pending doses first, the dose taken at 00:03 last
        assertEquals(Arrays.asList("维生素C", "阿司匹林"), host.column(id, R.id.medicate_list, R.id.name));
        assertEquals(Arrays.asList("12:00 · 妈妈 · 1片", "00:00 · 爸爸 · 1片"), host.column(id, R.id.medicate_list, R.id.meta));
        assertEquals(Arrays.asList("", "00:03"), host.column(id, R.id.medicate_list, R.id.actual_time));
        assertEquals("待服用 1项", host.text(id, R.id.pending_text));

        tap(host.rows(id, R.id.medicate_list).get(0), R.id.status);
        await(() -> "12:00".equals(clocked(2)) && host.text(id, R.id.pending_text).equals("今日已完成"));
        WidgetHost.advance(1000);
        View done = host.rows(id, R.id.medicate_list).get(1);
        assertEquals("维生素C", text(done, R.id.name));
        assertEquals(View.VISIBLE, done.findViewById(R.id.actual_time).getVisibility());
        assertEquals(R.drawable.widget_2x4_check_blue, resOf(done, R.id.status_icon));

        // the theme saved for this widget when it was pinned; the card's status alarm re-draws it
        PreferenceUtil.saveWidgetThemeName("WidgetMedicateCard2x2", id, "雾紫");
        host.app.sendBroadcast(new Intent(host.app, WidgetMedicateCard2x2.class).setAction("com.dyd.action.rebindCard2x2"));
        await(() -> resOf(host.rows(id, R.id.medicate_list).get(1), R.id.status_icon) == R.drawable.widget_2x4_check_purple);

        tap(host.rows(id, R.id.medicate_list).get(1), R.id.status);
        await(() -> clocked(2).isEmpty() && host.text(id, R.id.pending_text).equals("待服用 1项"));
        assertEquals(1, TestBackend.requests("/remind/cancelClockIn").size());
    }
}
