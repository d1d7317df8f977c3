/*
 * Drives a home-screen card that shows today's water-drinking progress and lets the user log a
 * drink from it. Each card goes through init, which sets the click targets, pushes the card at
 * once, and then fetches today's drink record to fill in the count, progress bar, water-drop
 * position and button label. A tap on the button comes back to onReceive as a broadcast. There the
 * record is read again, a clock-in is posted only while logged drinks are below the target, and
 * every drink card is then asked to refresh. Card ids are kept in PreferenceUtil under the class's
 * simple name.
 */
package com.bradanix.medicinemanager.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.DrinkInfoBean;
import com.bradanix.medicinemanager.http.WidgetHttpUtil;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetUpdateHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WidgetDrinkWater extends AppWidgetProvider {

    /**
     * Passed as the last argument of every WidgetHttpUtil call in this class.
     */
    private final String cardName = "2x4_drink";


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Set here because onUpdate is reached through super.onReceive, which runs before the
        // setContext call in onReceive.
        WidgetHttpUtil.setContext(context);

        for (int appWidgetId : appWidgetIds) {
            //创建远程view
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_drink_water);
            // Records the id under the class's simple name; onDeleted removes single ids and
            // onDisabled clears the whole set.
            PreferenceUtil.saveWidgetId(getClass().getSimpleName(), appWidgetId);
            init(context,remoteViews,appWidgetId);
        }

    }


    /**
     * Works in two steps: the click targets are set and the card is pushed before the network
     * call, so the card shows and takes taps even if the request fails. getData then patches the
     * same RemoteViews and pushes it again.
     */
    private void init(Context context,RemoteViews remoteViews, int appWidgetId){

        onBuildUpdate(context,remoteViews, appWidgetId);
        WidgetUtil.updateView(appWidgetId,remoteViews);

        getData(remoteViews, appWidgetId);
    }

    private void getData(RemoteViews remoteViews, int appWidgetId) {
        // The date key comes from the time the request is made, formatted as yyyy-MM-dd by
        // getNowDate.
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date());
        String dateStr = getNowDate(ca);
        WidgetHttpUtil.getDrinkInfo(dateStr, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //界面不能在这里操作
                Log.e("dyd",e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == HttpURLConnection.HTTP_OK) {
                    // Parses the body as a wrapper and unwraps its data; null data leaves the card
                    // as init pushed it.
                    DrinkInfoBean drinkInfoBean = GsonUtil.fromJsonObject(response.body().string(),DrinkInfoBean.class).getData();
                    if(drinkInfoBean != null) {
                        drinkInfoBean.getDrinkTime().split(";");

                        List<DrinkInfoBean.Clock> clocks = drinkInfoBean.getClockList();
                        // drinkNum is the daily target, counted as the "1" entries of the
                        // semicolon list: "1;0;1;1" gives 3. clockNum is the number of clock-in
                        // records for the day.
                        String[] checkFlags = drinkInfoBean.getDrinkTimeCheckList().split(";");
                        int drinkNum = 0;
                        for (String checkFlag : checkFlags) {
                            if (checkFlag.equals("1")) {
                                drinkNum++;
                            }
                        }
                        int clockNum = clocks != null ? clocks.size() : 0;
                        String clockText = clockNum + "/" + drinkNum;
                        //水滴图标的左边距随打卡进度移动
                        int currentProgress = drinkNum > 0 ? 216 / drinkNum * clockNum : 0;
                        // setViewLayoutMargin exists only from API 31. On older devices the drop
                        // keeps its layout margin and only the texts and the bar change. The 8 dip
                        // is added on top of the step offset.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            remoteViews.setViewLayoutMargin(R.id.water_icon, RemoteViews.MARGIN_LEFT, currentProgress + 8, TypedValue.COMPLEX_UNIT_DIP);
                        }
                        remoteViews.setTextViewText(R.id.current_drink_num, String.valueOf(clockNum));
                        // Max is the target and progress is the logged count, so a count above the
                        // target shows a full bar.
                        remoteViews.setProgressBar(R.id.progress_bar, drinkNum, clockNum, false);
                        remoteViews.setTextViewText(R.id.clock_text, clockText);
                        // The goal label appears only when a target exists and has been met or
                        // passed; a zero target always shows the clock-in label.
                        if (drinkNum > 0 && drinkNum <= clockNum) {
                            remoteViews.setTextViewText(R.id.clock_button, "今日已达标");
                        } else {
                            remoteViews.setTextViewText(R.id.clock_button, "喝水打卡");
                        }
                        WidgetUtil.updateView(appWidgetId,remoteViews);
                    }
                }
                // Also reached for non-200 codes and for null data, so the response is closed in
                // those cases too.
                response.close();
            }
        },cardName);

    }

    /**
     * Tapping the whole card opens the app; the button sends the drink action back to this
     * provider, where onReceive handles it.
     */
    private void onBuildUpdate(Context context,RemoteViews remoteViews, int appWidgetId){

        //跳转到APP
        remoteViews.setOnClickPendingIntent(R.id.root_view,
                WidgetUtil.getRouterPending(context, MainActivity.class, appWidgetId));

        remoteViews.setOnClickPendingIntent(R.id.clock_button,
                WidgetUtil.getOnclickPending(context,this.getClass(),appWidgetId, "com.dyd.action.drink"));

    }

    /**
     * 逻辑点击
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets AppWidgetProvider route the standard update, delete and disable broadcasts to the
        // callbacks here; custom actions fall through to the switch below.
        super.onReceive(context, intent);

        WidgetHttpUtil.setContext(context);
        final String action = intent.getAction();

        // Counts drink actions within one broadcast, so a tap logs at most one drink however many
        // widget ids the helper returns.
        int clickCount = 0;
        for (Integer appWidgetId : WidgetUpdateHelper.getTargetWidgetIds(context, this.getClass(), intent)) {
            //创建远程view
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_drink_water);
            if (action != null) {
                switch (action) {
                    // The init and refresh actions both rerun the full push-then-fetch path for
                    // that card.
                    case "com.dyd.action.initAction":

                        this.init(context,remoteViews,appWidgetId);

                        break;
                    case "com.dyd.action.refresh":

                        this.init(context,remoteViews,appWidgetId);

                        break;
                    case "com.dyd.action.drink":
                        //已经处理过喝水打卡,后续其他请求忽略
                        if (clickCount > 0) break;
                        clickCount++;

                        Calendar ca = Calendar.getInstance();
                        ca.setTime(new Date());
                        String dateStr = getNowDate(ca);
                        // The time is not zero-padded: 9 h 5 min 7 s gives "9:5:7".
                        String timeStr = ca.get(Calendar.HOUR_OF_DAY) + ":" + ca.get(Calendar.MINUTE) + ":" + ca.get(Calendar.SECOND);
                        WidgetHttpUtil.getDrinkInfo(dateStr, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.e("dyd",e.toString());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if(response.code() == HttpURLConnection.HTTP_OK) {
                                    DrinkInfoBean drinkInfoBean = GsonUtil.fromJsonObject(response.body().string(),DrinkInfoBean.class).getData();
                                    if(drinkInfoBean != null) {
                                        drinkInfoBean.getDrinkTime().split(";");
                                        List<DrinkInfoBean.Clock> clocks = drinkInfoBean.getClockList();
                                        String[] checkFlags = drinkInfoBean.getDrinkTimeCheckList().split(";");
                                        int drinkNum = 0;
                                        for (String checkFlag : checkFlags) {
                                            if (checkFlag.equals("1")) {
                                                drinkNum++;
                                            }
                                        }
                                        int clockNum = clocks != null ? clocks.size() : 0;
                                        // A clock-in is posted only while logged drinks are under
                                        // the target. With a target of 3 and 2 logged, it posts.
                                        // With 3 logged, it only refreshes. With no target, or
                                        // with more logged than the target, it does nothing.
                                        if (drinkNum > 0 && drinkNum > clockNum) {
                                            // Uses the dateStr and timeStr captured at tap time,
                                            // not at response time.
                                            WidgetHttpUtil.drinkClock(drinkInfoBean.getId(), dateStr, timeStr, new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    Log.e("dyd",e.toString());
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    response.close();
                                                    // On success the refresh goes to all drink cards,
                                                    // since each one reads the same day's record.
                                                    if(response.code() == HttpURLConnection.HTTP_OK){
                                                        //发送更新全部widget指令
                                                        WidgetUtil.refreshDrinkWidget(context);
                                                    }
                                                }
                                            },cardName);
                                        }
                                        // The target is already reached, so nothing is posted and
                                        // the cards are only refreshed to show the goal label.
                                        if (drinkNum > 0 && drinkNum == clockNum) {
                                            //直接刷新
                                            //发送更新全部widget指令
                                            WidgetUtil.refreshDrinkWidget(context);
                                        }
                                    }
                                }
                                response.close();
                            }
                        },cardName);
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
        // Runs when the last card of this kind is removed; drops every id stored for the class
        // name.
        PreferenceUtil.clearWidgetId(this.getClass().getSimpleName());
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // 每删除一个widget，这个方法就被调用一次
        for (int appWidgetId : appWidgetIds) {
            // Removes each deleted id from the stored set before the base class handles the
            // broadcast.
            PreferenceUtil.delWidgetId(getClass().getSimpleName(),appWidgetId);
            Log.e("dyd", "删除的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // Re-records the id on each options change; the view is not rebuilt here.
        PreferenceUtil.saveWidgetId(getClass().getSimpleName(),appWidgetId);
        Log.e("dyd", "添加的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
    }

    /**
     * Prefers the ids AppWidgetManager reports for this provider and falls back to the stored set
     * only when that list is null or empty.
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


    private String getNowDate(Calendar ca){
        // Calendar months start at zero, hence the +1, so index 0 becomes "01"; Locale.US keeps
        // the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%04d-%02d-%02d",
                ca.get(Calendar.YEAR),
                ca.get(Calendar.MONTH) + 1,
                ca.get(Calendar.DAY_OF_MONTH));
    }

}
