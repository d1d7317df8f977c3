/*
 * Serves list rows for two widget kinds, chosen by the "extra_widget_name" intent extra, with
 * "WidgetMedicateList" as the default. For "WidgetMedicateList2x4" a row shows the name with take
 * time, the nickname with dose and unit, and a taken or not-taken icon. For every other name, row
 * content is filled by MedicateList2x2Strike.apply. Reminders are read unsorted from
 * PreferenceUtil on create, on data change and on every getCount. Each row carries the reminder as
 * JSON in a fill-in intent on root_view.
 */
package com.bradanix.medicinemanager.widget.service;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.widget.uitls.MedicateList2x2Strike;
import com.bradanix.medicinemanager.widget.uitls.WidgetColorThemeUtil;

import java.util.List;

public class MedicateListService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory reads its widget id and widget name from this intent.
        return new MedicateFactory(this, intent);
    }

    private static class MedicateFactory implements RemoteViewsFactory {

        /**
         * Used when the intent carries no name or an empty one.
         */
        private static final String DEFAULT_WIDGET_NAME = "WidgetMedicateList";

        private final Context context;
        private final int widgetId;
        private final String widgetName;
        private List<ReminderDataBean> data;

        MedicateFactory(Context context, Intent intent) {
            this.context = context.getApplicationContext();
            this.widgetId = intent != null
                    ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                    : AppWidgetManager.INVALID_APPWIDGET_ID;
            String provided = intent != null ? intent.getStringExtra("extra_widget_name") : null;
            // A null or empty extra falls back to the default name, so the data key and the layout
            // choice always have a value.
            this.widgetName = (provided == null || provided.isEmpty()) ? DEFAULT_WIDGET_NAME : provided;
        }

        @Override
        public void onCreate() {
            loadData();
        }

        @Override
        public void onDataSetChanged() {
            loadData();
        }

        @Override
        public void onDestroy() {
            // Cleared to null; getViewAt reloads when it finds null.
            data = null;
        }

        @Override
        public int getCount() {
            // Reloads on every count, so the count reflects the stored list at that moment and
            // getViewAt then reads the same snapshot.
            loadData();
            return data.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Covers a getViewAt call that comes before any load or after onDestroy.
            if (data == null) {
                loadData();
            }
            // Theme is applied before the position check, so even a blank out-of-range row is
            // themed.
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), itemLayout());
            WidgetColorThemeUtil.applyThemeToListItem(remoteView, widgetName);
            if (position < 0 || position >= data.size()) {
                return remoteView;
            }
            ReminderDataBean reminderDataBean = data.get(position);

            // Exact, case-sensitive match; any other name, including the default, takes the 2x2
            // branch.
            if ("WidgetMedicateList2x4".equals(widgetName)) {
                remoteView.setTextViewText(R.id.medicate_name, formatMedicateName(reminderDataBean));
                remoteView.setTextViewText(R.id.medicate_describe,
                        reminderDataBean.getNickName() + " " + reminderDataBean.getDose() + reminderDataBean.getUnit());
                // isClock selects which of the two status icons is visible; INVISIBLE keeps the
                // row's spacing fixed.
                if (reminderDataBean.isClock()) {
                    remoteView.setViewVisibility(R.id.image_true, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.image_false, View.INVISIBLE);
                } else {
                    remoteView.setViewVisibility(R.id.image_true, View.INVISIBLE);
                    remoteView.setViewVisibility(R.id.image_false, View.VISIBLE);
                }
            } else {
                // The 2x2 row content is left to MedicateList2x2Strike.apply.
                MedicateList2x2Strike.apply(remoteView, reminderDataBean);
            }

            Intent fillIntent = new Intent();
            // Despite the key name, the value is the whole reminder serialized by Gson, not an
            // index.
            fillIntent.putExtra("com.dyd.action.list.position", GsonUtil.GSON.toJson(reminderDataBean));
            // The fill-in intent only takes effect when merged with a pending-intent template set
            // on the collection view; clicks anywhere on root_view carry it.
            remoteView.setOnClickFillInIntent(R.id.root_view, fillIntent);
            return remoteView;
        }

        @Override
        public RemoteViews getLoadingView() {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), itemLayout());
            WidgetColorThemeUtil.applyThemeToListItem(remoteView, widgetName);
            // The placeholder clears both texts and hides both icons, so no stale state shows
            // while loading.
            remoteView.setTextViewText(R.id.medicate_name, "");
            remoteView.setTextViewText(R.id.medicate_describe, "");
            remoteView.setViewVisibility(R.id.image_true, View.INVISIBLE);
            remoteView.setViewVisibility(R.id.image_false, View.INVISIBLE);
            return remoteView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Non-2x4 rows use reminder-based ids from MedicateList2x2Strike; 2x4 rows, and
            // out-of-range positions, use the plain index.
            if (!"WidgetMedicateList2x4".equals(widgetName)) {
                if (data == null || position < 0 || position >= data.size()) {
                    return position;
                }
                return MedicateList2x2Strike.itemId(data.get(position));
            }
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        private void loadData() {
            data = PreferenceUtil.loadWidgetListData(widgetName, widgetId);
        }

        private int itemLayout() {
            // Same name test as getViewAt, so layout and row filling always agree.
            if ("WidgetMedicateList2x4".equals(widgetName)) {
                return R.layout.widget_2x4_list_view_item;
            }
            return R.layout.widget_2x2_list_view_item;
        }

        private String formatMedicateName(ReminderDataBean bean) {
            // A null name becomes empty. For example, name "Aspirin" with take time "08:00" gives
            // "Aspirin(08:00)", and a null name gives "(08:00)".
            String name = bean.getMedicineName() == null ? "" : bean.getMedicineName();
            // For non-2x4 widgets, names over 7 characters keep their first 6 and get "..."
            // appended: "Amoxicillin" becomes "Amoxic...".
            if (!"WidgetMedicateList2x4".equals(widgetName) && name.length() > 7) {
                name = name.substring(0, 6) + "...";
            }
            return name + "(" + bean.getTakeTime() + ")";
        }
    }
}
