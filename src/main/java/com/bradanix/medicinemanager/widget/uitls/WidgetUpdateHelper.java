/*
 * Finds which widget instances of a provider class to update and builds the mutable broadcast
 * PendingIntent used as a click template for widget collections. Ids come from AppWidgetManager,
 * or from ids saved in preferences when the manager reports none.
 */
package com.bradanix.medicinemanager.widget.uitls;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bradanix.medicinemanager.util.PreferenceUtil;

import java.util.HashSet;
import java.util.Set;

public final class WidgetUpdateHelper {

    private WidgetUpdateHelper() {}

    /**
     * Uses PreferenceUtil's saved ids for the class's simple name only when the manager returns no
     * ids.
     */
    public static Set<Integer> getCurrentWidgetIds(Context context, Class<?> widgetClass) {
        Set<Integer> widgetIds = new HashSet<>();
        int[] appWidgetIds = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, widgetClass));
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                widgetIds.add(appWidgetId);
            }
        }
        if (widgetIds.isEmpty()) {
            return PreferenceUtil.getWidgetIdsByWidgetName(widgetClass.getSimpleName());
        }
        return widgetIds;
    }

    public static Set<Integer> getTargetWidgetIds(Context context, Class<?> widgetClass,
                                                  Intent intent) {
        Set<Integer> currentWidgetIds = getCurrentWidgetIds(context, widgetClass);
        // 0 is AppWidgetManager.INVALID_APPWIDGET_ID and means no specific widget was requested,
        // so all current ids are returned. A requested id that is not currently known gives an
        // empty set rather than every widget.
        int requestedWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        if (requestedWidgetId == 0) {
            return currentWidgetIds;
        }

        Set<Integer> targetWidgetIds = new HashSet<>();
        if (currentWidgetIds.contains(requestedWidgetId)) {
            targetWidgetIds.add(requestedWidgetId);
        }
        return targetWidgetIds;
    }

    /**
     * collection/template 的 RemoteViews intent 不能是 immutable，否则系统会在下发点击时填入真实 position extra 而崩溃。
     */
    public static PendingIntent getMutableCollectionPending(Context context, Class<?> widgetClass,
                                                            int sourceRequestCode, String action) {
        Intent intent = new Intent(context, widgetClass);
        intent.setAction(action);
        // The request code doubles as the widget id extra, so callers pass the widget id as
        // sourceRequestCode and each id gets its own PendingIntent.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, sourceRequestCode);
        // RemoteViewsFactory caches factories by intent filterEquals(). Force a distinct intent data
        // per widget id so to avoid adapter/cache collisions under concurrent widget instances.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // setData runs after the action and extra are set, so the URI includes them and differs
        // for each widget id. FLAG_MUTABLE lets the system merge each row's fill-in intent into
        // this one.
        return PendingIntent.getBroadcast(context, sourceRequestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
