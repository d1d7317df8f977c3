/*
 * Tracks this provider's home-screen widget ids in preferences and builds the card view for each
 * one. On update it hands the context to WidgetHttpUtil, then saves each id and builds the 2x1
 * layout, whose tap opens MainActivity, passing the view to WidgetUtil. Ids are stored under the
 * class's simple name, so onDisabled clears only this provider's ids.
 */
package com.bradanix.medicinemanager.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.http.WidgetHttpUtil;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.WidgetUtil;

/**
 * 2格宽 1格高 桌面小部件
 */

public class Widget2x1AllClock extends AppWidgetProvider {
    //桌面小部件添加时会执行，通过updatePeriodMillis设置定时更新
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        //给WidgetHttpUtil设置context
        WidgetHttpUtil.setContext(context);
        //保存每个widgetId并逐个更新
        for (int appWidgetId : appWidgetIds) {
            PreferenceUtil.saveWidgetId(getClass().getSimpleName(), appWidgetId);
            updateWidget(context, appWidgetId);
        }
    }



    //设置整体点击事件并更新卡片
    private void updateWidget(Context context, int widgetId) {
        // A fresh RemoteViews is built for each id, so each card gets its own tap intent.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_2x1_all_clock);


        // The whole card's root view is the tap target, and the intent carries this widgetId.
        remoteView.setOnClickPendingIntent(R.id.root_view,WidgetUtil.getRouterPending(context, MainActivity.class,widgetId));


        WidgetUtil.updateView(widgetId, remoteView);
    }


    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        //删除所有的保存的本卡片的widgetId
        PreferenceUtil.clearWidgetId(getClass().getSimpleName());
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        //删除被移除卡片保存的widgetId
        for (int appWidgetId : appWidgetIds) {
            // Renaming the class would change this key and leave ids saved under the old name.
            PreferenceUtil.delWidgetId(getClass().getSimpleName(), appWidgetId);
            Log.e("dyd", "删除的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
        }
        super.onDeleted(context, appWidgetIds);

    }


    //卡片选项变化时也保存widgetId
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize or other options change only re-saves the id and does not redraw the card.
        PreferenceUtil.saveWidgetId(getClass().getSimpleName(), appWidgetId);
        Log.e("dyd", "添加的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
    }


}
