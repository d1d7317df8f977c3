/*
 * Runs a noise-meter home-screen widget. onUpdate and the "com.dyd.action.initAction" broadcast
 * build each instance's views: the stop button sends a stopCheck broadcast, and the start button
 * sends startCheck when RECORD_AUDIO is granted or opens PermissionActivity when it is not.
 * startCheck and stopCheck start or stop NoiseDetectionService. A "refresh" broadcast carries a dB
 * reading and an isCheck flag, which swap the start and stop layouts and write the reading with a
 * matching description. Instance ids are kept in PreferenceUtil under the class's simple name:
 * added on update and option changes, removed per id on delete, and cleared on disable.
 */
package com.bradanix.medicinemanager.widget;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.activity.PermissionActivity;
import com.bradanix.medicinemanager.http.WidgetHttpUtil;
import com.bradanix.medicinemanager.service.NoiseDetectionService;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetUpdateHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 噪音检测
 */

public class WidgetNoiseDetection extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WidgetHttpUtil.setContext(context);
        for (int widgetId : appWidgetIds) {
            // Each id gets its own RemoteViews because the pending intents built for it use that
            // widget id.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_noise_detection);
            // Records the id under this class's simple name, which is also the key used by
            // onDeleted, onDisabled and getCurrentWidgetIds.
            PreferenceUtil.saveWidgetId(getClass().getSimpleName(), widgetId);
            // Click handlers are wired before the visibility change and before the single push, so
            // the pushed view carries both.
            onBuildUpdate(context, remoteViews, widgetId);
            // 设置视图变化
            showDetectionView(remoteViews);
            WidgetUtil.updateView(widgetId, remoteViews);
        }
    }

    /**
     * Checked each time the buttons are wired, so a permission granted later takes effect at the
     * next init or refresh rebuild.
     */
    private boolean hasMicrophonePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive still dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the other callbacks; the switch below handles only the custom actions.
        super.onReceive(context, intent);
        WidgetHttpUtil.setContext(context);

        String action = intent.getAction();

        // The action is applied once per id that WidgetUpdateHelper returns, so startCheck and
        // stopCheck issue their service call once for each of those ids.
        for (int widgetId : WidgetUpdateHelper.getTargetWidgetIds(context, getClass(), intent)) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_noise_detection);
            // A broadcast without an action changes no widget here.
            if (action != null) {
                switch (action) {
                    case "com.dyd.action.initAction":
                        onBuildUpdate(context, remoteViews, widgetId);
                        showDetectionView(remoteViews);
                        WidgetUtil.updateView(widgetId, remoteViews);
                        break;
                    case "com.dyd.action.startCheck":
                        Intent serviceIntent = new Intent(context, NoiseDetectionService.class);
                        // From API 26 (O) a background start needs startForegroundService, and the
                        // started service must then call startForeground within the platform's
                        // time limit.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            context.startForegroundService(serviceIntent);
                        } else {
                            context.startService(serviceIntent);
                        }
                        break;
                    case "com.dyd.action.stopCheck":
                        Intent stopIntent = new Intent(context, NoiseDetectionService.class);
                        // Stops the service by component, so the stop intent needs no extras.
                        context.stopService(stopIntent);
                        break;

                    case "com.dyd.action.refresh":
                        // The click handlers are rebuilt so the view pushed with the new reading
                        // keeps working buttons.
                        onBuildUpdate(context, remoteViews, widgetId);
                        // A missing "dB" extra reads as 0, which passes the dB >= 0 check: "0" is
                        // shown with the fallback description, because 0 is below the first range.
                        int dB = intent.getIntExtra("dB", 0);
                        boolean isCheck = intent.getBooleanExtra("isCheck", false);
                        String desc = getDetectionResult(dB);
                        //初始化检测结果view
                        if (isCheck) {
                            hideDetectionView(remoteViews);
                        } else {
                            showDetectionView(remoteViews);
                        }
                        // 更新检测结果
                        if (dB >= 0) {
                            remoteViews.setTextViewText(R.id.hint_text, desc);
                            remoteViews.setTextViewText(R.id.dB_num, String.valueOf(dB));
                            WidgetUtil.updateView(widgetId, remoteViews);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 设置检测中视图的变化
     */
    public void showDetectionView(RemoteViews remoteViews) {
        // Start controls are shown and stop controls hidden. INVISIBLE keeps the hidden layout's
        // space, so the two layouts do not shift when they swap.
        remoteViews.setViewVisibility(R.id.start_layout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.stop_layout, View.INVISIBLE);
    }

    /**
     * 隐藏开始检测视图的变化
     */
    public void hideDetectionView(RemoteViews remoteViews) {
        // Mirror of showDetectionView, used while isCheck is true.
        remoteViews.setViewVisibility(R.id.start_layout, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.stop_layout, View.VISIBLE);
    }

    /**
     * 设置初始化视图变化
     *
     * @param context        上下文
     * @param remoteViews    远程视图
     * @param appWidgetId    小部件ID
     */
    private void onBuildUpdate(Context context, RemoteViews remoteViews, int appWidgetId) {
        // 设置停止按钮响应事件
        remoteViews.setOnClickPendingIntent(R.id.stop_button,
                WidgetUtil.getOnclickPending(context, getClass(), appWidgetId, "com.dyd.action.stopCheck"));
        // 检查麦克风权限
        if (hasMicrophonePermission(context)) {
            // 有权限:设置开始按钮启动检测
            remoteViews.setOnClickPendingIntent(R.id.start_button,
                    WidgetUtil.getOnclickPending(context, getClass(), appWidgetId, "com.dyd.action.startCheck"));
        } else {
            // 无权限:设置开始按钮启动权限
            Intent launchIntent = new Intent(context, PermissionActivity.class);
            // PermissionActivity gets the RECORD_AUDIO permission name in the "permissionName"
            // extra.
            launchIntent.setAction("com.dyd.action.router");
            launchIntent.putExtra("permissionName", Manifest.permission.RECORD_AUDIO);
            // Using the widget id as request code gives each instance its own PendingIntent
            // instead of one shared by equal intents. FLAG_IMMUTABLE is required when targeting
            // API 31 and above.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,           //requestCode
                    launchIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            // Until the permission is granted, the start button opens the activity instead of
            // sending startCheck.
            remoteViews.setOnClickPendingIntent(R.id.start_button, pendingIntent);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when no instance of this provider is left and drops every stored id for this class.
        PreferenceUtil.clearWidgetId(getClass().getSimpleName());
    }

    /**
     * 小部件被删除时回调该方法
     *
     * @param context    上下文
     * @param appWidgetIds 需要删除的ID
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes only the deleted ids, so the other instances stay recorded.
        for (int id : appWidgetIds) {
            PreferenceUtil.delWidgetId(getClass().getSimpleName(), id);
            Log.e("dyd", "删除的卡片id" + id + "-" + getClass().getSimpleName());
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * 当小部件大小改变的时候回调该方法
     *
     * @param context                上下文
     * @param appWidgetManager       小部件管理对象
     * @param appWidgetId            “小部件”的id
     * @param appWidgetOptions       新的尺寸
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        // Re-records the id; no view is rebuilt on a size change and super is not called.
        PreferenceUtil.saveWidgetId(getClass().getSimpleName(), appWidgetId);
        Log.e("dyd", "添加的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
    }

    /**
     * 获取检测结果
     *
     * @param decibels 噪音值
     */
    private String getDetectionResult(int decibels) {
        // The fallback text is returned for any value below 10, including 0 and negatives.
        String result = "仅限于获取周围音频以计算音频分贝工作";

        // The ranges are half-open, so each boundary belongs to the higher band. For example, 40
        // gives the conversation text and 39 the whisper text; every value of 100 and above gets
        // the last text.
        if (decibels >= 10 && decibels < 20) {
            result = "安静环境，适合睡眠";
        } else if (decibels >= 20 && decibels < 40) {
            result = "悄悄话的声音，不会影响听力";
        } else if (decibels >= 40 && decibels < 60) {
            result = "日常的谈话声，影响正常睡眠";
        } else if (decibels >= 60 && decibels < 80) {
            result = "吸尘器工作声，感到轻度烦躁";
        } else if (decibels >= 80 && decibels < 100) {
            result = "嘈杂的马路，长时间会使听力受损";
        } else if (decibels >= 100) {
            result = "电锯工作，会导致头疼或血压升高";
        }

        return result;
    }

    /**
     * Asks AppWidgetManager for the live instances of this provider.
     */
    private Set<Integer> getCurrentWidgetIds(Context context) {
        Set<Integer> widgetIds = new HashSet<>();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        if (ids != null) {
            for (int id : ids) {
                widgetIds.add(id);
            }
        }
        // Falls back to the ids stored in preferences when the system reports none.
        if (widgetIds.isEmpty()) {
            return PreferenceUtil.getWidgetIdsByWidgetName(getClass().getSimpleName());
        }
        return widgetIds;
    }

}
