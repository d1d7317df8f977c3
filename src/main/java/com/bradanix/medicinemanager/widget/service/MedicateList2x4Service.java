/*
 * Feeds rows to the 2x4 day-list widget's collection view. It works like the 2x2 card factory: one
 * factory per widget id from the intent, reading reminders stored under "WidgetMedicateList2x4"
 * and ordering them with MedicateList2x4Binder.sortForDisplay at load time. Rows are bound by
 * MedicateList2x4Binder with the current time and a year-month-day string. The theme comes from
 * WidgetList2x4Theme.getSelected(), the same call for every widget id. Item ids come from
 * MedicateList2x2Strike.itemId.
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
import com.bradanix.medicinemanager.widget.uitls.MedicateList2x2Strike;
import com.bradanix.medicinemanager.widget.uitls.MedicateList2x4Binder;
import com.bradanix.medicinemanager.widget.uitls.WidgetList2x4Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 当日用药记录卡片（2×4）—— ListView 数据源。
 * 数据经 {@link MedicateList2x4Binder#sortForDisplay} 排序；行视图由 {@link MedicateList2x4Binder} 绑定。
 */
public class MedicateList2x4Service extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // One factory per intent, so each instance reads the list stored for its own id.
        return new Factory(this, intent);
    }

    private static class Factory implements RemoteViewsFactory {

        private final Context context;
        private final int widgetId;
        private List<ReminderDataBean> data = new ArrayList<>();

        Factory(Context context, Intent intent) {
            // The application context keeps the factory from holding the service.
            this.context = context.getApplicationContext();
            // Without an intent or extra the id is INVALID_APPWIDGET_ID, and that value is used as
            // the storage key.
            this.widgetId = intent != null
                    ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                    : AppWidgetManager.INVALID_APPWIDGET_ID;
        }

        @Override
        public void onCreate() {
            // Loads once at creation so the first getCount already has data.
            loadData();
        }

        @Override
        public void onDataSetChanged() {
            // Reloads on every data-changed notification; this runs on a binder thread, so
            // blocking reads are allowed.
            loadData();
        }

        @Override
        public void onDestroy() {
            // Empty list instead of null keeps getCount at 0 after destruction.
            data = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // Null check covers sortForDisplay returning null.
            return data == null ? 0 : data.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // A bad position yields an empty row of the normal layout instead of throwing.
            if (data == null || position < 0 || position >= data.size()) {
                return new RemoteViews(context.getPackageName(), R.layout.widget_2x4_row);
            }
            // Fresh time per row; the binder gets both the Calendar and the derived date string.
            Calendar now = Calendar.getInstance();
            String today = today(now);
            return MedicateList2x4Binder.bindItem(context, data.get(position), now, today,
                    WidgetList2x4Theme.getSelected());
        }

        @Override
        public RemoteViews getLoadingView() {
            // A blank row in the real layout serves as placeholder while a row is being bound.
            return new RemoteViews(context.getPackageName(), R.layout.widget_2x4_row);
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses widget_2x4_row.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The id follows the row's reminder and time, so an item that moves in the sorted
            // order keeps its id. An out-of-range position falls back to its index.
            if (data == null || position < 0 || position >= data.size()) {
                return position;
            }
            return MedicateList2x2Strike.itemId(data.get(position));
        }

        @Override
        public boolean hasStableIds() {
            // Valid because getItemId returns reminder-based ids for in-range rows.
            return true;
        }

        private void loadData() {
            List<ReminderDataBean> loaded = PreferenceUtil.loadWidgetListData(
                    "WidgetMedicateList2x4", widgetId);
            // Ordering is fixed at load time and is recomputed only when onDataSetChanged runs.
            data = MedicateList2x4Binder.sortForDisplay(loaded, Calendar.getInstance());
        }

        private String today(Calendar cal) {
            // MONTH is zero-based, so 1 is added; Locale.US keeps ASCII digits, and %04d pads a
            // year such as 987 to "0987".
            return String.format(Locale.US, "%04d-%02d-%02d",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH));
        }
    }
}
