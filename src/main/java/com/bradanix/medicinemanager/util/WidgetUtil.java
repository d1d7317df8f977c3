/*
 * Helpers for the app's home-screen widgets. They build PendingIntents that open a screen or
 * broadcast to a widget provider, push themed RemoteViews, and send init and refresh actions to
 * the provider classes. They also ask the launcher to pin a new widget. Intents get a data URI
 * made from their own URI form, which keeps intents with different components, actions or ids
 * distinct when the system matches PendingIntents. Pin requests may save a snapshot of existing
 * widget ids and depend on pending choices in PreferenceUtil, which clearPendingPin wipes on each
 * path that gives up. Success arrives later as a broadcast to WidgetPinReceiver.
 */
package com.bradanix.medicinemanager.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.MainApplication;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.receiver.WidgetPinReceiver;
import com.bradanix.medicinemanager.widget.Widget2x4ChoseMedicate;
import com.bradanix.medicinemanager.widget.WidgetDrinkWater;
import com.bradanix.medicinemanager.widget.WidgetHealthDay;
import com.bradanix.medicinemanager.widget.WidgetHealthDay_1x2;
import com.bradanix.medicinemanager.widget.WidgetHealthMedicate;
import com.bradanix.medicinemanager.widget.WidgetMedicateCard2x2;
import com.bradanix.medicinemanager.widget.WidgetMedicateList;
import com.bradanix.medicinemanager.widget.WidgetMedicateList2x4;
import com.bradanix.medicinemanager.widget.WidgetMedicineReminder;
import com.bradanix.medicinemanager.widget.WidgetNoiseDetection;
import com.bradanix.medicinemanager.widget.uitls.MedicateCard2x2Binder;
import com.bradanix.medicinemanager.widget.uitls.MedicateList2x4Binder;
import com.bradanix.medicinemanager.widget.uitls.WidgetColorThemeUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers only; the class holds no fields.
 */
public class WidgetUtil {

