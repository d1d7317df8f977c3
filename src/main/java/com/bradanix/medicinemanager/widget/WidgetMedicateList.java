/*
 * Drives a home-screen widget that lists today's medicine doses, lets the user mark a dose taken
 * or untaken by tapping its row, and shows a plant image once every dose is taken. Each paint
 * first shows the list cached in preferences for today, then fetches reminders and a slogan over
 * HTTP. Responses are applied only while the refresh token taken from WidgetRefreshGuard is still
 * current, so an older fetch cannot overwrite a newer one. A row tap sends its reminder as JSON
 * back to onReceive, which calls the clock or cancel endpoint; on success it rewrites the cached
 * lists of the saved widget ids and runs a strike animation through MedicateList2x2Strike, with
 * its timed steps posted to the main-thread handler. On Android 12 and later the rows are built
 * here as RemoteCollectionItems; on older releases MedicateListService supplies them and the list
 * is only told to reload.
 */
package com.bradanix.medicinemanager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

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
import com.bradanix.medicinemanager.util.CalendarUtil;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.StorageBitmapUtil;
import com.bradanix.medicinemanager.util.TimeConversionUtils;
import com.bradanix.medicinemanager.util.TipHelper;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.service.MedicateListService;
import com.bradanix.medicinemanager.widget.uitls.MedicateList2x2Strike;
import com.bradanix.medicinemanager.widget.uitls.WidgetCardNameUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetColorThemeUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetRefreshGuard;
import com.bradanix.medicinemanager.widget.uitls.WidgetUpdateHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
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

public class WidgetMedicateList extends AppWidgetProvider {
    /**
     * Key under which widget ids, cached lists and refresh tokens are stored and checked for this
     * widget, in both PreferenceUtil and WidgetRefreshGuard calls.
     */
    private static final String WIDGET_NAME = "WidgetMedicateList";
    /**
     * Passed as the last argument of every WidgetHttpUtil request made in this class.
     */
    private static final String CARD_NAME = WidgetCardNameUtil.getCardName(WidgetMedicateList.class);
    /**
     * Cache name for the plant image URL and prefix of the in-memory request key. The URL is
     * stored under index 0 and today's date, so all instances share one plant per day.
     */
    private static final String PLANT_CACHE_NAME = "WidgetMedicatePlant";
    /**
     * Process-wide set holding the one plant request key per day that is in flight. It is only
     * read or changed under its own lock, because OkHttp callbacks run off the main thread.
     */
    private static final Set<String> PLANT_REQUEST_KEYS = new HashSet<>();
    /**
     * Main-looper handler that runs the delayed strike-animation steps and the 900 ms settle
     * callbacks.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // WidgetHttpUtil gets the context before init can start any network call.
        WidgetHttpUtil.setContext(context);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_medicate_list);
            // Each id is recorded so that writeDose, which walks saved ids, and the fallback in
            // getCurrentWidgetIds can find this instance.
            PreferenceUtil.saveWidgetId(WIDGET_NAME, appWidgetId);
            init(context, remoteViews, appWidgetId);
        }
    }

    /**
     * Wires click targets and the list source into a fresh RemoteViews, so every full update calls
     * this first. The header opens the app, and the refresh and plant-back buttons broadcast their
     * actions back to this provider. The add button opens MainActivity with the widget id as
     * request code, so each instance gets its own PendingIntent.
     */
    private void buildUpdate(Context context, RemoteViews remoteViews, int appWidgetId) {
        // Removes any click on the root so that only the inner targets respond.
        remoteViews.setOnClickPendingIntent(R.id.root_view, null);
        remoteViews.setOnClickPendingIntent(R.id.topLayout, WidgetUtil.getRouterPending(context, MainActivity.class, appWidgetId));
        remoteViews.setOnClickPendingIntent(R.id.refresh_button, WidgetUtil.getOnclickPending(context, getClass(), appWidgetId, "com.dyd.action.refresh"));
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        remoteViews.setOnClickPendingIntent(R.id.add_button, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE));
        remoteViews.setOnClickPendingIntent(R.id.plant_back_button, WidgetUtil.getOnclickPending(context, getClass(), appWidgetId, "com.dyd.action.plantBack"));

