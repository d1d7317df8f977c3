/*
 * Runs a home-screen widget that shows today's medication doses one at a time in a flippable
 * collection view, with buttons to step through them, refresh, and mark a dose as taken or not
 * taken. onUpdate, and each broadcast that onReceive handles, follow the same pattern: draw the
 * per-widget list cached in preferences at once, then fetch today's reminders over HTTP and expand
 * each reminder into one entry per dose time due today. The result is then saved as the list, the
 * shown item and the index, and the RemoteViews are pushed. The static list field is shared by
 * every widget id and every callback, and each fetch, expansion or cache load overwrites it. Below
 * API 31 the collection rows come from MedicateService; from API 31 on they are built here in
 * setListItems. When plants are enabled and every dose of the day is clocked, a plant image
 * replaces the list, and its URL and bitmap are cached for that day.
 */
package com.bradanix.medicinemanager.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.ClickListBean;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.bean.ResponseBean;
import com.bradanix.medicinemanager.bean.SloganBean;
import com.bradanix.medicinemanager.http.WidgetHttpUtil;
import com.bradanix.medicinemanager.interfaces.ImageCallBack;
import com.bradanix.medicinemanager.util.CalendarUtil;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.ImageUtil;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.StorageBitmapUtil;
import com.bradanix.medicinemanager.util.TimeConversionUtils;
import com.bradanix.medicinemanager.util.TipHelper;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.service.MedicateService;
import com.bradanix.medicinemanager.widget.uitls.WidgetCardNameUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetColorThemeUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetUpdateHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 服药记录卡片
 */
public class WidgetHealthMedicate extends AppWidgetProvider {

    /**
     * Application context taken in onUpdate and onReceive. getRemoteViews reads it, so
     * setListItems works only after one of those entry points has set it on this instance.
     */
    private Context mContext;
    /**
     * Holds the entries being shown, shared by all widget ids of this provider and by the HTTP
     * callbacks. After expandTodayList it holds one entry per dose time, sorted by time. The cache
     * load, each fetch and each expansion replace it wholesale.
     */
    public static List<ReminderDataBean> list;

    /**
     * Passed as the last argument of every WidgetHttpUtil call made here.
     */
    private static final String CARD_NAME = WidgetCardNameUtil.getCardName(WidgetHealthMedicate.class);
    /**
     * Preference key prefix for the plant URL. It is stored under slot 0, not under a widget id,
     * so all widgets of this card share one plant per day.
     */
    private static final String PLANT_CACHE_NAME = "WidgetMedicatePlant";
    /**
     * In-memory keys of the form prefix + "." + date for plant requests in flight. Every access
     * synchronizes on the set itself, because it is touched from HTTP callback threads. It works
     * alongside the requesting flag kept in preferences.
     */
    private static final Set<String> PLANT_REQUEST_KEYS = new HashSet<>();

    /**
     * The actions below are sent back to this class by the PendingIntents from buildUpdate, and
     * onReceive dispatches on them.
     */
    private static final String ACTION_CLOCK = "com.dyd.action.clock";
    private static final String ACTION_CANCEL_CLOCK = "com.dyd.action.cancelClock";
    private static final String ACTION_INIT_ACTION = "com.dyd.action.initAction";
    private static final String ACTION_REFRESH = "com.dyd.action.refresh";
    private static final String ACTION_PLANT_BACK = "com.dyd.action.plantBack";
    private static final String ACTION_PREVIOUS_ITEM = "com.dyd.action.previousItem";
    private static final String ACTION_NEXT_ITEM = "com.dyd.action.nextItem";
    /**
     * ACTION_LIST is the action of the collection's template PendingIntent. ACTION_LIST_POSITION
     * is the fill-in extra key, and its value is the tapped entry serialized as JSON.
     */
    private static final String ACTION_LIST = "com.dyd.action.list";
    private static final String ACTION_LIST_POSITION = "com.dyd.action.list.position";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // super runs first so that the base provider behaviour happens before this provider draws
        // anything.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // 设置http上下文
        WidgetHttpUtil.setContext(context);
        // Set before the loop because init leads to setListItems and getRemoteViews, which read
        // mContext.
        mContext = context.getApplicationContext();