    /**
     * 套用组件主题后更新视图
     *
     * @param appWidgetId widgetId
     * @param remoteViews view
     */
    public static void updateView(int appWidgetId, RemoteViews remoteViews) {
        // Uses the application context, so it can be called from any component.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MainApplication.getAppContext());
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (info != null && info.provider != null) {
            String className = info.provider.getClassName();
            // Strips the package, so a provider named x.y.WidgetDrinkWater yields
            // WidgetDrinkWater, the key passed to the theme utility.
            int lastDotIndex = className.lastIndexOf('.');
            if (lastDotIndex >= 0) {
                className = className.substring(lastDotIndex + 1);
            }
            WidgetColorThemeUtil.applyThemeToRemoteViews(remoteViews, className);
        }
        // When no provider info is found, the views are pushed without a theme.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * 获取跳转页面的 PendingIntent
     *
     * @param context      上下文
     * @param cls          目标 class
     * @param mAppWidgetId 组件id
     * @return PendingIntent
     */
    public static PendingIntent getRouterPending(Context context, Class<?> cls, int mAppWidgetId) {
        Intent intent = new Intent(context, cls);
        intent.setAction("com.dyd.action.router");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // The intent's own URI becomes its data, so intents for different widget ids differ in
        // data and are not merged into one PendingIntent.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // The widget id also serves as request code. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing match, and FLAG_IMMUTABLE stops the receiver of the PendingIntent from altering
        // it.
        return PendingIntent.getActivity(context, mAppWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * 获取点击广播的 PendingIntent
     *
     * @param context      上下文
     * @param cls          组件 class
     * @param mAppWidgetId 组件id
     * @param action       动作
     * @return PendingIntent
     */
    public static PendingIntent getOnclickPending(Context context, Class<?> cls, int mAppWidgetId, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Same matching scheme as getRouterPending, but delivered as a broadcast with the given
        // action to cls rather than starting an activity.
        return PendingIntent.getBroadcast(context, mAppWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 更新列表视图
     *
     * @param mAppWidgetId 组件id
     * @param id           listViewId
     */
    public static void updateListView(int mAppWidgetId, int id) {
        Context context = MainApplication.getAppContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Asks the widget's collection view with this id to reload its data from its adapter.
        appWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId, id);
    }

    /**
     * 刷新所有组件
     */
    public static void refreshWidget(Context context) {
        refreshWidgetExcept(context, null);
    }

    /**
     * 刷新除指定组件外的所有组件
     *
     * @param source 不刷新的组件
     */
    public static void refreshWidgetExcept(Context context, Class<?> source) {
        // Ten provider classes are refreshed in this order. sendRefreshBroadcast compares classes
        // by identity and skips only the one equal to source; a null source skips none.
        sendRefreshBroadcast(context, WidgetHealthMedicate.class, source);
        sendRefreshBroadcast(context, WidgetMedicateList.class, source);
        sendRefreshBroadcast(context, WidgetMedicateList2x4.class, source);
        sendRefreshBroadcast(context, WidgetMedicateCard2x2.class, source);
        sendRefreshBroadcast(context, Widget2x4ChoseMedicate.class, source);
        sendRefreshBroadcast(context, WidgetHealthDay_1x2.class, source);
        sendRefreshBroadcast(context, WidgetHealthDay.class, source);
        sendRefreshBroadcast(context, WidgetMedicineReminder.class, source);
        sendRefreshBroadcast(context, WidgetNoiseDetection.class, source);
        sendRefreshBroadcast(context, WidgetDrinkWater.class, source);

        // 不是从主页发起时，通知主页刷新打卡数据
        if (!(context instanceof MainActivity)) {
            // When called from a context other than the main activity, that activity, if one
            // exists, is told through its web page to reload check-in data.
            MainActivity mainActivity = MainActivity.getMainActivity();
            if (mainActivity != null) {
                mainActivity.evaluateJavascript("javascript:clockInUpdate()");
            }
        }
    }

    /**
     * 刷新受颜色主题影响的组件
     */
    public static void refreshWidgetColor(Context context) {
        // Only the four widget types affected by the color theme are refreshed.
        sendRefreshBroadcast(context, WidgetHealthMedicate.class);
        sendRefreshBroadcast(context, WidgetMedicateList.class);
        sendRefreshBroadcast(context, WidgetMedicateList2x4.class);
        sendRefreshBroadcast(context, WidgetMedicateCard2x2.class);
    }

    /**
     * 刷新喝水组件
     */
    public static void refreshDrinkWidget(Context context) {
        sendRefreshBroadcast(context, WidgetDrinkWater.class);
    }

    private static void sendRefreshBroadcast(Context context, Class<?> widgetClass) {
        sendRefreshBroadcast(context, widgetClass, null);
    }

    private static void sendRefreshBroadcast(Context context, Class<?> widgetClass, Class<?> skip) {
        // Skipping is by exact class identity, so a subclass of skip still gets the broadcast.
        if (widgetClass == skip) return;
        Intent intent = new Intent(context, widgetClass);
        intent.setAction("com.dyd.action.refresh");
        // setPackage limits delivery to this app.
        intent.setPackage(context.getPackageName());
        // The data URI keeps each provider's refresh intent distinct, as in the PendingIntent
        // builders.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        context.sendBroadcast(intent);
    }

    /**
     * 请求添加组件到桌面
     */
    public static void addWidget(Context context, Class<?> widgetClass) {
        // Plain entry point: not from config, so any pending medicine choice is cleared first.
        addWidget(context, widgetClass, false);
    }

    /**
     * 请求添加组件到桌面，不支持时提示或跳转添加指导
     */
    public static void addWidget(Context context, Class<?> widgetClass, boolean fromConfig) {
        if (!fromConfig) {
            PreferenceUtil.clearPendingWidgetMedicine();
        }
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, widgetClass);
        // Launchers detected by DevicesUtil for these vendors get a toast and, one second later, a
        // guide page. The context is cast to Activity in the scheduled task, so it must be an
        // Activity here; the task runs on the executor's own thread, not the main thread.
        if (DevicesUtil.isMIUI() || DevicesUtil.isHyperOS()) {
            clearPendingPin(widgetClass);
            ToastUtils.showLong("小米设备不支持快捷添加\n为您跳转添加指导");
            Executors.newSingleThreadScheduledExecutor().schedule(() -> {
                OpenAppUtil.webStart((Activity) context, "https://mp.weixin.qq.com/s/1_W6CC-n-9u263Z9Mlp5kQ");
            }, 1, TimeUnit.SECONDS);
            return;
        }
        if (DevicesUtil.isOPPO()) {
            clearPendingPin(widgetClass);
            ToastUtils.showLong("OPPO设备不支持快捷添加\n为您跳转添加指导");
            Executors.newSingleThreadScheduledExecutor().schedule(() -> {
                OpenAppUtil.webStart((Activity) context, "https://mp.weixin.qq.com/s/05Wwceuv0TvAs9NbkeWSKw");
            }, 1, TimeUnit.SECONDS);
            return;
        }
        // Pinning needs API 26, so older systems only get manual instructions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            clearPendingPin(widgetClass);
            ToastUtils.showLong("添加失败，系统版本过低，请到桌面长按空白处手动添加");
            return;
        }
        // 判断当前桌面是否支持固定小组件
        if (!mAppWidgetManager.isRequestPinAppWidgetSupported()) {
            clearPendingPin(widgetClass);
            ToastUtils.showLong("添加失败，当前手机不支持直接添加，请到桌面长按空白处手动添加");
            return;
        }
        // A snapshot is taken when coming from config, or otherwise only for the card 2x2 and
        // reminder widgets.
        boolean isEntry = fromConfig;
        if (!isEntry) {
            isEntry = widgetClass == WidgetMedicateCard2x2.class || widgetClass == WidgetMedicineReminder.class;
        }
        if (isEntry) {
            // 记录添加前已有的组件id，用于识别新添加的组件
            int[] existingIds = mAppWidgetManager.getAppWidgetIds(componentName);
            // The ids present before pinning are saved under the class's simple name, so a new
            // widget shows up as the difference: {3, 7} before and {3, 7, 12} after reveals 12.
            Set<Integer> widgetSet = new HashSet<>();
            if (existingIds != null) {
                for (int widgetId : existingIds) {
                    widgetSet.add(widgetId);
                }
            }
            PreferenceUtil.saveWidgetIdSnapshot(widgetClass.getSimpleName(), widgetSet);

        }

        // 添加成功后的回调广播
        Intent pinShortcutIntent = new Intent(context, WidgetPinReceiver.class);
        // The data URI carries the full class name, which tells the receiver which widget was
        // pinned and keeps callbacks for different classes distinct.
        pinShortcutIntent.setAction("com.bradanix.medicinemanager.action.WIDGET_PINNED");
        pinShortcutIntent.setData(Uri.parse("medicinemanager://pin/" + widgetClass.getName()));
        // On API 31+ the callback is made mutable so the system can add the new widget id to it
        // when it fires.
        int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // The request code is the class-name hash, giving one callback slot per widget class.
        PendingIntent successCallback = PendingIntent.getBroadcast(
                context,
                widgetClass.getName().hashCode(),
                pinShortcutIntent,
                piFlags);
        Bundle extras = null;
        // Only these two widget types supply a custom preview for the pin dialog; all others pass
        // null extras.
        if (widgetClass == WidgetMedicateList2x4.class) {
            extras = new Bundle();
            extras.putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW,
                    MedicateList2x4Binder.buildPinPreview(context));
        } else if (widgetClass == WidgetMedicateCard2x2.class) {
            extras = new Bundle();
            extras.putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW,
                    MedicateCard2x2Binder.buildPinPreview(context));
        }
        boolean requested = false;
        try {
            // A false result and a thrown exception are both treated as failure.
            requested = mAppWidgetManager.requestPinAppWidget(componentName, extras, successCallback);
        } catch (Exception ignored) {
            requested = false;
        }
        if (!requested) {
            clearPendingPin(widgetClass);
            ToastUtils.showLong("添加失败，请到桌面长按空白处手动添加");
        }
    }

