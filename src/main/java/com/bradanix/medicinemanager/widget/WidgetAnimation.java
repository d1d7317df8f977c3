/*
 * Pushes the same fixed layout to every instance on update, with no data or click handling. It
 * records each instance id in preferences under the class simple name, and removes ids on deletion
 * or when the last instance goes.
 */
package com.bradanix.medicinemanager.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.WidgetUtil;

public class WidgetAnimation extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            //构建视图
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_animation_layout);
            // The id is stored so code that looks up widgets by this name can find this instance.
            PreferenceUtil.saveWidgetId(getClass().getSimpleName(), appWidgetId);
            WidgetUtil.updateView(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only super's standard dispatch runs here. No custom actions are handled.
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // This runs after the last instance is gone, and clears every id stored for this provider.
        PreferenceUtil.clearWidgetId(getClass().getSimpleName());
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            PreferenceUtil.delWidgetId(getClass().getSimpleName(), appWidgetId);
            Log.e("dyd", "删除的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        PreferenceUtil.saveWidgetId(getClass().getSimpleName(), appWidgetId);
        Log.e("dyd", "添加的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
    }
}