        // Before Android 12 the rows come from MedicateListService. The intent is turned into its
        // own URI and set as data because extras do not make intents distinct, so without it
        // instances could share one adapter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent listIntent = new Intent(context, MedicateListService.class);
            listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(R.id.listView, listIntent);
        }
        // Each row's fill-in extra, its JSON from setListItems, is merged into this template,
        // which is why the template is mutable. The merged intent returns to onReceive with the
        // list action.
        remoteViews.setPendingIntentTemplate(R.id.listView, WidgetUpdateHelper.getMutableCollectionPending(context, getClass(), appWidgetId, "com.dyd.action.list"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        WidgetHttpUtil.setContext(context);
        String action = intent.getAction();
        // Each action is applied once per target widget id from WidgetUpdateHelper; a null action
        // skips every id.
        for (Integer appWidgetId : WidgetUpdateHelper.getTargetWidgetIds(context, getClass(), intent)) {
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_medicate_list);
            if (action == null) {
                continue;
            }
            switch (action) {
                case "com.dyd.action.initAction":
                    init(context, remoteViews, appWidgetId);
                    break;
                // Manual refresh: today's cache is painted at once so the widget is not blank
                // while waiting, then fresh data is fetched for the date string taken here.
                case "com.dyd.action.refresh": {
                    buildUpdate(context, remoteViews, appWidgetId);
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date());
                    String nowDate = getNowDate(c);
                    renderCachedList(context, remoteViews, appWidgetId);
                    WidgetUtil.updateView(appWidgetId, remoteViews);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        WidgetUtil.updateListView(appWidgetId, R.id.listView);
                    }
                    getNewData(context, appWidgetId, nowDate, remoteViews);
                }
                break;
                // Returns from the plant view to the list by repainting the cache;
                // show/hideSloganView hide the plant layout again.
                case "com.dyd.action.plantBack":
                    buildUpdate(context, remoteViews, appWidgetId);
                    renderCachedList(context, remoteViews, appWidgetId);
                    WidgetUtil.updateView(appWidgetId, remoteViews);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        WidgetUtil.updateListView(appWidgetId, R.id.listView);
                    }
                    break;
                // Row tap. The extra is the row's bean as JSON, so isClock is the state the row
                // was drawn in. A taken row calls cancelClock and an untaken one calls clock, each
                // for today's date and that row's single take time.
                case "com.dyd.action.list": {
                    String json = intent.getStringExtra("com.dyd.action.list.position");
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date());
                    String nowDate = getNowDate(c);
                    ReminderDataBean bean = GsonUtil.fromJson(json, ReminderDataBean.class);
                    if (bean.isClock()) {
                        WidgetHttpUtil.cancelClock(nowDate, bean.getTakeTime(), bean.getId(), new Callback() {
                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                Log.e("dyd", "fail");
                            }

                            @Override
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                // The dose is changed locally only when the HTTP status is 200 and
                                // the body's own code is the string "200". Any other outcome
                                // leaves the cache and the view as they were. TipHelper gives tap
                                // feedback as soon as the HTTP status is 200.
                                if (response.code() == HttpURLConnection.HTTP_OK) {
                                    TipHelper.INSTANCE.click(context);
                                    ResponseBean responseBean = GsonUtil.fromJsonObject(response.body().string(), ResponseBean.class);
                                    if ("200".equals(responseBean.getCode())) {
                                        applyDose(context, bean.getId(), bean.getTakeTime(), false);
                                    }
                                }
                                response.close();
                            }
                        }, CARD_NAME);
                    } else {
                        WidgetHttpUtil.clock(nowDate, bean.getTakeTime(), bean.getId(), new Callback() {
                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                Log.e("dyd", "fail");
                            }

                            @Override
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                // Same two checks as the cancel path; on success the dose is
                                // written as taken and the strike animation begins.
                                if (response.code() == HttpURLConnection.HTTP_OK) {
                                    TipHelper.INSTANCE.click(context);
                                    ResponseBean responseBean = GsonUtil.fromJsonObject(response.body().string(), ResponseBean.class);
                                    if ("200".equals(responseBean.getCode())) {
                                        applyDose(context, bean.getId(), bean.getTakeTime(), true);
                                    }
                                }
                                response.close();
                            }
                        }, CARD_NAME);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Full paint for one instance: listeners, today's cached rows, push, then a network refresh.
     * Used by onUpdate and the init action.
     */
    private void init(Context context, RemoteViews remoteViews, Integer appWidgetId) {
        buildUpdate(context, remoteViews, appWidgetId);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        String nowDate = getNowDate(c);
        renderCachedList(context, remoteViews, appWidgetId);
        WidgetUtil.updateView(appWidgetId, remoteViews);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            WidgetUtil.updateListView(appWidgetId, R.id.listView);
        }
        getNewData(context, appWidgetId, nowDate, remoteViews);
    }

    /**
     * Starts the reminder-list and slogan requests under one refresh token. Both callbacks change
     * the caller's RemoteViews, so each push also carries whatever the other has already set. Once
     * a newer call to next for this widget has been made, this token is stale and both callbacks
     * drop their responses.
     */
    private void getNewData(Context context, Integer appWidgetId, String nowDate, RemoteViews remoteViews) {
        final int refreshToken = WidgetRefreshGuard.next(WIDGET_NAME, appWidgetId);
        WidgetHttpUtil.HttpGetRemindList(nowDate, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("dyd", "get fail:" + e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Checked before parsing and again after it, since reading the body takes time and
                // a newer refresh may start meanwhile.
                if (!WidgetRefreshGuard.isCurrent(WIDGET_NAME, appWidgetId, refreshToken)) {
                    response.close();
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    return;
                }
                ResponseBean<List<ReminderDataBean>> responseBean =
                        GsonUtil.fromJsonArray(response.body().string(), ReminderDataBean.class);
                if (!hasListPayload(responseBean) || !WidgetRefreshGuard.isCurrent(WIDGET_NAME, appWidgetId, refreshToken)) {
                    return;
                }
                // Paused reminders, those whose getIsPause is not 0, are dropped before rows are
                // expanded.
                List<ReminderDataBean> beans = responseBean.getData().stream()
                        .filter(dataBean -> dataBean.getIsPause() == 0)
                        .collect(Collectors.toList());
                List<ReminderDataBean> displayBeans = expandAndSort(beans);
                // Cache save and every view change run only if the token is still current at that
                // moment, so a stale response never reaches the stored list.
                WidgetRefreshGuard.actIfCurrent(WIDGET_NAME, appWidgetId, refreshToken, () -> {
                    updatePendingCountText(remoteViews, displayBeans);
                    // This saved list is what renderCachedList, writeDose and the animation
                    // repaints later read back.
                    PreferenceUtil.saveWidgetListData(WIDGET_NAME, appWidgetId, displayBeans);
                    WidgetMedicineReminder.syncFromSiblings(context);
                    if (displayBeans.isEmpty()) {
                        showSloganView(remoteViews);
                    } else {
                        hideSloganView(remoteViews);
                    }
                    // Runs after show/hideSloganView so that, when every dose is taken, the plant
                    // can override the visibility they set.
                    updatePlantAfterRefresh(context, remoteViews, appWidgetId, displayBeans, refreshToken);
                    // On Android 12 and later the rows travel inside the RemoteViews; older
                    // releases push the layout and then ask the service-backed list to reload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        setListItems(context.getPackageName(), remoteViews, displayBeans);
                        WidgetUtil.updateView(appWidgetId, remoteViews);
                    } else {
                        WidgetUtil.updateView(appWidgetId, remoteViews);
                        WidgetUtil.updateListView(appWidgetId, R.id.listView);
                    }
                });
            }
        }, CARD_NAME);
        // The slogan title is set on the shared RemoteViews and pushed; it is only visible while
        // the list is empty.
        WidgetHttpUtil.getSlogan(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("dyd", e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (!WidgetRefreshGuard.isCurrent(WIDGET_NAME, appWidgetId, refreshToken)) {
                    response.close();
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    return;
                }
                ResponseBean<SloganBean> sloganBean = GsonUtil.fromJsonObject(response.body().string(), SloganBean.class);
                if (sloganBean != null && sloganBean.getData() != null) {
                    remoteViews.setTextViewText(R.id.slogan_view, sloganBean.getData().getTitle());
                }
                if (WidgetRefreshGuard.isCurrent(WIDGET_NAME, appWidgetId, refreshToken)) {
                    WidgetUtil.updateView(appWidgetId, remoteViews);
                }

            }
        }, CARD_NAME);
    }

    /**
     * Accepts a response with non-null data whose code is null, empty or "200". Missing data or
     * any other code makes getNewData ignore the response.
     */
    private boolean hasListPayload(ResponseBean<List<ReminderDataBean>> responseBean) {
        if (responseBean == null || responseBean.getData() == null) {
            return false;
        }
        String code = responseBean.getCode();
        return code == null || code.isEmpty() || "200".equals(code);
    }

    /**
     * Turns each reminder into one row per take time and orders the rows. A reminder with takeTime
     * "08:00;20:00" and dose "1;2" gives two copies: 08:00 with dose 1 and 20:00 with dose 2. If
     * dose has fewer parts than times, the extra rows keep the whole dose string. A row counts as
     * taken when any clock-list entry has exactly that time. Untaken rows come first, then taken
     * ones, each group in time order.
     */
    private List<ReminderDataBean> expandAndSort(List<ReminderDataBean> beans) {
        List<ReminderDataBean> displayBeans = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        String weekNow = CalendarUtil.getTodayText(c.get(Calendar.DAY_OF_WEEK));
        if (beans == null) {
            return displayBeans;
        }
        for (ReminderDataBean bean : beans) {
            // Null reminders, those shouldSkipReminder rejects for today, and those without take
            // times produce no rows.
            if (bean == null || shouldSkipReminder(bean, weekNow)) {
                continue;
            }
            String takeTime = bean.getTakeTime();
            if (takeTime == null || takeTime.isEmpty()) {
                continue;
            }
            String[] times = takeTime.split(";");
            String[] doses = getSafeDoseSplit(bean);
            for (int i = 0; i < times.length; i++) {
                String time = times[i];
                // Each row is a copy, so setting its dose, time and clock state leaves the source
                // bean and the other rows unchanged.
                ReminderDataBean dataBean = GsonUtil.copyReminderDataBean(bean);
                dataBean.setClock(false);
                for (ClickListBean clickListBean : getSafeClockList(bean)) {
                    if (clickListBean == null || !time.equals(clickListBean.getClockTime())) {
                        continue;
                    }
                    dataBean.setClock(true);
                }
                dataBean.setDose(doses.length > i ? doses[i] : bean.getDose());
                dataBean.setTakeTime(time);
                displayBeans.add(dataBean);
            }
        }
        // Times are compared as text, which puts zero-padded values such as "08:00" before
        // "12:30". List.sort is stable, so the two passes below keep this time order inside each
        // group.
        displayBeans.sort((o1, o2) -> String.valueOf(o1.getTakeTime()).compareTo(String.valueOf(o2.getTakeTime())));
        List<ReminderDataBean> orderedBeans = new ArrayList<>();
        for (ReminderDataBean bean : displayBeans) {
            if (!bean.isClock()) {
                orderedBeans.add(bean);
            }
        }
        for (ReminderDataBean bean : displayBeans) {
            if (bean.isClock()) {
                orderedBeans.add(bean);
            }
        }
        return orderedBeans;
    }

    /**
     * Decides whether a reminder is off today, reading remindTime as an ISO yyyy-MM-dd start date.
     * A missing or unparsable start keeps the reminder. Below Android 8, where java.time is not
     * available, only the weekday list is checked. A start date after today hides the reminder.
     * With no repeat interval, a non-empty weekday list that lacks today's weekday text hides it.
     * Otherwise, the number of days since the start decides, as traced below.
     */
    private boolean shouldSkipReminder(ReminderDataBean bean, String weekNow) {
        String repeatWeekFrequency = bean.getRepeatWeekFrequency();
        String repeatFrequency = bean.getRepeatFrequency();
        String remindTime = bean.getRemindTime();
        String executeFrequency = bean.getExecuteFrequency();
        if (remindTime == null || remindTime.isEmpty()) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return repeatWeekFrequency != null && !repeatWeekFrequency.isEmpty()
                    && !repeatWeekFrequency.contains(weekNow);
        }
        LocalDate date;
        try {
            date = LocalDate.parse(remindTime);
        } catch (Exception ignored) {
            return false;
        }
        LocalDate today = LocalDate.now();
        if (date.isAfter(today)) {
            return true;
        }
        int repeatFrequencyValue = parseIntOrZero(repeatFrequency);
        if (repeatFrequencyValue == 0) {
            return repeatWeekFrequency != null && !repeatWeekFrequency.isEmpty()
                    && !repeatWeekFrequency.contains(weekNow);
        }
        int executeFrequencyValue = parseIntOrZero(executeFrequency);
        // Counting days since the start: executeFrequency 3 with repeatFrequency 2 gives a 5-day
        // cycle in which days 0 to 2 show and days 3 and 4 are skipped, so day 6 gives 6 % 5 = 1
        // and shows. With executeFrequency 0 and repeatFrequency 2, the reminder shows every third
        // day: day 6 gives 6 % 3 = 0 and shows, while day 7 gives 1 and is skipped.
        long intervalDay = ChronoUnit.DAYS.between(date, today);
        if (executeFrequencyValue != 0) {
            return (int) (intervalDay % (repeatFrequencyValue + executeFrequencyValue)) >= executeFrequencyValue;
        }
        return intervalDay % (repeatFrequencyValue + 1) != 0;
    }

    /**
     * Null, empty or non-numeric text counts as 0, which shouldSkipReminder reads as no repeat
     * interval or no execute span.
     */
    private int parseIntOrZero(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Header is the weekday followed by the number of untaken rows; three rows with one taken show
     * a count of 2.
     */
    private void updatePendingCountText(RemoteViews remoteViews, List<ReminderDataBean> beans) {
        remoteViews.setTextViewText(R.id.week, TimeConversionUtils.getWeek(new Date()) + "·待服用: " + getPendingCount(beans) + "次");
    }

    /**
     * Null rows and taken rows are not counted; a null or empty list gives 0.
     */
    private int getPendingCount(List<ReminderDataBean> beans) {
        int count = 0;
        if (beans == null || beans.isEmpty()) {
            return count;
        }
        for (ReminderDataBean bean : beans) {
            if (bean == null || bean.isClock()) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * The last instance is gone, so every saved id under this widget name is forgotten.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        PreferenceUtil.clearWidgetId(WIDGET_NAME);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each removed id is dropped from the saved set so that writeDose stops updating it.
        for (int appWidgetId : appWidgetIds) {
            PreferenceUtil.delWidgetId(WIDGET_NAME, appWidgetId);
            Log.e("dyd", "delete widgetId " + appWidgetId + "-" + WIDGET_NAME);
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * A resize or options change also records the id, so an instance that onUpdate missed is still
     * saved.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        PreferenceUtil.saveWidgetId(WIDGET_NAME, appWidgetId);
        Log.e("dyd", "add widgetId " + appWidgetId + "-" + WIDGET_NAME);
    }


    /**
     * Paints today's cached rows with no network call: count text, slogan or list, and on Android
     * 12 and later the row items. It does not push; callers call updateView themselves.
     */
    private void renderCachedList(Context context, RemoteViews remoteViews, int appWidgetId) {
        List<ReminderDataBean> beans = loadTodayCachedList(appWidgetId);
        if (beans == null) {
            beans = new ArrayList<>();
        }
        updatePendingCountText(remoteViews, beans);
        if (beans.isEmpty()) {
            showSloganView(remoteViews);
        } else {
            hideSloganView(remoteViews);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setListItems(context.getPackageName(), remoteViews, beans);
        }
    }

    /**
     * Returns the saved list only when its saved date equals today. A list from an earlier day is
     * deleted and an empty list returned, so taken marks never carry over to a new day. Callers
     * such as writeDose change the returned list and then save it back.
     */
    private List<ReminderDataBean> loadTodayCachedList(int appWidgetId) {
        List<ReminderDataBean> beans = PreferenceUtil.loadWidgetListData(WIDGET_NAME, appWidgetId);
        if (beans != null && !beans.isEmpty()) {
            Calendar c = Calendar.getInstance();
            if (!getNowDate(c).equals(PreferenceUtil.loadWidgetListDate(WIDGET_NAME, appWidgetId))) {
                PreferenceUtil.clearWidgetListData(WIDGET_NAME, appWidgetId);
                return new ArrayList<>();
            }
            return beans;
        }
        return new ArrayList<>();
    }

    /**
     * Shows the plant only when the plant option is on and every row is taken. If any row is
     * untaken, today's cached URL is cleared, so undoing a dose hides the plant again. A cached
     * URL is shown straight away. Otherwise at most one clockPlant request per day is sent,
     * blocked both by a saved requesting flag and by the in-memory key set; both are cleared when
     * the request ends either way.
     */
    private void updatePlantAfterRefresh(Context context, RemoteViews remoteViews, int appWidgetId,
                                         List<ReminderDataBean> beans, int refreshToken) {
        if (!PreferenceUtil.isWidgetPlantEnabled(WIDGET_NAME)) {
            remoteViews.setViewVisibility(R.id.plant_layout, View.GONE);
            return;
        }
        Calendar c = Calendar.getInstance();
        String date = getNowDate(c);
        if (!isAllClocked(beans)) {
            PreferenceUtil.clearWidgetPlantUrl(PLANT_CACHE_NAME, 0, date);
            remoteViews.setViewVisibility(R.id.plant_layout, View.GONE);
            return;
        }
        String cachedUrl = PreferenceUtil.loadWidgetPlantUrl(PLANT_CACHE_NAME, 0, date);
        if (cachedUrl != null && !cachedUrl.isEmpty()) {
            showPlantByUrl(context, remoteViews, appWidgetId, date, cachedUrl, refreshToken);
            return;
        }
        // The saved flag stops a second request for the same day while one is running.
        if (PreferenceUtil.isWidgetPlantRequesting(date)) {
            return;
        }
        PreferenceUtil.saveWidgetPlantRequesting(date, true);
        final String requestKey = PLANT_CACHE_NAME + "." + date;
        // The set rejects a second request in this process that got past the flag check at the
        // same moment.
        synchronized (PLANT_REQUEST_KEYS) {
            if (!PLANT_REQUEST_KEYS.add(requestKey)) {
                return;
            }
        }
        WidgetHttpUtil.clockPlant(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                PreferenceUtil.saveWidgetPlantRequesting(date, false);
                synchronized (PLANT_REQUEST_KEYS) {
                    PLANT_REQUEST_KEYS.remove(requestKey);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                PreferenceUtil.saveWidgetPlantRequesting(date, false);
                synchronized (PLANT_REQUEST_KEYS) {
                    PLANT_REQUEST_KEYS.remove(requestKey);
                }
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    return;
                }
                String body = response.body().string();
                System.out.println("WRYCHH clockPlant " + body);
                String imageUrl = getPlantUrlFromResponse(body);
                // An empty stage URL or a stale token leaves the plant hidden; the URL is cached
                // only for a current refresh.
                if (imageUrl == null || imageUrl.isEmpty()
                        || !WidgetRefreshGuard.isCurrent(WIDGET_NAME, appWidgetId, refreshToken)) {
                    return;
                }
                PreferenceUtil.saveWidgetPlantUrl(PLANT_CACHE_NAME, 0, date, imageUrl);
                showPlantByUrl(context, remoteViews, appWidgetId, date, imageUrl, refreshToken);
                if (WidgetRefreshGuard.isCurrent(WIDGET_NAME, appWidgetId, refreshToken)) {
                    WidgetUtil.updateView(appWidgetId, remoteViews);
                    WidgetUtil.refreshWidget(context.getApplicationContext());
                }
            }
        }, CARD_NAME);
    }

    /**
     * Reads data.stage from the clockPlant body. Missing data or a parse error gives an empty
     * string, which the caller treats as no image.
     */
    private String getPlantUrlFromResponse(String body) {
        try {
            JSONObject root = new JSONObject(body);
            JSONObject data = root.optJSONObject("data");
            return data == null ? "" : data.optString("stage", "");
        } catch (Exception e) {
            Log.e("dyd", "parse clockPlant fail:" + e.toString());
            return "";
        }
    }

    /**
     * True only for a non-empty list with no null and no untaken row, so a day with no doses never
     * shows the plant.
     */
    private boolean isAllClocked(List<ReminderDataBean> beans) {
        if (beans == null || beans.isEmpty()) {
            return false;
        }
        for (ReminderDataBean bean : beans) {
            if (bean == null || !bean.isClock()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks for a bitmap saved under a name built from the date and URL hash, so each day's image
     * is downloaded once. If none is saved, Glide loads it center-cropped with rounded corners at
     * 300 by 300 on a new thread, because Glide's blocking get must not run on the main thread.
     * The bitmap is saved and pushed only if the token is still current when loading ends.
     */
    private void showPlantByUrl(Context context, RemoteViews remoteViews, int appWidgetId,
                                String date, String imageUrl, int refreshToken) {
        if (!WidgetRefreshGuard.isCurrent(WIDGET_NAME, appWidgetId, refreshToken)) {
            return;
        }
        final String imageName = getPlantImageFileName(date, imageUrl);
        Bitmap cachedBitmap = StorageBitmapUtil.loadBitmapFromInternalStorage(context, imageName);
        if (cachedBitmap != null) {
            showPlantView(remoteViews, cachedBitmap);
            return;
        }
        new Thread(() -> {
            try {
                // Corner radius in pixels is 12 dp times screen density, for example 36 px at
                // density 3.
                int radius = (int) (12 * context.getResources().getDisplayMetrics().density);
                Bitmap bitmap = Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(imageUrl)
                        .transform(new CenterCrop(), new RoundedCorners(radius))
                        .submit(300, 300)
                        .get();
                if (bitmap != null && WidgetRefreshGuard.isCurrent(WIDGET_NAME, appWidgetId, refreshToken)) {
                    StorageBitmapUtil.saveBitmapToInternalStorage(context, bitmap, imageName);
                    showPlantView(remoteViews, bitmap);
                    if (WidgetRefreshGuard.isCurrent(WIDGET_NAME, appWidgetId, refreshToken)) {
                        WidgetUtil.updateView(appWidgetId, remoteViews);
                    }
                }
            } catch (Exception e) {
                Log.e("dyd", "load plant image fail:" + e.toString());
            }
        }).start();
    }

    private String getPlantImageFileName(String date, String imageUrl) {
        // The same date and URL always map to the same file name, while a new URL or a new day
        // gives a new file.
        return (WIDGET_NAME + "_plant_v2_" + date + "_" + Math.abs(imageUrl.hashCode()) + ".png");
    }

    /**
     * The plant takes over the whole widget: header, list, add button and slogan are hidden.
     * plantBack or the next list paint restores them through show/hideSloganView.
     */
    private void showPlantView(RemoteViews remoteViews, Bitmap bitmap) {
        remoteViews.setImageViewBitmap(R.id.plant_image, bitmap);
        remoteViews.setViewVisibility(R.id.plant_layout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.topLayout, View.GONE);
        remoteViews.setViewVisibility(R.id.listView, View.GONE);
        remoteViews.setViewVisibility(R.id.add_button, View.GONE);
        remoteViews.setViewVisibility(R.id.slogan_view, View.GONE);
    }

    /**
     * Empty day: header and slogan shown, list and plant hidden.
     */
    public void showSloganView(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.plant_layout, View.GONE);
        remoteViews.setViewVisibility(R.id.topLayout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.slogan_view, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.listView, View.GONE);
    }

    /**
     * Rows present: header and list shown, slogan and plant hidden.
     */
    public void hideSloganView(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.plant_layout, View.GONE);
        remoteViews.setViewVisibility(R.id.topLayout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.slogan_view, View.GONE);
        remoteViews.setViewVisibility(R.id.listView, View.VISIBLE);
    }

    /**
     * Android 12 path: builds the row collection inside the RemoteViews. Each row's fill-in intent
     * carries its bean as JSON under the key onReceive reads for the list action. The stable id
     * from MedicateList2x2Strike.itemId lets rows be matched across updates, and one view type is
     * declared because every row uses the same layout.
     */
    public void setListItems(String packageName, RemoteViews remoteViews, List<ReminderDataBean> beans) {
        if (beans == null) {
            beans = new ArrayList<>();
        }
        RemoteViews.RemoteCollectionItems.Builder builder = new RemoteViews.RemoteCollectionItems.Builder()
                .setHasStableIds(true);
        for (int j = 0; j < beans.size(); j++) {
            ReminderDataBean dataBean = beans.get(j);
            RemoteViews remoteViewsItem = getRemoteViews(packageName, dataBean);
            Intent fillIntent = new Intent();
            fillIntent.putExtra("com.dyd.action.list.position", GsonUtil.GSON.toJson(dataBean));
            remoteViewsItem.setOnClickFillInIntent(R.id.root_view, fillIntent);
            builder.addItem(MedicateList2x2Strike.itemId(dataBean), remoteViewsItem);
        }
        builder.setViewTypeCount(1);
        remoteViews.setRemoteAdapter(R.id.listView, builder.build());
    }

    /**
     * Theme colors are applied first and the strike state second, so the strike styling is applied
     * after the theme.
     */
    private RemoteViews getRemoteViews(String packageName, ReminderDataBean bean) {
        RemoteViews remoteViewsItem = new RemoteViews(packageName, R.layout.widget_2x2_list_view_item);
        WidgetColorThemeUtil.applyThemeToListItem(remoteViewsItem, WIDGET_NAME);
        MedicateList2x2Strike.apply(remoteViewsItem, bean);
        return remoteViewsItem;
    }

    private List<ClickListBean> getSafeClockList(ReminderDataBean bean) {
        List<ClickListBean> clockListBeans = bean.getClockList();
        // A null clock list becomes an empty list, so every row of that reminder stays untaken.
        return clockListBeans == null ? new ArrayList<>() : clockListBeans;
    }

    /**
     * A dose of "1;2" splits into two parts. A null dose gives none, so every row falls back to
     * getDose, which is null there too.
     */
    private String[] getSafeDoseSplit(ReminderDataBean bean) {
        String dose = bean.getDose();
        return dose == null ? new String[0] : dose.split(";");
    }

    /**
     * Ids the system currently has for this provider. If it reports none, the ids saved in
     * preferences are used instead.
     */
    private Set<Integer> getCurrentWidgetIds(Context context) {
        Set<Integer> widgetIds = new HashSet<>();
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                widgetIds.add(appWidgetId);
            }
        }
        if (widgetIds.isEmpty()) {
            return PreferenceUtil.getWidgetIdsByWidgetName(WIDGET_NAME);
        }
        return widgetIds;
    }

    private String getNowDate(Calendar c) {
        // Formats as yyyy-MM-dd, for example 2024-03-07. Calendar months start at 0, hence the +1.
        // This same string keys the caches and is compared with the saved list date. Locale.US
        // keeps the digits ASCII.
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Marks one dose locally, keyed by reminder id and take time, for example "12:08:00" for id 12
     * at 08:00. For taken, the cache is written at once, the strike moves through four steps at
     * 70, 150, 230 and 320 ms, and it settles at 900 ms. For untaken, a dose still animating has
     * its pulse cleared and is written back at once; otherwise a hold starts and settles after 900
     * ms. Other widgets are refreshed at once, while this one repaints through the timed
     * callbacks.
     */
    private void applyDose(Context context, int reminderId, String takeTime, boolean taken) {
        String key = takeTime == null ? "" : takeTime;
        if (taken) {
            // 服用：立即写入缓存，随后按延时逐步推进划线动画，900ms 后落定
            int pulse = MedicateList2x2Strike.beginPulse(reminderId + ":" + key);
            writeDose(context, reminderId, key, true, false);
            // Delayed callbacks keep the application context, which stays usable after this
            // receiver call returns.
            Context appCtx = context.getApplicationContext();
            scheduleStrike(appCtx, pulse, 1, 70);
            scheduleStrike(appCtx, pulse, 2, 150);
            scheduleStrike(appCtx, pulse, 3, 230);
            scheduleStrike(appCtx, pulse, 4, 320);
            MAIN.postDelayed(() -> settleStrike(appCtx, pulse), 900);
            WidgetUtil.refreshWidgetExcept(appCtx, WidgetMedicateList.class);
            return;
        }
        Context appCtx = context.getApplicationContext();
        String dosePulseKey = reminderId + ":" + key;
        if (MedicateList2x2Strike.isPulsing(dosePulseKey)) {
            // 划线动画进行中撤销：清除动画后直接写回未服用
            MedicateList2x2Strike.clearPulse();
            writeDose(context, reminderId, key, false, false);
        } else {
            int hold = MedicateList2x2Strike.beginHold();
            writeDose(context, reminderId, key, false, false);
            MAIN.postDelayed(() -> settleHold(appCtx, hold), 900);
        }
        WidgetUtil.refreshWidgetExcept(appCtx, WidgetMedicateList.class);
    }

    // 延时推进划线动画的某一步；动画已失效时不再渲染
    private void scheduleStrike(Context context, int pulse, int step, long delayMs) {
        MAIN.postDelayed(() -> {
            if (!MedicateList2x2Strike.advancePulse(pulse, step)) {
                return;
            }
            renderCachedWidgets(context, false);
        }, delayMs);
    }

    /**
     * endPulse returning false means a newer pulse or a clear replaced this one, so nothing is
     * drawn. Otherwise the rows are sorted, saved and repainted, and a refresh broadcast fetches
     * the server state again.
     */
    private void settleStrike(Context context, int pulse) {
        if (!MedicateList2x2Strike.endPulse(pulse)) {
            return;
        }
        renderCachedWidgets(context, true);
        refreshSelf(context);
    }

    /**
     * Settles an undo the same way: nothing happens if a newer hold has replaced this one;
     * otherwise it sorts, saves, repaints and then fetches the server state again.
     */
    private void settleHold(Context context, int hold) {
        if (!MedicateList2x2Strike.endHold(hold)) {
            return;
        }
        renderCachedWidgets(context, true);
        refreshSelf(context);
    }

    // 向自身发送刷新广播
    private void refreshSelf(Context context) {
        // Explicit broadcast to this class within this package; onReceive handles it as a manual
        // refresh, repainting from cache and then fetching again.
        Intent intent = new Intent(context, WidgetMedicateList.class);
        intent.setAction("com.dyd.action.refresh");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Sets the clock state of the cached row that matches the reminder id and take time, in every
     * saved instance of this widget, and reports each match to WidgetMedicineReminder. Instances
     * with no match are left alone unless sort is true. Each instance is saved and repainted
     * inside WidgetRefreshGuard.bumpAndRun, under the same name and id whose tokens getNewData
     * checks.
     */
    private void writeDose(Context context, int reminderId, String key, boolean taken, boolean sort) {
        Set<Integer> widgetIds = PreferenceUtil.getWidgetIdsByWidgetName(WIDGET_NAME);
        if (widgetIds == null) {
            return;
        }
        for (Integer id : widgetIds) {
            if (id == null) {
                continue;
            }
            List<ReminderDataBean> beans = loadTodayCachedList(id);
            boolean matched = false;
            for (ReminderDataBean bean : beans) {
                // After expandAndSort each row holds a single take time, so id plus time picks out
                // exactly one dose.
                if (bean.getId() == reminderId && key.equals(bean.getTakeTime())) {
                    bean.setClock(taken);
                    WidgetMedicineReminder.syncDose(context, reminderId, bean.getMedicineName(), key, taken);
                    matched = true;
                }
            }
            if (!matched && !sort) {
                continue;
            }
            if (sort) {
                MedicateList2x2Strike.sortSettled(beans);
            }
            WidgetRefreshGuard.bumpAndRun(WIDGET_NAME, id, () -> {
                PreferenceUtil.saveWidgetListData(WIDGET_NAME, id, beans);
                renderWidget(context, id, beans);
            });
        }
    }

    // 用缓存数据重绘所有实例；sort 为 true 时先排序并保存
    private void renderCachedWidgets(Context context, boolean sort) {
        // Repaints use the ids the system reports, with saved ids as a fallback, while writeDose
        // walks only the saved ids.
        Set<Integer> widgetIds = getCurrentWidgetIds(context);
        if (widgetIds == null) {
            return;
        }
        for (Integer id : widgetIds) {
            if (id == null) {
                continue;
            }
            // With sort true the settled order is also saved, so later paints from the cache keep
            // it.
            List<ReminderDataBean> beans = loadTodayCachedList(id);
            if (sort) {
                MedicateList2x2Strike.sortSettled(beans);
                PreferenceUtil.saveWidgetListData(WIDGET_NAME, id, beans);
            }
            renderWidget(context, id, beans);
        }
    }

    /**
     * Full repaint of one instance from the given rows: the same steps as init without the network
     * refresh. It pushes the layout and, before Android 12, asks the list to reload.
     */
    private void renderWidget(Context context, int appWidgetId, List<ReminderDataBean> beans) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_medicate_list);
        buildUpdate(context, remoteViews, appWidgetId);
        if (beans == null) {
            beans = new ArrayList<>();
        }
        updatePendingCountText(remoteViews, beans);
        if (beans.isEmpty()) {
            showSloganView(remoteViews);
        } else {
            hideSloganView(remoteViews);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setListItems(context.getPackageName(), remoteViews, beans);
        }
        WidgetUtil.updateView(appWidgetId, remoteViews);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            WidgetUtil.updateListView(appWidgetId, R.id.listView);
        }
    }

}
