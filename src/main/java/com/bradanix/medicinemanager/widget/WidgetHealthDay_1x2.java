/*
 * Drives a smaller version of the daily text card: it shows a fetched title and notes and opens
 * the app on tap, with no date and no refresh button. init first shows the last successful result
 * cached in PreferenceUtil and pushes the card, then fetches a fresh result, which it caches and
 * pushes on success. A static set of widget ids keeps each card to at most one fetch in flight,
 * because one update broadcast can reach init twice.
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
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetCardNameUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetUpdateHelper;

import java.util.HashSet;
import java.util.Set;

public class WidgetHealthDay_1x2 extends AppWidgetProvider {
    /**
     * Equals the class's simple name, so ids saved with it match those the other methods save and
     * delete with getClass().getSimpleName().
     */
    private static final String WIDGET_NAME = "WidgetHealthDay_1x2";
    private static final String CARD_NAME = WidgetCardNameUtil.getCardName(WidgetHealthDay_1x2.class);
    /**
     * Ids of cards with a fetch in flight. The set is static because the system may create a new
     * provider object for each broadcast, and every access to it is under its own lock.
     */
    private static final Set<Integer> ALLUSION_REQUESTING = new HashSet<>();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        WidgetHttpUtil.setContext(context);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_health_day_1x2);
            PreferenceUtil.saveWidgetId(WIDGET_NAME, appWidgetId);
            init(context, remoteViews, appWidgetId);
        }
    }

    private void init(Context context, RemoteViews remoteViews, int appWidgetId) {
        onBuildUpdate(context, remoteViews, appWidgetId);

        // The cached text lets the card show something at once instead of waiting for the network;
        // when both strings are empty the layout's own text stays.
        String cachedTitle = PreferenceUtil.loadWidgetAllusionTitle(WIDGET_NAME);
        String cachedContent = PreferenceUtil.loadWidgetAllusionContent(WIDGET_NAME);
        if (!cachedTitle.isEmpty() || !cachedContent.isEmpty()) {
            remoteViews.setTextViewText(R.id.title_text, cachedTitle);
            remoteViews.setTextViewText(R.id.content_text, cachedContent);
        }
        WidgetUtil.updateView(appWidgetId, remoteViews);

        synchronized (ALLUSION_REQUESTING) {
            // add returns false when the id is already present. So a second init for the same card
            // while a fetch runs stops here, after pushing the cached view.
            if (!ALLUSION_REQUESTING.add(appWidgetId)) {
                return;
            }
        }

        WidgetHttpUtil.getAllusion(new AllusionCallBack() {
            @Override
            public void allusionCall(boolean status, AllusionBean result) {
                // The id is released before the result is checked, so a failed fetch does not
                // block the next attempt.
                synchronized (ALLUSION_REQUESTING) {
                    ALLUSION_REQUESTING.remove(appWidgetId);
                }
                if (status && result != null) {
                    remoteViews.setTextViewText(R.id.title_text, result.getOriginalText());
                    remoteViews.setTextViewText(R.id.content_text, result.getNotes());
                    // Only successful results are cached, so a failure leaves the previous text
                    // for the next init.
                    PreferenceUtil.saveWidgetAllusion(WIDGET_NAME, result.getOriginalText(), result.getNotes());
                    WidgetUtil.updateView(appWidgetId, remoteViews);
                }
            }
        }, CARD_NAME);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        WidgetHttpUtil.setContext(context);

        final String action = intent.getAction();

        for (Integer appWidgetId : WidgetUpdateHelper.getTargetWidgetIds(context, this.getClass(), intent)) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_health_day_1x2);

            if (action != null) {
                switch (action) {
                    case "com.dyd.action.initAction":
                    case "com.dyd.action.refresh":
                    // The update action is also handled here, on top of super.onReceive routing it
                    // to onUpdate. ALLUSION_REQUESTING stops the second fetch for each card while
                    // the first is still running.
                    case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                        this.init(context, remoteViews, appWidgetId);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Unlike the larger card, this sets no refresh target and pushes nothing; init pushes once the
     * cached text is set.
     */
    private void onBuildUpdate(Context context, RemoteViews remoteViews, int appWidgetId) {
        Intent appHealthDayIntent = new Intent(context, MainActivity.class);
        appHealthDayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appHealthDayIntent.putExtra("isJumpEveryHealth", true);
        appHealthDayIntent.putExtra("appWidgetId", appWidgetId);
        // Using the widget id as the request code keeps one PendingIntent per card; the flags
        // refresh its extras and mark it immutable.
        remoteViews.setOnClickPendingIntent(R.id.root_view,
                PendingIntent.getActivity(context, appWidgetId, appHealthDayIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Clears the ids stored under the class name when the last card is removed.
        PreferenceUtil.clearWidgetId(this.getClass().getSimpleName());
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
        // Re-records the id on an options change without rebuilding the view.
        PreferenceUtil.saveWidgetId(getClass().getSimpleName(), appWidgetId);
        Log.e("dyd", "添加的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
    }

    /**
     * Uses the ids the system reports first, and the stored set only when the system returns none.
     */
    private Set<Integer> getCurrentWidgetIds(Context context) {
        Set<Integer> result = new HashSet<>();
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
