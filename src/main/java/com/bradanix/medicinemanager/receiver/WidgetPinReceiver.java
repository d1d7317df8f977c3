/*
 * Finishes setting up a home-screen widget after the launcher confirms a pin request carrying
 * ACTION_PINNED. Each bind method checks the intent's data URI for its own provider class name. If
 * the name is there, the method finds the new widget ID and stores the pending values from
 * PreferenceUtil under it. The ID comes from the EXTRA_APPWIDGET_ID extra, or else from comparing
 * the current IDs with a saved snapshot. The medicine path also sends the provider an init
 * broadcast and clears its pending values once at least one ID is bound.
 */
package com.bradanix.medicinemanager.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.widget.WidgetMedicateCard2x2;
import com.bradanix.medicinemanager.widget.WidgetMedicineReminder;
import com.bradanix.medicinemanager.widget.uitls.MedicineReminderBinder;

import java.util.HashSet;
import java.util.Set;

public class WidgetPinReceiver extends BroadcastReceiver {

    public static final String ACTION_PINNED = "com.bradanix.medicinemanager.action.WIDGET_PINNED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PINNED.equals(intent.getAction())) {
            return;
        }
        bindPendingMedicine(context, intent);
        bindPendingTheme(context, intent);

        // Shown for every ACTION_PINNED intent, even when neither method bound anything.
        ToastUtils.showLong("已添加到桌面，请回到桌面查看");
    }

    private void bindPendingMedicine(Context context, Intent intent) {
        Uri uri = intent.getData();
        String data = uri == null ? "" : uri.toString();
        // Without the provider class name in the data URI, this pin belongs to another widget
        // type.
        if (!data.contains(WidgetMedicineReminder.class.getName())) {
            return;
        }
        ReminderDataBean bean = PreferenceUtil.loadPendingWidgetMedicine();
        String themeName = PreferenceUtil.loadPendingWidgetTheme("WidgetMedicineReminder");
        boolean hasTheme = themeName != null && !themeName.isEmpty();
        // Continues when at least one of the medicine data or the theme is pending.
        if (bean == null && !hasTheme) {
            return;
        }

        Set<Integer> appWidgetIds = new HashSet<>();
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            appWidgetIds.add(widgetId);
        } else {
            // 兜底：对比快照，找出本次新增的 ID
            Set<Integer> oldIds = PreferenceUtil.loadWidgetIdSnapshot("WidgetMedicineReminder");
            int[] newIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetMedicineReminder.class));
            // With an empty snapshot every current ID would look new, so the comparison is used
            // only when a snapshot exists or at most one widget is placed. Old {5,7} with current
            // {5,7,9} gives {9}. Empty with {4} gives {4}. Empty with {4,6} gives none.
            if (newIds != null && (!oldIds.isEmpty() || newIds.length <= 1)) {
                for (int id : newIds) {
                    if (!oldIds.contains(id)) {
                        appWidgetIds.add(id);
                    }
                }
            }
        }

        // No ID was found, so the method returns before clearing and the pending values stay for a
        // later pin.
        if (appWidgetIds.isEmpty()) {
            return;
        }

        for (int id : appWidgetIds) {
            PreferenceUtil.saveWidgetId("WidgetMedicineReminder", id);
            if (bean != null) {
                PreferenceUtil.saveWidgetShowData("WidgetMedicineReminder", id, bean);
                // The ended flag for this ID is reset together with the new data.
                PreferenceUtil.setWidgetMedicineEnded("WidgetMedicineReminder", id, false);
            }
            if (hasTheme) {
                MedicineReminderBinder.saveTheme(id, themeName);
            }

            // An explicit broadcast to the provider in this package, with the init action and this
            // widget's ID as an extra.
            Intent buildIntent = new Intent(context, WidgetMedicineReminder.class);
            buildIntent.setAction("com.dyd.action.initAction");
            buildIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            buildIntent.setPackage(context.getPackageName());
            context.sendBroadcast(buildIntent);
        }

        // Reached only after at least one widget has taken the values.
        PreferenceUtil.clearPendingWidgetMedicine();
        PreferenceUtil.clearPendingWidgetTheme("WidgetMedicineReminder");
    }

    /**
     * Uses the same ID lookup as bindPendingMedicine but for the 2x2 card, and stores only the
     * theme name. The pending theme is not cleared here, and an empty ID set simply writes
     * nothing.
     */
    private void bindPendingTheme(Context context, Intent intent) {
        Uri uri = intent.getData();
        String data = uri == null ? "" : uri.toString();
        if (!data.contains(WidgetMedicateCard2x2.class.getName())) {
            return;
        }
        String themeName = PreferenceUtil.loadPendingWidgetTheme("WidgetMedicateCard2x2");
        if (themeName == null || themeName.isEmpty()) {
            return;
        }

        Set<Integer> appWidgetIds = new HashSet<>();
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            appWidgetIds.add(widgetId);
        } else {
            Set<Integer> oldIds = PreferenceUtil.loadWidgetIdSnapshot("WidgetMedicateCard2x2");
            int[] newIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetMedicateCard2x2.class));
            if (newIds != null && (!oldIds.isEmpty() || newIds.length <= 1)) {
                for (int id : newIds) {
                    if (!oldIds.contains(id)) {
                        appWidgetIds.add(id);
                    }
                }
            }
        }

        for (int id : appWidgetIds) {
            PreferenceUtil.saveWidgetThemeName("WidgetMedicateCard2x2", id, themeName);
        }
    }
}
