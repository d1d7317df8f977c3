/*
 * Drives a home-screen card that shows today's date with the weekday, plus a title and notes
 * fetched from the server. init sets the click targets and the date, starts the fetch, and pushes
 * the card. The fetch callback fills both texts and pushes again, but only on success. onUpdate
 * and the init and refresh broadcasts in onReceive all go through init, and the refresh button
 * sends that refresh broadcast back to this provider. Card ids are stored under the class's simple
 * name and removed on delete and disable.
 */
package com.bradanix.medicinemanager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.AllusionBean;
import com.bradanix.medicinemanager.http.WidgetHttpUtil;
import com.bradanix.medicinemanager.interfaces.AllusionCallBack;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.TimeConversionUtils;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetCardNameUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetUpdateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class WidgetHealthDay extends AppWidgetProvider {

    /**
     * Computed once when the class loads and passed with each getAllusion request.
     */
    private static final String CARD_NAME = WidgetCardNameUtil.getCardName(WidgetHealthDay.class);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        //数据初始化


        WidgetHttpUtil.setContext(context);

        for (int appWidgetId : appWidgetIds) {
            //创建远程view
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_health_day);
            PreferenceUtil.saveWidgetId(getClass().getSimpleName(),appWidgetId);
            init(context,remoteViews,appWidgetId);
        }
    }

    private void init(Context context,RemoteViews remoteViews, int appWidgetId){
        // onBuildUpdate pushes the click targets on their own before the date text is set.
        onBuildUpdate(context,remoteViews, appWidgetId);
        final Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        String week = TimeConversionUtils.getWeek(new Date());
        // The month starts at zero, so index 2 with day 7 shows "3/7" followed by the weekday
        // text.
        remoteViews.setTextViewText(R.id.date_text, (ca.get(Calendar.MONTH) + 1) + "/" + ca.get(Calendar.DAY_OF_MONTH) + " " + week);

        WidgetHttpUtil.getAllusion(new AllusionCallBack() {
            @Override
            public void allusionCall(boolean status, AllusionBean result) {

                // On failure or a null result nothing more is pushed from the callback.
                if(status && result != null){
                    remoteViews.setTextViewText(R.id.title_text, result.getOriginalText());
                    remoteViews.setTextViewText(R.id.content_text, result.getNotes());
                    WidgetUtil.updateView(appWidgetId,remoteViews);
                }

            }
        },CARD_NAME);

        // Pushes the date without waiting for the request, so the card updates even when the fetch
        // fails or is slow.
        WidgetUtil.updateView(appWidgetId,remoteViews);
    }

    private void onBuildUpdate(Context context,RemoteViews remoteViews, int appWidgetId){
        // An explicit intent to the app, carrying the isJumpEveryHealth extra and the card's id.
        Intent appHealthDayIntent = new Intent(context, MainActivity.class);
        appHealthDayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appHealthDayIntent.putExtra("isJumpEveryHealth", true);
        appHealthDayIntent.putExtra("appWidgetId", appWidgetId);
        // The widget id is the request code, so each card gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the latest extras, and FLAG_IMMUTABLE meets the
        // mutability-flag rule for apps targeting Android 12 and later.
        remoteViews.setOnClickPendingIntent(R.id.root_view,
                PendingIntent.getActivity(context, appWidgetId, appHealthDayIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // The refresh button loops back to onReceive as the refresh action, which reruns init for
        // that card.
        remoteViews.setOnClickPendingIntent(R.id.refresh_button,
                WidgetUtil.getOnclickPending(context,this.getClass(),appWidgetId, "com.dyd.action.refresh"));

        WidgetUtil.updateView(appWidgetId,remoteViews);
    }


    /**
     * 逻辑点击
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Standard broadcasts reach onUpdate, onDeleted and onDisabled through the base class
        // first.
        super.onReceive(context, intent);
        WidgetHttpUtil.setContext(context);
        final String action = intent.getAction();

        for (Integer appWidgetId : WidgetUpdateHelper.getTargetWidgetIds(context,  this.getClass(), intent)) {
            //创建远程view
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_health_day);

            if (action != null) {
                switch (action) {
                    // Both actions rebuild the card from scratch through init.
                    case "com.dyd.action.initAction":

                        this.init(context,remoteViews,appWidgetId);


                        break;
                    case "com.dyd.action.refresh":

                        this.init(context,remoteViews,appWidgetId);

                        break;
                    default:
                        break;
                }
            }
        }

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last card of this kind is removed; drops all ids stored for the class.
        PreferenceUtil.clearWidgetId(this.getClass().getSimpleName());
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // 每删除一个widget，这个方法就被调用一次
        for (int appWidgetId : appWidgetIds) {
            PreferenceUtil.delWidgetId(getClass().getSimpleName(),appWidgetId);
            Log.e("dyd", "删除的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // Re-records the id on an options change without rebuilding the view.
        PreferenceUtil.saveWidgetId(getClass().getSimpleName(),appWidgetId);

        Log.e("dyd", "添加的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
    }

    /**
     * Uses the ids AppWidgetManager reports for this provider, and falls back to the stored set
     * only when none come back.
     */
    private Set<Integer> getCurrentWidgetIds(Context context) {
        Set<Integer> result = new HashSet<>();

        // Get all ids
        ComponentName componentName = new ComponentName(context, this.getClass());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if (appWidgetIds != null) {
            for (int id : appWidgetIds) {
                result.add(id);
            }
        }
        if (result.isEmpty()) {
            result = PreferenceUtil.getWidgetIdsByWidgetName(this.getClass().getSimpleName());
        }
        return result;
    }



}