        for (int appWidgetId : appWidgetIds) {
            // Each id gets its own RemoteViews, because init's callbacks keep changing and pushing
            // this object long after the loop moves on.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_health_medicate);
            // Records the id under the class's simple name, so id lookups by widget name in
            // PreferenceUtil include this widget.
            PreferenceUtil.saveWidgetId(getClass().getSimpleName(), appWidgetId);
            init(context, views, appWidgetId);
        }
    }

    /**
     * Draws the cached list synchronously, then starts two requests: today's reminders and a
     * slogan. Both callbacks change the same views object and push it whole, so whichever finishes
     * later also carries the other's changes. The fetched list resets the shown item to index 0.
     */
    private void init(Context context, RemoteViews views, int appWidgetId) {

        // 设置点击事件
        buildUpdate(context, views, appWidgetId);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // A zero-padded year-month-day string; the reminder API receives it as the day to load.
        String nowDate = getNowDate(calendar);
        // Shows the cached list before the network answers. This also sets the static list to
        // today's cache or to an empty list.
        renderCachedList(views, appWidgetId);
        WidgetUtil.updateView(appWidgetId, views);
        // Below API 31 the list comes from MedicateService, so that collection must be told to
        // reload. From API 31 on, the items are set directly through setListItems.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            WidgetUtil.updateListView(appWidgetId, R.id.adapter_view);
        }
        // 接口获取
        WidgetHttpUtil.HttpGetRemindList(nowDate, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dyd", "get fail:" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-200 HTTP status leaves the cached view on screen and changes nothing else.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                ResponseBean<List<ReminderDataBean>> responseBean = GsonUtil.fromJsonArray(response.body().string(), ReminderDataBean.class);
                // When the body's code is not "200", a toast shows the code and message, and list
                // keeps whatever renderCachedList loaded.
                if (responseBean.getCode().equals("200")) {
                    // A code "200" with no data is a day with nothing scheduled.
                    list = responseBean.getData();
                    // Keeps only entries whose isPause is 0, so paused reminders never reach the
                    // widget.
                    list = list == null ? new ArrayList<>() : list.stream().filter(item -> item.getIsPause() == 0).collect(Collectors.toList());
                } else {
                    ToastUtils.showShort(responseBean.getCode() + responseBean.getMsg());
                    System.out.println("WRYCHH code:" + responseBean.getCode() + " msg: " + responseBean.getMsg());
                }
                // Expansion must come before the count and the saves, because those work on
                // per-dose entries that carry their own clock state.
                expandTodayList(appWidgetId);
                // The pending count is written even when the list is empty; in that case it shows
                // zero.
                updatePendingCountText(views, list);
                if (list == null || list.isEmpty()) {
                    showSloganView(views);
                } else {
                    hideSloganView(views);
                    // The whole list, the first entry as the shown item and index 0 are saved
                    // together. Later clock taps and next/previous steps read these three values
                    // back.
                    PreferenceUtil.saveWidgetListData("WidgetHealthMedicate", appWidgetId, list);
                    // 显示数据
                    PreferenceUtil.saveWidgetShowData("WidgetHealthMedicate", appWidgetId, list.get(0));
                    PreferenceUtil.saveIndexFromWidget("WidgetHealthMedicate", appWidgetId, 0);
                    updateClockButton(views, list.get(0));
                }
                // Runs after the list and buttons are set, because when every dose is clocked it
                // hides the list and shows the plant.
                updatePlantAfterRefresh(context, views, appWidgetId, list);
                // From API 31 the items are rebuilt into the views before the push. Below that,
                // the push comes first and then the collection is told its data changed, so
                // MedicateService reloads.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    setListItems(views, list);
                    WidgetUtil.updateView(appWidgetId, views);
                } else {
                    WidgetUtil.updateView(appWidgetId, views);
                    WidgetUtil.updateListView(appWidgetId, R.id.adapter_view);
                }
            }
        }, CARD_NAME);

        // 获取标语
        WidgetHttpUtil.getSlogan(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dyd", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                ResponseBean<SloganBean> responseBean = GsonUtil.fromJsonObject(response.body().string(), SloganBean.class);
                // With no data the slogan text stays as it was, but the views are still pushed.
                if (responseBean != null && responseBean.getData() != null) {
                    views.setTextViewText(R.id.slogan_view, responseBean.getData().getTitle());
                }
                WidgetUtil.updateView(appWidgetId, views);
            }
        }, CARD_NAME);

    }

    /**
     * Wires each button to a broadcast back to this class, carrying the widget id and one of the
     * actions. The top layout opens MainActivity. A null intent on the root clears any click on
     * the widget background.
     */
    private void buildUpdate(Context context, RemoteViews views, int appWidgetId) {
        views.setOnClickPendingIntent(R.id.root_view, null);
        views.setOnClickPendingIntent(R.id.topLayout, WidgetUtil.getRouterPending(context, MainActivity.class, appWidgetId));
        views.setOnClickPendingIntent(R.id.refresh_button, WidgetUtil.getOnclickPending(context, getClass(), appWidgetId, ACTION_REFRESH));
        views.setOnClickPendingIntent(R.id.next_item_button, WidgetUtil.getOnclickPending(context, getClass(), appWidgetId, ACTION_NEXT_ITEM));
        views.setOnClickPendingIntent(R.id.previous_item_button, WidgetUtil.getOnclickPending(context, getClass(), appWidgetId, ACTION_PREVIOUS_ITEM));
        views.setOnClickPendingIntent(R.id.plant_back_button, WidgetUtil.getOnclickPending(context, getClass(), appWidgetId, ACTION_PLANT_BACK));
        views.setOnClickPendingIntent(R.id.clock_button, WidgetUtil.getOnclickPending(context, getClass(), appWidgetId, ACTION_CLOCK));
        views.setOnClickPendingIntent(R.id.cancel_clock_button, WidgetUtil.getOnclickPending(context, getClass(), appWidgetId, ACTION_CANCEL_CLOCK));

        // Below API 31 the collection is bound to MedicateService. Its data Uri is built from the
        // intent's own URI, so the intents for different widget ids are not equal and the system
        // keeps a separate factory for each widget.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent serviceIntent = new Intent(context, MedicateService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.adapter_view, serviceIntent);
        }
        // The template is made mutable so that each row's fill-in intent, which carries that entry
        // as JSON, can be merged into it when a row is tapped.
        views.setPendingIntentTemplate(R.id.adapter_view, WidgetUpdateHelper.getMutableCollectionPending(context, WidgetHealthMedicate.class, appWidgetId, ACTION_LIST));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and the other
        // callbacks; the custom actions are handled below.
        super.onReceive(context, intent);
        // 响应上下文设置
        mContext = context.getApplicationContext();

        WidgetHttpUtil.setContext(context);
        String action = intent.getAction();
        // The widget ids come from the intent through WidgetUpdateHelper; the set may be empty.
        Set<Integer> widgetIds = WidgetUpdateHelper.getTargetWidgetIds(context, getClass(), intent);
        int index;
        // With no target id, the index saved under the class name alone is used. Otherwise the
        // index of the first id the set yields is used for every id in the loop.
        if (widgetIds.isEmpty()) {
            index = PreferenceUtil.getIndexFromWidget(getClass().getSimpleName());
        } else {
            index = PreferenceUtil.getIndexFromWidget(getClass().getSimpleName(), widgetIds.iterator().next());
        }
        // Next and previous only shift the index by one here, so a saved 2 becomes 3 or 1.
        // changeData brings it back into range.
        if (action != null && action.equals(ACTION_NEXT_ITEM)) {
            index++;
        }
        if (action != null && action.equals(ACTION_PREVIOUS_ITEM)) {
            index--;
        }
        // A row tap toggles the clock state of the entry carried in the fill-in extra, once,
        // whatever the number of target ids. It then returns before the per-widget loop, so the
        // screen changes only through the refresh that follows a successful request.
        if (ACTION_LIST.equals(action)) {
            String actionData = intent.getStringExtra(ACTION_LIST_POSITION);
            System.out.println("WRYCHH toggleClock " + actionData);
            ReminderDataBean dataBean = GsonUtil.fromJson(actionData, ReminderDataBean.class);
            // When the extra yields no entry, the stored shown item is used instead: by widget id
            // when there is one, otherwise by class name.
            if (dataBean == null) {
                int showWidgetId = widgetIds.isEmpty() ? 0 : widgetIds.iterator().next();
                if (showWidgetId == 0) {
                    dataBean = PreferenceUtil.loadWidgetShowData(getClass().getSimpleName());
                } else {
                    dataBean = PreferenceUtil.loadWidgetShowData(getClass().getSimpleName(), showWidgetId);
                }
            }
            toggleClock(context, dataBean);
            return;
        }
        if (action != null) {
            for (Integer widgetId : widgetIds) {
                // A fresh RemoteViews for each id, so that each widget's views carry only its own
                // state.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_health_medicate);
                // init sets up clicks itself, so the init action skips the wiring here.
                if (!ACTION_INIT_ACTION.equals(action)) {
                    buildUpdate(context, views, widgetId);
                }
                switch (action) {
                    // Clocks the stored shown item for today. When the status is 200, a tip plays
                    // and WidgetUtil.refreshWidget redraws the widgets; the views built in this
                    // branch are not pushed.
                    case ACTION_CLOCK:
                        Calendar calendarClock = Calendar.getInstance();
                        calendarClock.setTime(new Date());
                        String nowDateClock = getNowDate(calendarClock);
                        ReminderDataBean clockBean = PreferenceUtil.loadWidgetShowData(getClass().getSimpleName(), widgetId);
                        if (clockBean != null) {
                            WidgetHttpUtil.clock(nowDateClock, clockBean.getTakeTime(),
                                    clockBean.getId(), new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            Log.e("dyd", e.toString());
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                                TipHelper.INSTANCE.click(context);
                                                WidgetUtil.refreshWidget(context.getApplicationContext());
                                            }
                                        }
                                    }, CARD_NAME);
                        }
                        break;
                    // Mirror of the clock branch: it cancels the clock on the stored shown item,
                    // then gives the same tip and refresh on status 200.
                    case ACTION_CANCEL_CLOCK:
                        Calendar calendarCancelClock = Calendar.getInstance();
                        calendarCancelClock.setTime(new Date());
                        String nowDateCancelClock = getNowDate(calendarCancelClock);
                        ReminderDataBean cancelClockBean = PreferenceUtil.loadWidgetShowData(getClass().getSimpleName(), widgetId);
                        if (cancelClockBean != null) {
                            WidgetHttpUtil.cancelClock(nowDateCancelClock, cancelClockBean.getTakeTime(),
                                    cancelClockBean.getId(), new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            Log.e("dyd", e.toString());
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                                TipHelper.INSTANCE.click(context);
                                                WidgetUtil.refreshWidget(context.getApplicationContext());
                                            }
                                        }
                                    }, CARD_NAME);
                        }
                        break;
                    case ACTION_INIT_ACTION:
                        init(context, views, widgetId);
                        break;
                    // Like init, except that the current index is kept instead of being reset to
                    // the first entry.
                    case ACTION_REFRESH:
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        String nowDate = getNowDate(calendar);
                        System.out.println("WRYCHH nowDate：" + nowDate);
                        renderCachedList(views, widgetId);
                        WidgetUtil.updateView(widgetId, views);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            WidgetUtil.updateListView(widgetId, R.id.adapter_view);
                        }
                        // Copies index into a variable that is never reassigned, because the
                        // anonymous callback can capture only effectively final locals.
                        int finalIndex = index;
                        WidgetHttpUtil.HttpGetRemindList(nowDate, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.e("dyd", "get fail:" + e.toString());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.code() != HttpURLConnection.HTTP_OK) {
                                    return;
                                }
                                Log.e("dyd", "success");
                                ResponseBean<List<ReminderDataBean>> responseBean = GsonUtil.fromJsonArray(response.body().string(), ReminderDataBean.class);
                                if (responseBean.getCode().equals("200")) {
                                    list = responseBean.getData();
                                    list = list == null ? new ArrayList<>() : list.stream().filter(item -> item.getIsPause() == 0).collect(Collectors.toList());
                                } else {
                                    ToastUtils.showShort(responseBean.getCode() + responseBean.getMsg());
                                    System.out.println("WRYCHH code：" + responseBean.getCode() + " msg: " + responseBean.getMsg());
                                }
                                expandTodayList(widgetId);
                                updatePendingCountText(views, list);
                                // The list is saved before the index check, so even an empty day
                                // replaces yesterday's cache.
                                PreferenceUtil.saveWidgetListData("WidgetHealthMedicate", widgetId, list);
                                // Brings the kept index back into range: with three entries, index
                                // 5 becomes 0, index 1 stays 1, and an empty list gives -1.
                                int safeIndex = getSafeIndex(list, finalIndex);
                                if (list == null || list.isEmpty() || safeIndex < 0 || list.get(safeIndex) == null) {
                                    showSloganView(views);
                                } else {
                                    hideSloganView(views);
                                    views.setDisplayedChild(R.id.adapter_view, safeIndex);
                                    PreferenceUtil.saveWidgetShowData("WidgetHealthMedicate", widgetId, list.get(safeIndex));
                                    PreferenceUtil.saveIndexFromWidget("WidgetHealthMedicate", widgetId, safeIndex);
                                    // The two clock buttons swap. INVISIBLE rather than GONE keeps
                                    // the hidden button's space, so the layout does not shift.
                                    if (list.get(safeIndex).isClock()) {
                                        views.setViewVisibility(R.id.cancel_clock_button, View.VISIBLE);
                                        views.setViewVisibility(R.id.clock_button, View.INVISIBLE);
                                    } else {
                                        views.setViewVisibility(R.id.clock_button, View.VISIBLE);
                                        views.setViewVisibility(R.id.cancel_clock_button, View.INVISIBLE);
                                    }
                                }
                                // After the list is drawn the plant check may cover it, exactly as
                                // in init.
                                updatePlantAfterRefresh(context, views, widgetId, list);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    setListItems(views, list);
                                    // setDisplayedChild is applied again after setListItems because
                                    // replacing the adapter resets the shown child.
                                    if (list != null && !list.isEmpty() && safeIndex >= 0) {
                                        views.setDisplayedChild(R.id.adapter_view, safeIndex);
                                    }
                                    WidgetUtil.updateView(widgetId, views);
                                } else {
                                    WidgetUtil.updateView(widgetId, views);
                                    WidgetUtil.updateListView(widgetId, R.id.adapter_view);
                                }
                            }
                        }, CARD_NAME);
                        // Re-fetches the slogan on each refresh and pushes the same views object.
                        WidgetHttpUtil.getSlogan(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.e("dyd", e.toString());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.code() != HttpURLConnection.HTTP_OK) {
                                    return;
                                }
                                ResponseBean<SloganBean> responseBean = GsonUtil.fromJsonObject(
                                        response.body().string(), SloganBean.class);
                                if (responseBean != null && responseBean.getData() != null) {
                                    views.setTextViewText(R.id.slogan_view, responseBean.getData().getTitle());
                                }
                                WidgetUtil.updateView(widgetId, views);
                            }
                        }, CARD_NAME);
                        break;
                    // Next and previous hand the shifted index to changeData, which wraps it and
                    // redraws this widget.
                    case ACTION_NEXT_ITEM:
                        changeData(views, index, widgetId, ACTION_NEXT_ITEM);
                        break;
                    case ACTION_PREVIOUS_ITEM:
                        changeData(views, index, widgetId, ACTION_PREVIOUS_ITEM);
                        break;
                    // Returns from the plant view to today's cached list. renderCachedList hides
                    // the plant layout whether it then shows the list or the slogan.
                    case ACTION_PLANT_BACK:
                        renderCachedList(views, widgetId);
                        WidgetUtil.updateView(widgetId, views);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            WidgetUtil.updateListView(widgetId, R.id.adapter_view);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Steps the shown entry to index, wrapping at either end. It uses the static list, then this
     * widget's saved list. If both are empty it fetches today's list and shows the in-range index,
     * with no wrap. The saved list loaded here is not checked against today's date the way
     * loadTodayCachedList checks it.
     */
    private void changeData(RemoteViews views, int index, Integer id, String type) {
        if (list == null || list.isEmpty()) {
            list = PreferenceUtil.loadWidgetListData("WidgetHealthMedicate", id);
        }
        if (list == null || list.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            String nowDate = getNowDate(calendar);
            int finalIndex = index;
            // This fetch path updates the list, the count and the buttons, but does not change
            // slogan or plant visibility.
            WidgetHttpUtil.HttpGetRemindList(nowDate, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("dyd", "get fail:" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    Log.e("dyd", "success");
                    ResponseBean<List<ReminderDataBean>> responseBean = GsonUtil.fromJsonArray(response.body().string(), ReminderDataBean.class);
                    if ("200".equals(responseBean.getCode())) {
                        list = responseBean.getData();
                        list = list == null ? new ArrayList<>() : list.stream().filter(item -> item.getIsPause() == 0).collect(Collectors.toList());
                    } else {
                        ToastUtils.showShort(responseBean.getCode() + responseBean.getMsg());
                        System.out.println("WRYCHH code：" + responseBean.getCode() + " msg: " + responseBean.getMsg());
                    }
                    expandTodayList(id);
                    updatePendingCountText(views, list);
                    PreferenceUtil.saveWidgetListData("WidgetHealthMedicate", id, list);
                    int safeIndex = getSafeIndex(list, finalIndex);
                    if (!(list == null || list.isEmpty() || safeIndex < 0 || list.get(safeIndex) == null)) {
                        views.setDisplayedChild(R.id.adapter_view, safeIndex);
                        PreferenceUtil.saveWidgetShowData("WidgetHealthMedicate", id, list.get(safeIndex));
                        PreferenceUtil.saveIndexFromWidget("WidgetHealthMedicate", id, safeIndex);
                        if (list.get(safeIndex).isClock()) {
                            views.setViewVisibility(R.id.cancel_clock_button, View.VISIBLE);
                            views.setViewVisibility(R.id.clock_button, View.INVISIBLE);
                        } else {
                            views.setViewVisibility(R.id.clock_button, View.VISIBLE);
                            views.setViewVisibility(R.id.cancel_clock_button, View.INVISIBLE);
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        setListItems(views, list);
                        if (list != null && !list.isEmpty() && safeIndex >= 0) {
                            views.setDisplayedChild(R.id.adapter_view, safeIndex);
                        }
                        WidgetUtil.updateView(id, views);
                    } else {
                        WidgetUtil.updateView(id, views);
                        WidgetUtil.updateListView(id, R.id.adapter_view);
                    }
                }
            }, CARD_NAME);
            // The code below always has a non-empty list to index into.
            return;
        }
        // Wrap-around covers the step direction. A step back from an index beyond the end (the
        // list shrank) goes to the last item.
        if (type.equals(ACTION_PREVIOUS_ITEM) && (index < 0 || index > list.size() - 1)) {
            // With three entries, previous from index 0 arrives as -1 and becomes 2.
            index = list.size() - 1;
        }
        // With three entries, next from index 2 arrives as 3 and becomes 0.
        if (type.equals(ACTION_NEXT_ITEM) && index > list.size() - 1) {
            index = 0;
        }
        views.setDisplayedChild(R.id.adapter_view, index);
        if (!(list == null || list.get(index) == null)) {
            if (list.get(index).isClock()) {
                views.setViewVisibility(R.id.cancel_clock_button, View.VISIBLE);
                views.setViewVisibility(R.id.clock_button, View.INVISIBLE);
            } else {
                views.setViewVisibility(R.id.clock_button, View.VISIBLE);
                views.setViewVisibility(R.id.cancel_clock_button, View.INVISIBLE);
            }
        }
        // Index, shown item and list are saved together, so the next broadcast starts from this
        // entry and clocks it.
        PreferenceUtil.saveIndexFromWidget("WidgetHealthMedicate", id, index);
        PreferenceUtil.saveWidgetShowData("WidgetHealthMedicate", id, list.get(index));
        PreferenceUtil.saveWidgetListData("WidgetHealthMedicate", id, list);
        // 刷新数据
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setListItems(views, list);
            views.setDisplayedChild(R.id.adapter_view, index);
            WidgetUtil.updateView(id, views);
        } else {
            WidgetUtil.updateView(id, views);
            WidgetUtil.updateListView(id, R.id.adapter_view);
        }
    }

    /**
     * 取合法下标，越界返回0，列表为空返回-1
     */
    private int getSafeIndex(List<ReminderDataBean> list, int index) {
        // For example, with four entries index 4 gives 0 and index 2 gives 2.
        if (list == null || list.isEmpty()) {
            return -1;
        }
        if (index < 0 || index >= list.size()) {
            return 0;
        }
        return index;
    }

    /**
     * Draws today's cached list into views without any network call, and sets the static list to
     * it. The saved index is clamped with getSafeIndex, and the entry at that index is stored as
     * the shown item, so the clock buttons act on what is displayed.
     */
    private void renderCachedList(RemoteViews views, int appWidgetId) {
        list = loadTodayCachedList(appWidgetId);
        if (list == null) {
            list = new ArrayList<>();
        }
        updatePendingCountText(views, list);
        if (list.isEmpty()) {
            showSloganView(views);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The empty item set is still applied from API 31 on, so no rows from an earlier
                // day remain.
                setListItems(views, list);
            }
            return;
        }

        hideSloganView(views);
        int index = getSafeIndex(list, PreferenceUtil.getIndexFromWidget("WidgetHealthMedicate", appWidgetId));
        if (index < 0) {
            index = 0;
        }
        PreferenceUtil.saveWidgetShowData("WidgetHealthMedicate", appWidgetId, list.get(index));
        updateClockButton(views, list.get(index));
        // Below API 31 only the text and visibility are set here; the rows come from
        // MedicateService once the caller notifies the collection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setListItems(views, list);
            views.setDisplayedChild(R.id.adapter_view, index);
        }
    }

    /**
     * Returns the widget's saved list only when the date PreferenceUtil keeps for it equals
     * today's; otherwise the stored list is cleared and an empty list is returned. An empty or
     * missing cache also gives an empty list.
     */
    private List<ReminderDataBean> loadTodayCachedList(int appWidgetId) {
        List<ReminderDataBean> cachedList = PreferenceUtil.loadWidgetListData("WidgetHealthMedicate", appWidgetId);
        if (cachedList == null || cachedList.isEmpty()) {
            return new ArrayList<>();
        }
        String today = getNowDate(Calendar.getInstance());
        String lastDate = PreferenceUtil.loadWidgetListDate("WidgetHealthMedicate", appWidgetId);
        if (!today.equals(lastDate)) {
            PreferenceUtil.clearWidgetListData("WidgetHealthMedicate", appWidgetId);
            return new ArrayList<>();
        }
        return cachedList;
    }

    /**
     * Shows cancel for a clocked entry, and clock for an unclocked one or for null.
     */
    private void updateClockButton(RemoteViews views, ReminderDataBean item) {
        if (item != null && item.isClock()) {
            views.setViewVisibility(R.id.cancel_clock_button, View.VISIBLE);
            views.setViewVisibility(R.id.clock_button, View.INVISIBLE);
        } else {
            views.setViewVisibility(R.id.clock_button, View.VISIBLE);
            views.setViewVisibility(R.id.cancel_clock_button, View.INVISIBLE);
        }
    }

    /**
     * Decides whether the plant replaces the list. Plants switched off hide it. A day not fully
     * clocked clears today's URL and hides it. A cached URL is shown directly. Otherwise a request
     * starts, unless the preference flag or the in-memory key shows one already in flight.
     */
    private void updatePlantAfterRefresh(Context context, RemoteViews views, int appWidgetId, List<ReminderDataBean> items) {
        if (!PreferenceUtil.isWidgetPlantEnabled(getClass().getSimpleName())) {
            views.setViewVisibility(R.id.plant_layout, View.GONE);
            return;
        }
        String today = getNowDate(Calendar.getInstance());
        if (!isAllClocked(items)) {
            // Clearing the URL means that unclocking any dose drops today's plant, and a fresh one
            // is requested when all doses are clocked again.
            PreferenceUtil.clearWidgetPlantUrl(PLANT_CACHE_NAME, 0, today);
            views.setViewVisibility(R.id.plant_layout, View.GONE);
            return;
        }
        String cachedUrl = PreferenceUtil.loadWidgetPlantUrl(PLANT_CACHE_NAME, 0, today);
        if (cachedUrl != null && !cachedUrl.isEmpty()) {
            showPlantByUrl(context, views, appWidgetId, today, cachedUrl);
            return;
        }
        if (PreferenceUtil.isWidgetPlantRequesting(today)) {
            return;
        }
        // The preference flag is set before the in-memory key check. Both are cleared at the start
        // of either callback, so a failed or empty reply lets the next refresh try again.
        PreferenceUtil.saveWidgetPlantRequesting(today, true);
        String requestKey = PLANT_CACHE_NAME + "." + today;
        synchronized (PLANT_REQUEST_KEYS) {
            if (!PLANT_REQUEST_KEYS.add(requestKey)) {
                return;
            }
        }
        WidgetHttpUtil.clockPlant(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PreferenceUtil.saveWidgetPlantRequesting(today, false);
                synchronized (PLANT_REQUEST_KEYS) {
                    PLANT_REQUEST_KEYS.remove(requestKey);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PreferenceUtil.saveWidgetPlantRequesting(today, false);
                synchronized (PLANT_REQUEST_KEYS) {
                    PLANT_REQUEST_KEYS.remove(requestKey);
                }
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                // The image URL is read from data.stage in the reply; when it is empty nothing is
                // shown.
                String plantUrl = getPlantUrlFromResponse(response.body().string());
                if (plantUrl != null && !plantUrl.isEmpty()) {
                    PreferenceUtil.saveWidgetPlantUrl(PLANT_CACHE_NAME, 0, today, plantUrl);
                    // showPlantByUrl may load the bitmap on its own thread. Meanwhile the views
                    // are pushed and every widget is refreshed, and those redraws reach the cached
                    // URL.
                    showPlantByUrl(context, views, appWidgetId, today, plantUrl);
                    WidgetUtil.updateView(appWidgetId, views);
                    WidgetUtil.refreshWidget(context.getApplicationContext());
                }
            }
        }, CARD_NAME);
    }

    /**
     * Returns an empty string when the body is not JSON or has no data object or stage field, so
     * callers only need the empty check.
     */
    private String getPlantUrlFromResponse(String body) {
        try {
            JSONObject rootObject = new JSONObject(body);
            JSONObject dataObject = rootObject.optJSONObject("data");
            return dataObject == null ? "" : dataObject.optString("stage", "");
        } catch (Exception e) {
            Log.e("dyd", "parse clockPlant fail:" + e.toString());
            return "";
        }
    }

    /**
     * An empty or null list gives false, so a day with no doses never earns a plant. A single null
     * or unclocked entry also gives false.
     */
    private boolean isAllClocked(List<ReminderDataBean> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (ReminderDataBean item : items) {
            if (item == null || !item.isClock()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the plant from the bitmap file saved for this date and URL when there is one.
     * Otherwise it loads the image with Glide on a new thread, because submit().get() blocks until
     * the image is ready. The 12-unit corner radius is scaled by screen density, so a density of
     * 2.0 gives 24 pixels.
     */
    private void showPlantByUrl(Context context, RemoteViews views, int appWidgetId, String today, String plantUrl) {
        String fileName = getPlantImageFileName(today, plantUrl);
        Bitmap cachedBitmap = StorageBitmapUtil.loadBitmapFromInternalStorage(context, fileName);
        if (cachedBitmap != null) {
            showPlantView(views, cachedBitmap);
            return;
        }
        new Thread(() -> {
            try {
                Bitmap bitmap = Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(plantUrl)
                        .transform(new CenterCrop(), new RoundedCorners((int) (12 * context.getResources().getDisplayMetrics().density)))
                        .submit(300, 300)
                        .get();
                if (bitmap != null) {
                    // The bitmap is saved before it is shown, so later redraws on the same day
                    // find it in internal storage.
                    StorageBitmapUtil.saveBitmapToInternalStorage(context, bitmap, fileName);
                    showPlantView(views, bitmap);
                    WidgetUtil.updateView(appWidgetId, views);
                }
            } catch (Exception e) {
                Log.e("dyd", "load plant image fail:" + e.toString());
            }
        }).start();
    }

    private String getPlantImageFileName(String date, String plantUrl) {
        // The date and the URL's hash are both part of the name, so a new day or a new plant URL
        // gets its own file.
        return "WidgetHealthMedicate_plant_v2_" + date + "_" + Math.abs(plantUrl.hashCode()) + ".png";
    }

    /**
     * The plant takes over the whole widget: the header, list, bottom bar and slogan are all
     * hidden.
     */
    private void showPlantView(RemoteViews views, Bitmap bitmap) {
        views.setImageViewBitmap(R.id.plant_image, bitmap);
        views.setViewVisibility(R.id.plant_layout, View.VISIBLE);
        views.setViewVisibility(R.id.topLayout, View.GONE);
        views.setViewVisibility(R.id.adapter_view, View.GONE);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.slogan_view, View.GONE);
    }

    private void updatePendingCountText(RemoteViews views, List<ReminderDataBean> items) {
        // The weekday text from TimeConversionUtils, followed by the pending count. For example,
        // three entries with one clocked give a count of 2.
        views.setTextViewText(R.id.week, TimeConversionUtils.getWeek(new Date()) + "·待服用: " + getPendingCount(items) + "次");
    }

    /**
     * Counts entries that are non-null and not clocked; null or empty lists give 0.
     */
    private int getPendingCount(List<ReminderDataBean> items) {
        int count = 0;
        if (items == null || items.isEmpty()) {
            return count;
        }
        for (ReminderDataBean item : items) {
            if (item != null && !item.isClock()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Called when the last widget of this provider is removed; it clears every id saved under
        // the class name.
        PreferenceUtil.clearWidgetId(getClass().getSimpleName());
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // 小部件删除时调用
        for (int appWidgetId : appWidgetIds) {
            // Removes each deleted id from the ids saved under the class name.
            PreferenceUtil.delWidgetId(getClass().getSimpleName(), appWidgetId);
            Log.e("dyd", "删除的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resizing or other option changes re-register the id; the widget is not redrawn here.
        PreferenceUtil.saveWidgetId(getClass().getSimpleName(), appWidgetId);
        Log.e("dyd", "添加的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
    }

    /**
     * 处理数据
     */
    public void expandTodayList(int appWidgetId) {
        // Replaces list with one entry for each dose time due today, sorted by time. A null list
        // is left as it is. Below API 26 the loop is skipped, so list ends up empty.
        if (list == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The weekday text from CalendarUtil that the weekly rule searches for inside
        // repeatWeekFrequency.
        String week = CalendarUtil.getTodayText(calendar.get(Calendar.DAY_OF_WEEK));
        List<ReminderDataBean> valueList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate today = LocalDate.now();
            for (ReminderDataBean item : list) {
                String takeTime = item.getTakeTime();
                String repeatWeekFrequency = item.getRepeatWeekFrequency();
                String remindTime = item.getRemindTime();
                String repeatFrequency = item.getRepeatFrequency();
                String executeFrequency = item.getExecuteFrequency();
                int repeat = 0;
                int execute = 0;
                // An entry with no remindTime skips every day rule and is included each day.
                if (remindTime != null) {
                    if (repeatFrequency != null && !repeatFrequency.isEmpty()) {
                        repeat = Integer.parseInt(repeatFrequency);
                    }
                    // remindTime must be ISO yyyy-MM-dd; any other format throws
                    // DateTimeParseException out of expandTodayList.
                    LocalDate localDate = LocalDate.parse(remindTime);
                    // 提醒日期晚于今天
                    if (localDate.isAfter(today)) {
                        continue;
                    }
                    // 按日间隔执行
                    if (repeat != 0) {
                        if (executeFrequency != null && !executeFrequency.isEmpty()) {
                            execute = Integer.parseInt(executeFrequency);
                        }
                        if (execute != 0) {
                            // Cycles of repeat + execute days, counted from remindTime. With
                            // repeat 2 and execute 3 the cycle is 5 days: day offsets 0 to 2 are
                            // included and offsets 3 and 4 are skipped.
                            if ((ChronoUnit.DAYS.between(localDate, today) % (repeat + execute)) >= execute) {
                                continue;
                            }
                        } else {
                            // With execute 0, the dose falls every repeat + 1 days. Repeat 2 gives
                            // day offsets 0, 3, 6 and so on.
                            if ((int) ChronoUnit.DAYS.between(localDate, today) % (repeat + 1) != 0) {
                                continue;
                            }
                        }
                        // 每周执行
                    } else {
                        // Weekly rule: an empty or missing repeatWeekFrequency means every day;
                        // otherwise today's weekday text must appear in it.
                        if (repeatWeekFrequency != null && !repeatWeekFrequency.isEmpty()) {
                            if (!repeatWeekFrequency.contains(week)) {
                                continue;
                            }
                        }
                    }
                }
                if (takeTime != null) {
                    // One entry per time. "08:00;20:00" with dose "1;2" gives 08:00 with dose 1
                    // and 20:00 with dose 2. A single dose "1" gives 1 to both times.
                    String[] takeTimeList = takeTime.split(";");
                    for (String value : takeTimeList) {
                        String dose = item.getDose() == null ? "" : item.getDose();
                        // indexOf returns the first match, so a repeated time string takes the
                        // dose at its first position.
                        int index = Arrays.asList(takeTimeList).indexOf(value);
                        String[] times = value.split(":");
                        String[] dosages = dose.split(";");
                        // 校验小时部分为数字
                        Integer.parseInt(times[0]);
                        List<ClickListBean> clockList = item.getClockList();
                        // Each dose gets its own bean from copyReminderDataBean before its clock
                        // state, dose and time are set. A dose counts as clocked when clockList
                        // has an entry with the same time string.
                        ReminderDataBean itemValue = GsonUtil.copyReminderDataBean(item);
                        for (ClickListBean clockListBean : clockList) {
                            if (value.equals(clockListBean.getClockTime())) {
                                itemValue.setClock(true);
                            }
                        }
                        if (dosages.length > index) {
                            itemValue.setDose(dosages[index]);
                        } else {
                            itemValue.setDose(dose);
                        }
                        itemValue.setTakeTime(value);
                        valueList.add(itemValue);
                    }
                }
            }
        }
        // A plain string comparison, which orders zero-padded HH:mm times correctly: "08:30" comes
        // before "12:00". A null time compares as the text "null".
        valueList.sort((o1, o2) -> String.valueOf(o1.getTakeTime()).compareTo(String.valueOf(o2.getTakeTime())));
        list = valueList;

    }

    /**
     * 隐藏标语，显示列表
     */
    public void hideSloganView(RemoteViews views) {
        // Shows the header, list and bottom bar, and hides the slogan and the plant.
        views.setViewVisibility(R.id.plant_layout, View.GONE);
        views.setViewVisibility(R.id.topLayout, View.VISIBLE);
        views.setViewVisibility(R.id.slogan_view, View.GONE);
        views.setViewVisibility(R.id.adapter_view, View.VISIBLE);
        views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
    }

    /**
     * 显示每日一话
     */
    public void showSloganView(RemoteViews views) {
        // Used for an empty day: the header and slogan show, and the list, bottom bar and plant
        // are hidden.
        views.setViewVisibility(R.id.plant_layout, View.GONE);
        views.setViewVisibility(R.id.topLayout, View.VISIBLE);
        views.setViewVisibility(R.id.slogan_view, View.VISIBLE);
        views.setViewVisibility(R.id.adapter_view, View.GONE);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
    }

    /**
     * 设置列表数据及点击事件
     */
    public void setListItems(RemoteViews views, List<ReminderDataBean> list) {
        // API 31+ path that places the rows in RemoteCollectionItems directly. The row id is the
        // position, and one view type is declared because every row uses the same layout. Only the
        // image receives a fill-in intent, so taps elsewhere on a row do nothing.
        if (list == null) {
            list = new ArrayList<>();
        }
        RemoteViews.RemoteCollectionItems.Builder items = new RemoteViews.RemoteCollectionItems.Builder();
        for (int i = 0; i < list.size(); i++) {
            ReminderDataBean item = list.get(i);
            RemoteViews remoteViews = getRemoteViews(item);
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra(ACTION_LIST_POSITION, GsonUtil.GSON.toJson(item));
            remoteViews.setOnClickFillInIntent(R.id.medicate_image, fillInIntent);
            items.addItem(i, remoteViews);
        }
        items.setViewTypeCount(1);
        views.setRemoteAdapter(R.id.adapter_view, items.build());
    }

    /**
     * 获取item展示
     */
    private RemoteViews getRemoteViews(ReminderDataBean item) {
        // Builds one row: name, time, a description made of nickname, a space, dose and unit, and
        // a finished mark for clocked entries. Dose "2" with unit "ml" reads "… 2ml".
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.list_remind_item);
        WidgetColorThemeUtil.applyThemeToListItem(remoteViews, getClass().getSimpleName());
        remoteViews.setTextViewText(R.id.medicate_name, item.getMedicineName());
        remoteViews.setTextViewText(R.id.medicate_time, item.getTakeTime() == null ? "" : item.getTakeTime());
        remoteViews.setTextViewText(R.id.medicate_describe, item.getNickName() + " " + item.getDose() + item.getUnit());
        // 打卡
        if (item.isClock()) {
            remoteViews.setViewVisibility(R.id.medicate_finish, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.medicate_finish, View.INVISIBLE);
        }
        // 图片
        String image = item.getImage();
        // The image is looked up first as a bundled mipmap named without ".png". Next comes a file
        // in internal storage named with "/" replaced by "_". Failing both, it is downloaded and
        // rounded by 12, and the download is saved under that file name so the next build finds it
        // in storage.
        if (image != null) {
            String resourceName = image.replace(".png", "");
            int resId = mContext.getResources().getIdentifier(resourceName, "mipmap", mContext.getPackageName());
            if (resId != 0) {
                remoteViews.setImageViewResource(R.id.medicate_image, resId);
            } else {
                String fileName = image.replace("/", "_");
                Bitmap imageBitmap = StorageBitmapUtil.loadBitmapFromInternalStorage(mContext, fileName);
                if (imageBitmap != null) {
                    remoteViews.setImageViewBitmap(R.id.medicate_image, imageBitmap);
                } else {
                    WidgetHttpUtil.getImage(image, new ImageCallBack() {
                        @Override
                        public void ImageCallBack(boolean isOk, Bitmap bitmap) {
                            if (isOk && bitmap != null) {
                                Bitmap roundedBitmap = ImageUtil.getRoundedCornerBitmap(mContext, bitmap, 12.0F);
                                remoteViews.setImageViewBitmap(R.id.medicate_image, roundedBitmap);
                                StorageBitmapUtil.saveBitmapToInternalStorage(mContext, roundedBitmap, fileName);
                            }
                        }
                    }, CARD_NAME);
                }
            }
        }
        // Sets the same fill-in intent that setListItems sets again after this returns, so a row
        // built by either caller carries its entry.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra(ACTION_LIST_POSITION, GsonUtil.GSON.toJson(item));
        remoteViews.setOnClickFillInIntent(R.id.medicate_image, fillInIntent);
        return remoteViews;
    }

    /**
     * 切换条目打卡状态
     */
    private void toggleClock(Context context, ReminderDataBean dataBean) {
        // Chooses by the entry's current state: a clocked dose is cancelled and an unclocked one
        // is clocked, for today's date and that dose time. Success triggers a tip and a full
        // widget refresh.
        if (dataBean == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String nowDate = getNowDate(calendar);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dyd", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    TipHelper.INSTANCE.click(context);
                    WidgetUtil.refreshWidget(context.getApplicationContext());
                }
            }
        };
        if (dataBean.isClock()) {
            WidgetHttpUtil.cancelClock(nowDate, dataBean.getTakeTime(), dataBean.getId(), callback, CARD_NAME);
        } else {
            WidgetHttpUtil.clock(nowDate, dataBean.getTakeTime(), dataBean.getId(), callback, CARD_NAME);
        }
    }

    private Set<Integer> getCurrentWidgetIds(Context context) {
        // Collects the ids the system currently has for this provider, and falls back to the ids
        // saved in preferences under the class name when the system reports none.
        Set<Integer> widgetIds = new HashSet<>();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        if (ids != null) {
            for (int id : ids) {
                widgetIds.add(id);
            }
        }
        if (widgetIds.isEmpty()) {
            return PreferenceUtil.getWidgetIdsByWidgetName(getClass().getSimpleName());
        }
        return widgetIds;
    }

    private String getNowDate(Calendar calendar) {
        // Builds yyyy-MM-dd with zero padding, adding 1 because Calendar months start at 0.
        // Locale.US keeps the digits ASCII, so the text matches the stored cache dates and the
        // API's day format.
        return String.format(Locale.US, "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

}
