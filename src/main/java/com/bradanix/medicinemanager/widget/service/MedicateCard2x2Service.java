/*
 * Feeds rows to the 2x2 medication card's collection view. Each factory is bound to the widget id
 * from its intent and loads that widget's reminders stored under "WidgetMedicateCard2x2". It keeps
 * them in the order MedicateCard2x2Binder.sortForDisplay gives for the load time. Each row is
 * bound with the current time, a zero-padded year-month-day string and the theme chosen for that
 * widget id. Item ids come from the binder per reminder.
 */
package com.bradanix.medicinemanager.widget.service;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.widget.uitls.MedicateCard2x2Binder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 用药记录卡片（2×2）—— ListView 数据源。
 * 数据经 {@link MedicateCard2x2Binder#sortForDisplay} 排序，
 * 行视图由 {@link MedicateCard2x2Binder} 绑定。
 */
public class MedicateCard2x2Service extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A new factory per intent, so each widget instance reads its own stored list.
        return new Factory(this, intent);
    }

    private static class Factory implements RemoteViewsFactory {

        private final Context context;
        private final int widgetId;
        private List<ReminderDataBean> data = new ArrayList<>();

        Factory(Context context, Intent intent) {
            // Holds the application context so the factory does not keep the service instance
            // alive.
            this.context = context.getApplicationContext();
            // A missing intent or extra yields INVALID_APPWIDGET_ID, which is then the id passed
            // to the data lookup.
            this.widgetId = intent != null
                    ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                    : AppWidgetManager.INVALID_APPWIDGET_ID;
        }

        @Override
        public void onCreate() {
            // The first load happens here, before the host asks for a count.
            loadData();
        }

        @Override
        public void onDataSetChanged() {
            // Runs after a notifyAppWidgetViewDataChanged; it is called on a binder thread, so the
            // synchronous preference read is allowed here.
            loadData();
        }

        @Override
        public void onDestroy() {
            // Resets to an empty list, not null, so any later getCount returns 0.
            data = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // Guards against sortForDisplay handing back null.
            return data == null ? 0 : data.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // An out-of-range position gets a blank row rather than an exception.
            if (data == null || position < 0 || position >= data.size()) {
                return new RemoteViews(context.getPackageName(), R.layout.widget_medicate_card_2x2_row);
            }
            // Time is sampled per row, so a row bound after midnight uses the new date even though
            // the sort used the load time.
            Calendar now = Calendar.getInstance();
            String today = today(now);
            return MedicateCard2x2Binder.bindItem(context, data.get(position), now, today,
                    MedicateCard2x2Binder.themeFor(widgetId));
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null makes the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // All rows inflate the same row layout, so one view type is enough.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            if (data == null || position < 0 || position >= data.size()) {
                return position;
            }
            // The id is tied to the reminder rather than the index, matching hasStableIds.
            return MedicateCard2x2Binder.itemId(data.get(position));
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        private void loadData() {
            List<ReminderDataBean> loaded = PreferenceUtil.loadWidgetListData(
                    "WidgetMedicateCard2x2", widgetId);
            // The sort is computed against the time of this load and holds until the next
            // onDataSetChanged.
            data = MedicateCard2x2Binder.sortForDisplay(loaded, Calendar.getInstance());
        }

        private String today(Calendar cal) {
            // Calendar.MONTH is zero-based, hence the +1: a MONTH of 0 prints "01". Locale.US
            // keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, "%04d-%02d-%02d",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH));
        }
    }
}
