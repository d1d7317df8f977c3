/*
 * Checks the reminder rules behind the four medicine list widgets: which reminders count as due
 * today, how the 2x4 binder grades and orders doses, which widgets put pending doses first, that a
 * failing list request keeps what each widget already shows, and that the RemoteViewsService
 * factories serve the same rows the host displays. Reminders go into TestBackend through
 * WidgetHost, the providers are added together, and each widget's list is read back as names. One
 * table of provider, layout, list view and name view drives every loop, so indexes into it pair
 * with the widget ids addAll returns.
 */
package com.bradanix.medicinemanager.widget;

import static com.bradanix.medicinemanager.TestBackend.awaitChecks;
import static com.bradanix.medicinemanager.widget.WidgetHost.await;
import static com.bradanix.medicinemanager.widget.WidgetHost.reminder;
import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.util.CalendarUtil;
import com.bradanix.medicinemanager.widget.service.MedicateCard2x2Service;
import com.bradanix.medicinemanager.widget.service.MedicateList2x4Service;
import com.bradanix.medicinemanager.widget.service.MedicateListService;
import com.bradanix.medicinemanager.widget.service.MedicateService;
import com.bradanix.medicinemanager.widget.uitls.MedicateList2x4Binder;
import com.bradanix.medicinemanager.widget.uitls.MedicateList2x4Binder.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Issue 7: the rules the medicine lists rest on, and the server error path, through the widgets. */
@RunWith(RobolectricTestRunner.class)
public class MedicineListRulesTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own host and its own
     * widget ids.
     */
    private final WidgetHost host = new WidgetHost();

    /** The four list widgets: provider, layout, list, the row's name view. */
    private static final Object[][] WIDGETS = {
            {WidgetHealthMedicate.class, R.layout.widget_health_medicate, R.id.adapter_view, R.id.medicate_name},
            {WidgetMedicateList.class, R.layout.widget_medicate_list, R.id.listView, R.id.medicate_name},
            {WidgetMedicateList2x4.class, R.layout.widget_medicate_list_2x4, R.id.medicate_list, R.id.name},
            {WidgetMedicateCard2x2.class, R.layout.widget_medicate_card_2x2, R.id.medicate_list, R.id.name}};

    @SuppressWarnings("unchecked")
    private int[] addAll() {
        // Ids come back in WIDGETS order, so ids[i] pairs with row i in every loop below.
        int[] ids = new int[WIDGETS.length];
        for (int i = 0; i < WIDGETS.length; i++) {
            // The cast is unchecked because the table holds Object; column 0 is always a provider
            // class and column 1 its layout.
            ids[i] = host.add((Class<? extends android.appwidget.AppWidgetProvider>) WIDGETS[i][0], (int) WIDGETS[i][1]);
        }
        return ids;
    }

    /** The medicine names a widget lists now (the 2x2 list writes "name(time)"), in its order. */
    private List<String> names(int i, int id) {
        List<String> names = new ArrayList<>();
        for (String text : host.column(id, (int) WIDGETS[i][2], (int) WIDGETS[i][3])) {
            // Drops a trailing parenthesised part, so "阿司匹林(08:00)" becomes "阿司匹林"; the greedy
            // match runs from the first "(" to the end.
            names.add(text.replaceAll("\\(.*\\)$", ""));
        }
        return names;
    }

    private static String sorted(List<String> names) {
        // Sorting a copy makes the comparison independent of each widget's own order, and toString
        // gives a readable failure message.
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy.toString();
    }

    @Test
    public void eachWidgetShowsTheRemindersDueTodayByStartPauseIntervalAndWeekday() throws Exception {
        LocalDate today = LocalDate.now();
        // Calendar numbers Sunday 1 through Saturday 7; dow % 7 + 1 below is tomorrow's number, so
        // Saturday 7 wraps to Sunday 1.
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The expected set follows from the fields: reminder 2 starts tomorrow and 3 is paused;
        // with repeatFrequency '2' a start three days back is due and one day back is not, a
        // three-day cycle; adding executeFrequency '3' gives five days, three on and two off, so 7
        // days back lands on day 7 mod 5 = 2, taken, and 8 days back on day 3, off; 8 lists
        // today's weekday text and 9 only tomorrow's.
        WidgetHost.putReminders(
                reminder(1, "每天", "07:00", ""),
                reminder(2, "明天起", "07:10", "remindTime:'" + today.plusDays(1) + "'"),
                reminder(3, "已暂停", "07:20", "isPause:1"),
                reminder(4, "隔两天今", "07:30", "repeatFrequency:'2',remindTime:'" + today.minusDays(3) + "'"),
                reminder(5, "隔两天否", "07:40", "repeatFrequency:'2',remindTime:'" + today.minusDays(1) + "'"),
                reminder(6, "服三停二今", "07:50", "repeatFrequency:'2',executeFrequency:'3',remindTime:'" + today.minusDays(7) + "'"),
                reminder(7, "服三停二否", "08:00", "repeatFrequency:'2',executeFrequency:'3',remindTime:'" + today.minusDays(8) + "'"),
                reminder(8, "每周今天", "08:10", "repeatWeekFrequency:'周x," + CalendarUtil.getTodayText(dow) + "'"),
                reminder(9, "每周别天", "08:20", "repeatWeekFrequency:'" + CalendarUtil.getTodayText(dow % 7 + 1) + "'"));
        int[] ids = addAll();
        String due = sorted(Arrays.asList("每天", "隔两天今", "服三停二今", "每周今天"));
        for (int i = 0; i < ids.length; i++) {
            final int w = i;
            // Waiting for at least four rows lets a slow widget fill in before the exact set is
            // compared.
            await(() -> names(w, ids[w]).size() >= 4);
            awaitChecks(() -> assertEquals(WIDGETS[w][0].toString(), due, sorted(names(w, ids[w]))));
        }
    }

    @Test
    public void the2x4StatusesAroundADoseAndTheirOrder() {
        ReminderDataBean dose = bean("08:00", false);
        // A dose is DUE from its time through 30 minutes after, both ends included: 08:00 and
        // 08:30 are DUE, 07:59 is UPCOMING, 08:31 is OVERDUE, and a clocked dose is DONE at any
        // time.
        assertEquals(Status.UPCOMING, MedicateList2x4Binder.statusOf(dose, at(7, 59)));
        assertEquals(Status.DUE, MedicateList2x4Binder.statusOf(dose, at(8, 0)));
        assertEquals(Status.DUE, MedicateList2x4Binder.statusOf(dose, at(8, 30)));
        assertEquals(Status.OVERDUE, MedicateList2x4Binder.statusOf(dose, at(8, 31)));
        assertEquals(Status.DONE, MedicateList2x4Binder.statusOf(bean("08:00", true), at(8, 31)));

        List<ReminderDataBean> list = Arrays.asList(bean("10:00", false), bean("07:00", true), bean("08:45", false), bean("08:00", false));
        List<String> order = new ArrayList<>();
        // At 09:00 the 08:00 dose is overdue, 08:45 is inside its window, 10:00 is upcoming, and
        // the clocked 07:00 dose goes last though its time is earliest.
        for (ReminderDataBean b : MedicateList2x4Binder.sortForDisplay(list, at(9, 0))) {
            order.add(b.getTakeTime());
        }
        assertEquals(Arrays.asList("08:00", "08:45", "10:00", "07:00"), order);
        // The three unclocked doses count as pending whether overdue, due or upcoming.
        assertEquals(3, MedicateList2x4Binder.pendingCount(list, at(9, 0)));
    }

    private static ReminderDataBean bean(String takeTime, boolean clocked) {
        ReminderDataBean bean = new ReminderDataBean();
        bean.setTakeTime(takeTime);
        bean.setClock(clocked);
        return bean;
    }

    private static Calendar at(int hour, int minute) {
        // Only hour and minute are set; the date, seconds and milliseconds keep the current time's
        // values.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    @Test
    public void pendingDosesComeFirstInTheListsThatSortByStatus() throws Exception {
        String today = WidgetHost.today();
        // Reminder 1 has a clock-in today, so it is the one dose taken; the other two are given
        // out of time order.
        WidgetHost.putReminders(reminder(1, "早已服", "07:00", "clockList:[{clockDate:'" + today + "',clockTime:'07:00',createTime:'" + today + " 07:02:00'}]"),
                reminder(2, "九点", "09:00", ""), reminder(3, "八点", "08:00", ""));
        int[] ids = addAll();
        // Starts at 1 to skip the pager widget, which is checked after the loop.
        for (int i = 1; i < ids.length; i++) {
            final int w = i;
            await(() -> names(w, ids[w]).size() == 3);
            // Pending doses come in time order, 08:00 before 09:00, then the taken 07:00 dose.
            awaitChecks(() -> assertEquals(WIDGETS[w][0].toString(), Arrays.asList("八点", "九点", "早已服"), names(w, ids[w])));
        }
        // the pager keeps the day's order
        await(() -> names(0, ids[0]).size() == 3);
        awaitChecks(() -> assertEquals(Arrays.asList("早已服", "八点", "九点"), names(0, ids[0])));
    }

    @Test
    public void aServerErrorLeavesEachWidgetsCachedList() throws Exception {
        WidgetHost.putReminders(reminder(1, "阿司匹林", "08:00", ""), reminder(2, "维生素C", "20:00", ""));
        int[] ids = addAll();
        for (int i = 0; i < ids.length; i++) {
            final int w = i;
            await(() -> names(w, ids[w]).size() == 2);
        }
        // the backend now fails the list request (HTTP 500)
        TestBackend.putJson("reminders", "[1]");
        // Counting first lets the wait below tell new requests from the ones the first load made.
        int before = TestBackend.requests("/remind/getRemindList1").size();
        for (Object[] widget : WIDGETS) {
            // Each provider gets its own refresh broadcast, so every widget refetches and meets
            // the failing answer.
            host.app.sendBroadcast(new Intent(host.app, (Class<?>) widget[0]).setAction("com.dyd.action.refresh"));
        }
        // One new request per widget, four in all, shows every widget tried.
        await(() -> TestBackend.requests("/remind/getRemindList1").size() >= before + WIDGETS.length);
        // The pause lets the failed responses be handled before the lists are read.
        Thread.sleep(300);
        WidgetHost.advance(0);
        for (int i = 0; i < ids.length; i++) {
            final int w = i;
            // Each list still shows the two names from the first load, in the same order.
            awaitChecks(() -> assertEquals(WIDGETS[w][0].toString(), Arrays.asList("阿司匹林", "维生素C"), names(w, ids[w])));
        }
    }

    @Test
    public void belowAndroid12TheListServicesServeEachWidgetsRows() throws Exception {
        WidgetHost.putReminders(reminder(1, "阿司匹林", "08:00", ""), reminder(2, "维生素C", "20:00", ""));
        int[] ids = addAll();
        // Same order as WIDGETS, as is rowLayouts, so index i pairs a provider with its service
        // and row layout.
        Class<?>[] services = {MedicateService.class, MedicateListService.class, MedicateList2x4Service.class, MedicateCard2x2Service.class};
        int[] rowLayouts = {R.layout.list_remind_item, R.layout.widget_2x2_list_view_item, R.layout.widget_2x4_row, R.layout.widget_medicate_card_2x2_row};
        for (int i = 0; i < ids.length; i++) {
            final int w = i;
            await(() -> names(w, ids[w]).size() == 2);
            // the launcher binds the widget's service with the widget's id and asks its factory for the rows
            RemoteViewsService service = (RemoteViewsService) Robolectric.buildService(services[i].asSubclass(android.app.Service.class)).create().get();
            RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                    new Intent(host.app, services[i]).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[i]));
            factory.onCreate();
            // A RemoteViewsFactory loads its data in onDataSetChanged, so it runs before getCount
            // and getViewAt.
            factory.onDataSetChanged();
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < factory.getCount(); r++) {
                RemoteViews row = factory.getViewAt(r);
                // Each row must use the row layout of that widget's service.
                assertEquals(rowLayouts[i], row.getLayoutId());
                // The row is inflated into a throwaway parent so its name view can be read, then
                // stripped as in names.
                rows.add(WidgetHost.text(row.apply(host.app, new FrameLayout(host.app)), (int) WIDGETS[i][3]).replaceAll("\\(.*\\)$", ""));
            }
            // The factory's rows must match, in order, what the host shows for the same widget.
            awaitChecks(() -> assertEquals(services[w].getSimpleName(), names(w, ids[w]), rows));
        }
    }
}
