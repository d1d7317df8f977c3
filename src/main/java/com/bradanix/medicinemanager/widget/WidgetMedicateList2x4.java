/*
 * Shows today's medication reminders in a home-screen widget as a list with one row per dose time,
 * and lets the user mark or unmark each dose from the list. Update and refresh broadcasts first
 * draw the list cached for that widget id, then fetch reminders over HTTP. Paused items are
 * dropped, each reminder is expanded into its times for today, and the result is cached and drawn
 * again; a WidgetRefreshGuard token discards responses that a newer request has overtaken. Clock
 * and cancel taps send a request and are de-duplicated through the shared PENDING_DOSES set. On
 * success they patch the cached list of every saved widget id and run a short timed animation
 * through MedicateList2x4Binder on the main-thread handler.
 */
package com.bradanix.medicinemanager.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.ClickListBean;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.bean.ResponseBean;
import com.bradanix.medicinemanager.http.WidgetHttpUtil;
import com.bradanix.medicinemanager.util.CalendarUtil;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.TipHelper;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.uitls.MedicateList2x4Binder;
import com.bradanix.medicinemanager.widget.uitls.WidgetCardNameUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetList2x4StatusRefresh;
import com.bradanix.medicinemanager.widget.uitls.WidgetRefreshGuard;
import com.bradanix.medicinemanager.widget.uitls.WidgetUpdateHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WidgetMedicateList2x4 extends AppWidgetProvider {
    /**
     * Key prefix for the saved widget ids, cached lists and cache dates in PreferenceUtil, and the
     * name passed to WidgetRefreshGuard.
     */
    private static final String WIDGET_NAME = "WidgetMedicateList2x4";
    private static final String CARD_NAME = WidgetCardNameUtil.getCardName(WidgetMedicateList2x4.class);
    /**
     * Static because the framework creates a new receiver instance for each broadcast, yet pending
     * taps must be remembered between them. It is synchronized because the receiver adds keys and
     * the HTTP callbacks remove them.
     */
    private static final Set<String> PENDING_DOSES = Collections.synchronizedSet(new HashSet<>());
    /**
     * Delays posted here are measured from when updateCachedDose runs; the animation steps and
     * settle callbacks run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The HTTP helper gets the context before any request below is made.
        WidgetHttpUtil.setContext(context);

        for (int appWidgetId : appWidgetIds) {
            // Each id is saved under WIDGET_NAME so that updateCachedDose can later patch every
            // instance.
            PreferenceUtil.saveWidgetId(WIDGET_NAME, appWidgetId);
            init(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        WidgetHttpUtil.setContext(context);

        String action = intent.getAction();
        // Missing int extras default to 0, which canOperate rejects, so a malformed clock intent
        // does nothing.
        if ("com.dyd.action.clock".equals(action)) {
            clockItem(context,
                    intent.getIntExtra("appWidgetId", 0),
                    intent.getIntExtra("remind_id", 0),
                    intent.getStringExtra("take_time"));
            return;
        }
        if ("com.dyd.action.list".equals(action)) {
            handleListClick(context, intent);
            return;
        }
        if ("com.dyd.action.rebind2x4".equals(action)) {
            rebindFromCache(context);
            return;
        }

        // Standard update broadcasts were already routed to onUpdate by super.onReceive; here only
        // the init and refresh actions reinitialise the ids that WidgetUpdateHelper resolves.
        for (Integer widgetId : WidgetUpdateHelper.getTargetWidgetIds(context, getClass(), intent)) {
            if ("com.dyd.action.initAction".equals(action) || "com.dyd.action.refresh".equals(action)) {
                init(context, widgetId);
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs once the last instance is removed, so all saved ids are dropped and the periodic
        // status refresh is stopped.
        PreferenceUtil.clearWidgetId(WIDGET_NAME);
        WidgetList2x4StatusRefresh.cancel(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            PreferenceUtil.delWidgetId(WIDGET_NAME, appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        PreferenceUtil.saveWidgetId(WIDGET_NAME, appWidgetId);
        // A resize only redraws from cache; no request is made.
        render(context, appWidgetId, loadTodayCachedList(appWidgetId));
    }

    /**
     * The cached list is drawn first so the widget shows something at once, and the asynchronous
     * fetch replaces it later.
     */
    private void init(Context context, int widgetId) {
        render(context, widgetId, loadTodayCachedList(widgetId));
        getNewData(context, widgetId, today());
    }

    private void render(Context context, int widgetId, List<ReminderDataBean> list) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_medicate_list_2x4);
        MedicateList2x4Binder.bind(context, views, widgetId, list);
        WidgetUtil.updateView(widgetId, views);
        // Below Android 12 the collection is also marked as changed, so its rows are reloaded
        // after the view update.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.medicate_list);
        }
        // 每次重绘后保持列表状态的定时刷新
        WidgetList2x4StatusRefresh.schedule(context);
    }

    // 从缓存重绘存活的 2x4，缓存日期不是今天时重新拉取列表。
    private void rebindFromCache(Context context) {
        Set<Integer> widgetIds = WidgetUpdateHelper.getCurrentWidgetIds(context, getClass());
        if (widgetIds == null || widgetIds.isEmpty()) {
            // 没有存活的 widgetId，取消状态刷新。
            WidgetList2x4StatusRefresh.cancel(context);
            return;
        }

        for (Integer widgetId : widgetIds) {
            if (widgetId == null) {
                continue;
            }

            // A list cached today is redrawn as is. Otherwise init draws an empty list, because
            // loadTodayCachedList clears the stale cache, and then fetches today's list.
            if (today().equals(PreferenceUtil.loadWidgetListDate(WIDGET_NAME, widgetId))) {
                render(context, widgetId, loadTodayCachedList(widgetId));
            } else {
                init(context, widgetId);
            }
        }
    }

    /**
     * Dispatches on the list_click extra: clock and cancel go to the dose handlers, and detail
     * opens MainActivity on the reminder's page. Any other value, or detail with reminder id 0,
     * does nothing.
     */
    private void handleListClick(Context context, Intent intent) {
        String listClick = intent.getStringExtra("list_click");
        int widgetId = intent.getIntExtra("appWidgetId", 0);
        int remindId = intent.getIntExtra("remind_id", 0);
        String takeTime = intent.getStringExtra("take_time");

        if ("clock".equals(listClick)) {
            clockItem(context, widgetId, remindId, takeTime);
        } else if ("cancel".equals(listClick)) {
            cancelItem(context, widgetId, remindId, takeTime);
        } else if ("detail".equals(listClick) && remindId != 0) {
            Intent detailIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP with
            // SINGLE_TOP reuses a running MainActivity instead of stacking another.
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            detailIntent.putExtra("widgetPage", "/remindDetails?id=" + remindId);
            context.startActivity(detailIntent);
        }
    }

    private void getNewData(Context context, int widgetId, String currentDate) {
        // Taking a new token makes any earlier in-flight fetch for this widget stale, so only the
        // latest response can be drawn.
        int token = WidgetRefreshGuard.next(WIDGET_NAME, widgetId);
        WidgetHttpUtil.HttpGetRemindList(currentDate, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the widget keeps the cached rendering that init already drew.
                Log.e("dyd", "get fail:" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stale, unsuccessful or bodiless responses are closed unread.
                if (!WidgetRefreshGuard.isCurrent(WIDGET_NAME, widgetId, token) || !response.isSuccessful() || response.body() == null) {
                    response.close();
                    return;
                }

                ResponseBean<List<ReminderDataBean>> responseBean = GsonUtil.fromJsonArray(response.body().string(), ReminderDataBean.class);
                // The guard is checked again because a newer fetch may have started while the body
                // was read and parsed.
                if (!hasListPayload(responseBean) || !WidgetRefreshGuard.isCurrent(WIDGET_NAME, widgetId, token)) {
                    return;
                }

                // Null entries and paused reminders (isPause not 0) are removed before expansion.
                List<ReminderDataBean> list = responseBean.getData().stream()
                        .filter(it -> it != null && it.getIsPause() == 0)
                        .collect(Collectors.toList());
                List<ReminderDataBean> displayList = expandToday(list);

                // Caching, drawing and the medicine-box sync are handed to the guard with this
                // same token, matching the two checks above.
                WidgetRefreshGuard.actIfCurrent(WIDGET_NAME, widgetId, token, () -> {
                    PreferenceUtil.saveWidgetListData(WIDGET_NAME, widgetId, displayList);
                    render(context, widgetId, displayList);
                    // 同步药箱组件
                    WidgetMedicineReminder.syncFromSiblings(context);
                });
            }
        }, CARD_NAME);
    }

    /**
     * Accepts a parsed body with non-null data whose code is null, empty or "200"; a code of "500"
     * fails even when data is present.
     */
    private boolean hasListPayload(ResponseBean<List<ReminderDataBean>> responseBean) {
        return responseBean != null
                && responseBean.getData() != null
                && (responseBean.getCode() == null || responseBean.getCode().isEmpty() || "200".equals(responseBean.getCode()));
    }

    /**
     * Does nothing if an extra is missing or the same dose already has a request in flight.
     */
    private void clockItem(Context context, int widgetId, int remindId, String takeTime) {
        if (!canOperate(widgetId, remindId, takeTime)) {
            return;
        }

        String doseKey = doseKey(widgetId, remindId, takeTime);
        // add returns false when this widget, reminder and time key is already pending, so a
        // double tap sends only one request.
        if (!PENDING_DOSES.add(doseKey)) {
            return;
        }

        WidgetHttpUtil.clock(today(), takeTime, remindId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The key is released on failure and on every response, so the dose can be tapped
                // again.
                PENDING_DOSES.remove(doseKey);
                Log.e("dyd", "clock fail:" + e);
                ToastUtils.showShort("\u6253\u5361\u5931\u8d25");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PENDING_DOSES.remove(doseKey);
                // True only after the cache and views were updated; every other outcome shows the
                // failure toast.
                if (applyDoseResult(context, response, widgetId, remindId, takeTime, true)) {
                    return;
                }
                ToastUtils.showShort("\u6253\u5361\u5931\u8d25");
            }
        }, CARD_NAME);
    }

    /**
     * Mirrors clockItem but calls cancelClock and passes clocked as false.
     */
    private void cancelItem(Context context, int widgetId, int remindId, String takeTime) {
        if (!canOperate(widgetId, remindId, takeTime)) {
            return;
        }

        String doseKey = doseKey(widgetId, remindId, takeTime);
        if (!PENDING_DOSES.add(doseKey)) {
            return;
        }

        WidgetHttpUtil.cancelClock(today(), takeTime, remindId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PENDING_DOSES.remove(doseKey);
                Log.e("dyd", "cancel fail:" + e);
                ToastUtils.showShort("\u53d6\u6d88\u5931\u8d25");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PENDING_DOSES.remove(doseKey);
                if (applyDoseResult(context, response, widgetId, remindId, takeTime, false)) {
                    return;
                }
                ToastUtils.showShort("\u53d6\u6d88\u5931\u8d25");
            }
        }, CARD_NAME);
    }

    /**
     * Needs HTTP 200 and a body whose code parses to 200. A code of "0" returns false, and a
     * non-numeric code throws NumberFormatException, which the catch turns into false.
     */
    private boolean applyDoseResult(Context context, Response response, int widgetId, int remindId, String takeTime, boolean clocked) throws IOException {
        if (!response.isSuccessful() || response.body() == null || response.code() != HttpURLConnection.HTTP_OK) {
            response.close();
            return false;
        }

        try {
            ResponseBean responseBean = GsonUtil.fromJsonObject(response.body().string(), ResponseBean.class);
            if (responseBean == null || responseBean.getCode() == null || Integer.parseInt(responseBean.getCode()) != 200) {
                return false;
            }

            // On success the cache is patched, feedback plays, and all other widget types are
            // refreshed; this class is excluded because updateCachedDose redraws its instances.
            updateCachedDose(context, remindId, takeTime, clocked);
            if (clocked) {
                TipHelper.INSTANCE.click(context);
            } else {
                TipHelper.INSTANCE.checkInPulse(context, 20L);
            }
            // 刷新其他组件
            WidgetUtil.refreshWidgetExcept(context.getApplicationContext(), WidgetMedicateList2x4.class);
            return true;
        } catch (Exception e) {
            Log.e("dyd", "dose parse:" + e);
            return false;
        }
    }

    /**
     * Zero is the getIntExtra default, so a zero id means the extra was absent.
     */
    private boolean canOperate(int widgetId, int remindId, String takeTime) {
        return widgetId != 0
                && remindId != 0
                && takeTime != null
                && !takeTime.isEmpty();
    }

    /**
     * Widget 12, reminder 7 and time "08:00" give "12:7:08:00"; the same dose on another widget
     * instance gets a different key.
     */
    private String doseKey(int widgetId, int remindId, String takeTime) {
        return widgetId + ":" + remindId + ":" + takeTime;
    }

    private void updateCachedDose(Context context, int remindId, String takeTime, boolean clocked) {
        if (clocked) {
            // The beginPulse token identifies this animation. The four strikes at 70, 150, 230 and
            // 320 ms and the settle at 900 ms all carry it.
            int token = MedicateList2x4Binder.beginPulse(remindId + ":" + takeTime);
            // 对勾分四步绘制，900ms 后收尾。
            Context appContext = context.getApplicationContext();
            scheduleStrike(appContext, token, 1, 70L);
            scheduleStrike(appContext, token, 2, 150L);
            scheduleStrike(appContext, token, 3, 230L);
            scheduleStrike(appContext, token, 4, 320L);
            MAIN.postDelayed(() -> settlePulse(appContext, token), 900L);
        } else {
            String dose = remindId + ":" + takeTime;
            // The dose key here omits the widget id, unlike doseKey, because one animation state
            // is shared by all instances.
            if (MedicateList2x4Binder.isPulsing(dose)) {
                // 对勾动画进行中则直接清除。
                MedicateList2x4Binder.clearPulse();
            } else {
                int token = MedicateList2x4Binder.beginHold(dose);
                Context appContext = context.getApplicationContext();
                // 保持 900ms 后结束。
                MAIN.postDelayed(() -> settleHold(appContext, token), 900L);
            }
        }

        // The tapped widget id is not used; every saved instance gets the patch, since all of them
        // list the same doses.
        Set<Integer> updatedWidgetIds = PreferenceUtil.getWidgetIdsByWidgetName(WIDGET_NAME);
        if (updatedWidgetIds == null || updatedWidgetIds.isEmpty()) {
            return;
        }

        for (Integer widgetId : updatedWidgetIds) {
            if (widgetId == null) {
                continue;
            }
            updateCachedDose(context, widgetId, remindId, takeTime, clocked);
        }
    }

    // 对勾分步推进：token 失效时停止后续步骤。
    private void scheduleStrike(Context context, int token, int step, long delayMs) {
        MAIN.postDelayed(() -> {
            // Every step that is allowed redraws all live instances from cache, so the binder
            // draws the current stage.
            if (!MedicateList2x4Binder.advancePulse(token, step)) {
                return;
            }
            renderVisible(context);
        }, delayMs);
    }

    /**
     * Runs 900 ms after the clock, well after the last strike at 320 ms, and redraws only if
     * endPulse accepts the token.
     */
    private void settlePulse(Context context, int token) {
        if (!MedicateList2x4Binder.endPulse(token)) {
            return;
        }
        renderVisible(context);
    }

    /**
     * Ends the 900 ms hold started for a cancel and redraws only if endHold accepts the token.
     */
    private void settleHold(Context context, int token) {
        if (!MedicateList2x4Binder.endHold(token)) {
            return;
        }
        renderVisible(context);
    }

    /**
     * Uses the ids that WidgetUpdateHelper reports as current rather than the saved preference
     * ids, and redraws each from cache; a null set does nothing.
     */
    private void renderVisible(Context context) {
        Set<Integer> widgetIds = WidgetUpdateHelper.getCurrentWidgetIds(context, getClass());
        if (widgetIds == null) {
            return;
        }
        for (Integer widgetId : widgetIds) {
            if (widgetId == null) {
                continue;
            }
            render(context, widgetId, loadTodayCachedList(widgetId));
        }
    }

    private void updateCachedDose(Context context, int widgetId, int remindId, String takeTime, boolean clocked) {
        List<ReminderDataBean> list = loadTodayCachedList(widgetId);
        Calendar now = Calendar.getInstance();
        // Local time as year-month-day hour:minute:second; one is added to the month because
        // Calendar months start at 0.
        String createTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND));

        for (ReminderDataBean itemBean : list) {
            // Only the first row that matches both the id and the take time is changed, and the
            // method returns after it; if no row matches, nothing is saved or drawn.
            if (itemBean.getId() != remindId || !takeTime.equals(itemBean.getTakeTime())) {
                continue;
            }

            itemBean.setClock(clocked);
            // 同步到药箱组件
            WidgetMedicineReminder.syncDose(context, remindId, itemBean.getMedicineName(), takeTime, clocked);
            List<ClickListBean> cList = itemBean.getClockList();
            // A null clock list is replaced by an attached empty list so the record added below is
            // kept in the bean.
            if (cList == null) {
                cList = new ArrayList<>();
                itemBean.setClockList(cList);
            }

            if (clocked) {
                ClickListBean targetClick = null;
                for (ClickListBean click : cList) {
                    if (click != null && takeTime.equals(click.getClockTime())) {
                        targetClick = click;
                        break;
                    }
                }
                // An existing record for this time is reused, so repeated clocks do not pile up
                // duplicates; its missing create time or date is filled in.
                if (targetClick == null) {
                    targetClick = new ClickListBean();
                    targetClick.setClockTime(takeTime);
                    targetClick.setClockDate(today());
                    cList.add(targetClick);
                }
                if (targetClick.getCreateTime() == null || targetClick.getCreateTime().isEmpty()) {
                    targetClick.setCreateTime(createTime);
                }
                if (targetClick.getClockDate() == null || targetClick.getClockDate().isEmpty()) {
                    targetClick.setClockDate(today());
                }
            } else {
                // The loop walks backwards so that removing by index does not skip the next
                // element; every record with this time is removed.
                for (int i = cList.size() - 1; i >= 0; i--) {
                    ClickListBean click = cList.get(i);
                    if (click != null && takeTime.equals(click.getClockTime())) {
                        cList.remove(i);
                    }
                }
            }
            // Saving and drawing go through WidgetRefreshGuard for this widget id, the same guard
            // that getNewData's tokens are checked against.
            WidgetRefreshGuard.bumpAndRun(WIDGET_NAME, widgetId, () -> {
                PreferenceUtil.saveWidgetListData(WIDGET_NAME, widgetId, list);
                render(context, widgetId, list);
            });
            return;
        }
    }

    /**
     * Returns an empty mutable list when nothing is cached or the cache date is not today; a stale
     * cache is also cleared, so a later fetch starts from nothing.
     */
    private List<ReminderDataBean> loadTodayCachedList(int widgetId) {
        List<ReminderDataBean> list = PreferenceUtil.loadWidgetListData(WIDGET_NAME, widgetId);
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        if (!today().equals(PreferenceUtil.loadWidgetListDate(WIDGET_NAME, widgetId))) {
            PreferenceUtil.clearWidgetListData(WIDGET_NAME, widgetId);
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Turns each shown reminder into one row per semicolon-separated take time and pairs doses by
     * position. With times "08:00;12:00;20:00" and dose "1;2", the rows get doses "1", "2" and
     * then the whole string "1;2", because the third index has no dose part.
     */
    private List<ReminderDataBean> expandToday(List<ReminderDataBean> list) {
        List<ReminderDataBean> result = new ArrayList<>();
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String todayText = CalendarUtil.getTodayText(dayOfWeek);

        for (ReminderDataBean itemBean : list) {
            if (itemBean == null || shouldSkipReminder(itemBean, todayText)) {
                continue;
            }
            String takeTime = itemBean.getTakeTime();
            if (takeTime == null || takeTime.isEmpty()) {
                continue;
            }

            // split drops trailing empty strings, and empty parts in the middle are skipped below.
            String[] takeTimes = takeTime.split(";");
            String[] doses = itemBean.getDose() == null ? new String[0] : itemBean.getDose().split(";");
            List<ClickListBean> clockList = itemBean.getClockList() == null ? new ArrayList<>() : itemBean.getClockList();

            for (int i = 0; i < takeTimes.length; i++) {
                String time = takeTimes[i];
                if (time == null || time.isEmpty()) {
                    continue;
                }

                // Each time gets its own copy, so setting the time, dose and clock flag changes
                // neither the source bean nor the other rows.
                ReminderDataBean copy = GsonUtil.copyReminderDataBean(itemBean);
                copy.setTakeTime(time);
                copy.setDose(doses.length > i ? doses[i] : itemBean.getDose());
                copy.setClock(false);

                // A row counts as clocked when any clock record has the same time, whatever that
                // record's date.
                for (ClickListBean clickListBean : clockList) {
                    if (clickListBean != null && time.equals(clickListBean.getClockTime())) {
                        copy.setClock(true);
                        break;
                    }
                }

                result.add(copy);
            }
        }

        return result;
    }

    /**
     * Returns true to hide a reminder today. A missing or unparsable start date shows it, and a
     * future start date hides it. Below Android O, which lacks java.time, only the weekday filter
     * applies.
     */
    private boolean shouldSkipReminder(ReminderDataBean itemBean, String todayText) {
        String weekFrequency = itemBean.getRepeatWeekFrequency();
        String repeatFrequency = itemBean.getRepeatFrequency();
        String remindTime = itemBean.getRemindTime();
        String executeFrequency = itemBean.getExecuteFrequency();

        if (remindTime == null || remindTime.isEmpty()) {
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return weekFrequency != null && !weekFrequency.isEmpty() && !weekFrequency.contains(todayText);
        }

        LocalDate remindDate;
        try {
            // LocalDate.parse expects yyyy-MM-dd; a value that also holds a time throws, and the
            // reminder is then shown.
            remindDate = LocalDate.parse(remindTime);
        } catch (Exception e) {
            return false;
        }

        LocalDate now = LocalDate.now();
        if (remindDate.isAfter(now)) {
            return true;
        }

        int repeat = parseIntOrZero(repeatFrequency);
        if (repeat == 0) {
            // With no repeat interval the weekday list decides: an empty list shows the reminder
            // every day, otherwise it is shown only when the list contains todayText.
            return weekFrequency != null && !weekFrequency.isEmpty() && !weekFrequency.contains(todayText);
        }

        int execute = parseIntOrZero(executeFrequency);
        long daysBetween = ChronoUnit.DAYS.between(remindDate, now);
        if (execute != 0) {
            // A cycle of execute days on, then repeat days off. With repeat 2 and execute 3 the
            // cycle is 5 days, so days 0–2 show and days 3–4 hide; day 7 gives 7 % 5 = 2, which
            // shows.
            return (int) (daysBetween % (repeat + execute)) >= execute;
        }
        // Shown once every repeat + 1 days: repeat 2 shows on days 0, 3 and 6 after the start
        // date.
        return daysBetween % (repeat + 1) != 0;
    }

    /**
     * Null, empty and non-numeric values all become 0, which the callers treat as no interval.
     */
    private int parseIntOrZero(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Local date as yyyy-MM-dd, the form used for cache dates, clock records and request dates.
     */
    private String today() {
        Calendar now = Calendar.getInstance();
        return String.format(Locale.US, "%04d-%02d-%02d",
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
    }
}