    /**
     * Called on every path where no pin request goes out, so leftover choices are not applied to a
     * widget added later.
     */
    private static void clearPendingPin(Class<?> widgetClass) {
        // 清除待添加组件的药品
        PreferenceUtil.clearPendingWidgetMedicine();

        // 清除待添加组件的主题
        if (widgetClass == WidgetMedicineReminder.class) {
            PreferenceUtil.clearPendingWidgetTheme(widgetClass.getSimpleName());
        }
    }

    /**
     * 通知各组件初始化
     */
    public static void initWidget(Context context) {
        // Sends the init action to ten providers, one explicit broadcast each, with the same
        // self-URI data scheme as the refresh intents.
        Intent widgetHealth = new Intent(context, WidgetHealthMedicate.class);
        widgetHealth.setAction("com.dyd.action.initAction");
        widgetHealth.setData(Uri.parse(widgetHealth.toUri(Intent.URI_INTENT_SCHEME)));
        context.sendBroadcast(widgetHealth);


        Intent widgetMedicateList = new Intent(context, WidgetMedicateList.class);
        widgetMedicateList.setAction("com.dyd.action.initAction");
        widgetMedicateList.setData(Uri.parse(widgetMedicateList.toUri(Intent.URI_INTENT_SCHEME)));
        context.sendBroadcast(widgetMedicateList);

        Intent widgetMedicateList2x4 = new Intent(context, WidgetMedicateList2x4.class);
        widgetMedicateList2x4.setAction("com.dyd.action.initAction");
        widgetMedicateList2x4.setData(Uri.parse(widgetMedicateList2x4.toUri(Intent.URI_INTENT_SCHEME)));
        context.sendBroadcast(widgetMedicateList2x4);

        Intent widgetMedicateCard2x2 = new Intent(context, WidgetMedicateCard2x2.class);
        widgetMedicateCard2x2.setAction("com.dyd.action.initAction");
        widgetMedicateCard2x2.setData(Uri.parse(widgetMedicateCard2x2.toUri(Intent.URI_INTENT_SCHEME)));
        context.sendBroadcast(widgetMedicateCard2x2);

        Intent choseMedicate = new Intent(context, Widget2x4ChoseMedicate.class);
        choseMedicate.setAction("com.dyd.action.initAction");
        choseMedicate.setData(Uri.parse(choseMedicate.toUri(Intent.URI_INTENT_SCHEME)));
        context.sendBroadcast(choseMedicate);


        Intent widgetHealthDay1x2 = new Intent(context, WidgetHealthDay_1x2.class);
        widgetHealthDay1x2.setAction("com.dyd.action.initAction");
        widgetHealthDay1x2.setData(Uri.parse(widgetHealthDay1x2.toUri(Intent.URI_INTENT_SCHEME)));
        context.sendBroadcast(widgetHealthDay1x2);

        Intent widgetHealthDay = new Intent(context, WidgetHealthDay.class);
        widgetHealthDay.setAction("com.dyd.action.initAction");
        widgetHealthDay.setData(Uri.parse(widgetHealthDay.toUri(Intent.URI_INTENT_SCHEME)));
        context.sendBroadcast(widgetHealthDay);

        Intent noiseDetection = new Intent(context, WidgetNoiseDetection.class);
        noiseDetection.setAction("com.dyd.action.initAction");
        noiseDetection.setData(Uri.parse(noiseDetection.toUri(Intent.URI_INTENT_SCHEME)));
        context.sendBroadcast(noiseDetection);

        Intent drinkWater = new Intent(context, WidgetDrinkWater.class);
        drinkWater.setAction("com.dyd.action.initAction");
        drinkWater.setData(Uri.parse(drinkWater.toUri(Intent.URI_INTENT_SCHEME)));
        context.sendBroadcast(drinkWater);

        Intent medicineReminder = new Intent(context, WidgetMedicineReminder.class);
        medicineReminder.setAction("com.dyd.action.initAction");
        medicineReminder.setData(Uri.parse(medicineReminder.toUri(Intent.URI_INTENT_SCHEME)));
        context.sendBroadcast(medicineReminder);
    }

    /**
     * 设置系统预览
     */
    public static boolean setGenericWidgetPreview(AppWidgetManager appWidgetManager, ComponentName componentName, String packageName) {
        // Every component given gets the same reminder layout as its preview.
        return appWidgetManager.setWidgetPreview(componentName, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN, new RemoteViews(packageName, R.layout.widget_medicine_reminder));
    }

}
