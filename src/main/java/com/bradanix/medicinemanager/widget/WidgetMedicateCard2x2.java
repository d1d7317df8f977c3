/*
 * Runs a 2x2 home-screen card that lists today's medicine doses and lets the user check a dose in
 * or undo it with a tap. init draws the per-widget cached list at once, then fetches reminders
 * from the server. The fetched list drops paused items, is split by expandToday into one entry per
 * take time, and is saved and drawn only while its refresh token is still current. Clock and
 * cancel taps are deduplicated through PENDING_DOSES, call the server, and on code 200 update the
 * cached dose in place, drive the Binder's pulse or hold through delayed renders on MAIN, and
 * refresh the other widgets.
 */
package com.bradanix.medicinemanager.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.ToastUtils;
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
import com.bradanix.medicinemanager.widget.uitls.MedicateCard2x2Binder;
import com.bradanix.medicinemanager.widget.uitls.MedicateCard2x2StatusRefresh;
import com.bradanix.medicinemanager.widget.uitls.WidgetCardNameUtil;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 用药桌面卡片（2x2）
 *
 * 设计要点：
 *  - 点击右侧打卡图标 → 打卡 / 取消打卡
 *  - 打卡成功 → 图标位打勾并推进 4 帧动画，播完后稳定保持
 *
 * 打卡/取消接口成功后就地更新本地缓存，并同步到 WidgetMedicineReminder 的同类卡片。
 */
public class WidgetMedicateCard2x2 extends AppWidgetProvider {
    /**
     * Every preference read and write and every WidgetRefreshGuard token here is keyed by this
     * string, so saves and loads only meet when they use the same value.
     */
    private static final String WIDGET_NAME = "WidgetMedicateCard2x2";
    /**
     * Passed as the last argument of each WidgetHttpUtil request made by this card.
     */
    private static final String CARD_NAME = WidgetCardNameUtil.getCardName(WidgetMedicateCard2x2.class);
    /**
     * Animation frames and end-of-hold renders are posted here, so they run on the main looper in
     * order of their delays.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Touched from both broadcast and network callback threads, hence the synchronized set.
     */
    private static final Set<String> PENDING_DOSES = Collections.synchronizedSet(new HashSet<>());

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The HTTP helper receives the context before any request below can start.
        WidgetHttpUtil.setContext(context);
        if (appWidgetIds != null) {
            for (int id : appWidgetIds) {
                PreferenceUtil.saveWidgetId(WIDGET_NAME, id);
                init(context, id);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        WidgetHttpUtil.setContext(context);
        // Broadcasts without an action carry nothing to dispatch.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.dyd.action.clock".equals(action)) {
            // Missing extras become INVALID_APPWIDGET_ID, 0 or null, and clockItem then ignores
            // the tap.
            clockItem(context,
                    intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID),
                    intent.getIntExtra("remind_id", 0),
                    intent.getStringExtra("take_time"));
            return;
        }
        // List-row taps carry the wanted operation in the card2x2_click extra.
        if ("com.dyd.action.list".equals(action)) {
            handleListClick(context, intent);
            return;
        }
        if ("com.dyd.action.rebindCard2x2".equals(action)) {
            rebindFromCache(context);
            return;
        }

        // Other actions only re-init when they are initAction or refresh; anything else leaves the
        // cards as they are.
        Set<Integer> ids = WidgetUpdateHelper.getTargetWidgetIds(context, getClass(), intent);
        if (ids != null) {
            for (Integer id : ids) {
                if (id != null && ("com.dyd.action.initAction".equals(action)
                        || "com.dyd.action.refresh".equals(action))) {
                    init(context, id);
                }
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if (appWidgetIds != null) {
            for (int id : appWidgetIds) {
                PreferenceUtil.delWidgetId(WIDGET_NAME, id);
                PreferenceUtil.clearWidgetListData(WIDGET_NAME, id);
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        PreferenceUtil.clearWidgetId(WIDGET_NAME);
        // 最后一个 2x2 实例被移除时取消周期刷新
        MedicateCard2x2StatusRefresh.cancel(context);
    }

    /* ---------------- 加载 ---------------- */

    private void init(Context context, int widgetId) {
        // Drawing the cache first shows something immediately; getNewData later overwrites it if
        // its response is still current.
        render(context, widgetId, loadTodayCachedList(widgetId));
        getNewData(context, widgetId);
    }

    /**
     * Redraws every current instance; a cache saved on an earlier day triggers a full init instead
     * of a render.
     */
    private void rebindFromCache(Context context) {
        Set<Integer> ids = WidgetUpdateHelper.getCurrentWidgetIds(context, getClass());
        if (ids == null) {
            return;
        }
        String today = today();
        for (Integer id : ids) {
            if (id == null) {
                continue;
            }
            String cachedDate = PreferenceUtil.loadWidgetListDate(WIDGET_NAME, id);
            if (!today.equals(cachedDate)) {
                // 跨日：静默拉取
                init(context, id);
                continue;
            }
            render(context, id, loadTodayCachedList(id));
        }
    }

    private void render(Context context, int widgetId, List<ReminderDataBean> list) {
        // A fresh RemoteViews is built on every call and filled completely by the Binder from the
        // given list.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_medicate_card_2x2);
        MedicateCard2x2Binder.bind(context, views, widgetId, list);
        WidgetUtil.updateView(widgetId, views);
        // Below Android 12 the collection view with id medicate_list is also told that its data
        // changed.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.medicate_list);
        }
        // 保证 2x2 卡片周期性刷新状态
        MedicateCard2x2StatusRefresh.schedule(context);
    }

    /* ---------------- 网络请求 ---------------- */

    private void getNewData(Context context, int widgetId) {
        // Each fetch takes a new token; the response is only applied while this token is still the
        // current one for the widget.
        final int token = WidgetRefreshGuard.next(WIDGET_NAME, widgetId);
        WidgetHttpUtil.HttpGetRemindList(today(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dyd", "card2x2 get fail:" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Checked before reading the body so a stale or failed response is closed without
                // parsing.
                if (!WidgetRefreshGuard.isCurrent(WIDGET_NAME, widgetId, token) || !response.isSuccessful() || response.body() == null) {
                    response.close();
                    return;
                }
                ResponseBean<List<ReminderDataBean>> resData =
                        GsonUtil.fromJsonArray(response.body().string(), ReminderDataBean.class);
                // Checked again after parsing, since the body read can take a while and a newer
                // refresh may have started.
                if (!hasListPayload(resData)
                        || !WidgetRefreshGuard.isCurrent(WIDGET_NAME, widgetId, token)) {
                    return;
                }
                List<ReminderDataBean> list = new ArrayList<>();
                for (ReminderDataBean bean : resData.getData()) {
                    // Paused reminders, where isPause is not 0, never reach the card.
                    if (bean != null && bean.getIsPause() == 0) {
                        list.add(bean);
                    }
                }
                List<ReminderDataBean> newData = expandToday(list);
                // The save, the render and the sibling sync run together, and only if the token
                // still matches at that point.
                WidgetRefreshGuard.actIfCurrent(WIDGET_NAME, widgetId, token, () -> {
                    PreferenceUtil.saveWidgetListData(WIDGET_NAME, widgetId, newData);
                    render(context, widgetId, newData);
                    // 让同类桌面卡片也基于最新缓存渲染
                    WidgetMedicineReminder.syncFromSiblings(context);
                });
            }
        }, CARD_NAME);
    }

    /* ---------------- 点击处理 ---------------- */

    private void handleListClick(Context context, Intent intent) {
        // Routes a row tap to clock or cancel; any other value of card2x2_click is ignored.
        String action = intent.getStringExtra("card2x2_click");
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        int remindId = intent.getIntExtra("remind_id", 0);
        String takeTime = intent.getStringExtra("take_time");
        if ("clock".equals(action)) {
            clockItem(context, widgetId, remindId, takeTime);
        } else if ("cancel".equals(action)) {
            cancelItem(context, widgetId, remindId, takeTime);
        }
    }

    /* ---------------- 取消打卡 ---------------- */

    private void cancelItem(Context context, int widgetId, int remindId, String takeTime) {
        // A tap without a valid widget, reminder id or take time does nothing and sends no
        // request.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID || remindId == 0 || takeTime == null || takeTime.isEmpty()) {
            return;
        }
        // Example: widget 5, reminder 12 and take time 08:00 give the key "5:12:08:00"; a second
        // tap with the same key is dropped while the first request is in flight.
        String doseKey = widgetId + ":" + remindId + ":" + takeTime;
        if (!PENDING_DOSES.add(doseKey)) {
            return;
        }
        WidgetHttpUtil.cancelClock(today(), takeTime, remindId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Removing the key on failure lets the user retry the same dose.
                PENDING_DOSES.remove(doseKey);
                ToastUtils.showShort("取消失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PENDING_DOSES.remove(doseKey);
                if (!applyCancel(context, response, widgetId, remindId, takeTime)) {
                    ToastUtils.showShort("取消失败");
                }
            }
        }, CARD_NAME);
    }

    private boolean applyCancel(Context context, Response response, int widgetId, int remindId, String takeTime) throws IOException {
        // Only an HTTP 200 with a body is read; every other response is closed and reported as a
        // failure.
        if (!response.isSuccessful() || response.body() == null || response.code() != HttpURLConnection.HTTP_OK) {
            response.close();
            return false;
        }
        try {
            ResponseBean resData = GsonUtil.fromJsonObject(response.body().string(), ResponseBean.class);
            // The body's own code must parse to 200; a non-numeric code throws and ends in the
            // catch, which also returns false.
            if (resData == null || resData.getCode() == null || Integer.parseInt(resData.getCode()) != 200) {
                return false;
            }
            String clickId = remindId + ":" + takeTime;
            Context app = context.getApplicationContext();
            // If the check-in pulse for this dose is still running, it is stopped and the dose is
            // unchecked straight away without a hold.
            if (MedicateCard2x2Binder.isPulsing(clickId)) {
                MedicateCard2x2Binder.clearPulse();
                updateCachedDose(context, widgetId, remindId, takeTime, false);
            } else {
                // Otherwise a hold is started for this dose, and the cache is updated underneath
                // it.
                int holdId = MedicateCard2x2Binder.beginHold(remindId + ":" + takeTime, true);
                updateCachedDose(context, widgetId, remindId, takeTime, false);
                MAIN.postDelayed(() -> {
                    // After 900 ms the card is redrawn from the cache, unless endHold reports that
                    // this hold is no longer the active one.
                    if (!MedicateCard2x2Binder.endHold(holdId)) {
                        return;
                    }
                    // 保持期结束后按缓存重新渲染
                    render(app, widgetId, loadTodayCachedList(widgetId));
                }, 900L);
            }
            // Uses the application context captured above so delayed work does not depend on the
            // broadcast's context.
            TipHelper.INSTANCE.checkInPulse(context, 20L);
            // 同步刷新其他桌面卡片，当前 2x2 除外
            WidgetUtil.refreshWidgetExcept(app, WidgetMedicateCard2x2.class);
            return true;
        } catch (Exception e) {
            Log.e("dyd", "card2x2 cancel:" + e);
            return false;
        }
    }

    /* ---------------- 打卡 ---------------- */

    private void clockItem(Context context, int widgetId, int remindId, String takeTime) {
        // Same input checks as cancelItem; rejected taps send no request.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID || remindId == 0 || takeTime == null || takeTime.isEmpty()) {
            return;
        }
        // Clock and cancel share the same key format, so a clock and a cancel for the same dose
        // cannot be in flight together.
        String doseKey = widgetId + ":" + remindId + ":" + takeTime;
        if (!PENDING_DOSES.add(doseKey)) {
            return;
        }
        WidgetHttpUtil.clock(today(), takeTime, remindId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PENDING_DOSES.remove(doseKey);
                ToastUtils.showShort("打卡失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PENDING_DOSES.remove(doseKey);
                if (!applyClock(context, response, widgetId, remindId, takeTime)) {
                    ToastUtils.showShort("打卡失败");
                }
            }
        }, CARD_NAME);
    }

    /**
     * Returns false on any HTTP or body failure, and the caller then shows the failure toast.
     */
    private boolean applyClock(Context context, Response response, int widgetId, int remindId, String takeTime) throws IOException {
        if (!response.isSuccessful() || response.body() == null || response.code() != HttpURLConnection.HTTP_OK) {
            response.close();
            return false;
        }
        try {
            ResponseBean resData = GsonUtil.fromJsonObject(response.body().string(), ResponseBean.class);
            if (resData == null || resData.getCode() == null || Integer.parseInt(resData.getCode()) != 200) {
                return false;
            }

            // 1. 后端返回 200 后开始打勾动画
            int pulseId = MedicateCard2x2Binder.beginPulse(remindId + ":" + takeTime);

            // 2. 持久化"已打卡"状态 + 触发整列表重渲染
            updateCachedDose(context, widgetId, remindId, takeTime, true);

            // 3. 点击反馈
            TipHelper.INSTANCE.click(context);

            // 4. 逐级推进 4 帧动画
            Context app = context.getApplicationContext();
            // Frames 1 to 4 are posted at 70, 150, 230 and 320 ms; each one only redraws if
            // advancePulse accepts that step for this pulse.
            scheduleStrike(app, widgetId, pulseId, 1, 70L);
            scheduleStrike(app, widgetId, pulseId, 2, 150L);
            scheduleStrike(app, widgetId, pulseId, 3, 230L);
            scheduleStrike(app, widgetId, pulseId, 4, 320L);

            // 5. 动画结束后按缓存重新渲染
            MAIN.postDelayed(() -> {
                // At 900 ms the pulse ends and the card is drawn plainly from the cache; a pulse
                // replaced in the meantime skips this render.
                if (!MedicateCard2x2Binder.endPulse(pulseId)) {
                    return;
                }
                render(app, widgetId, loadTodayCachedList(widgetId));
            }, 900L);
            // 同步刷新其他桌面卡片，当前 2x2 除外
            WidgetUtil.refreshWidgetExcept(app, WidgetMedicateCard2x2.class);
            return true;
        } catch (Exception e) {
            Log.e("dyd", "card2x2 clock:" + e);
            return false;
        }
    }

    /**
     * 延迟推进打勾动画的第 step 帧；动画仍有效时重新渲染。
     */
    private void scheduleStrike(Context context, int widgetId, int pulseId, int step, long delayMs) {
        // The lambda reloads the cache on each frame, so a frame drawn after a refresh shows the
        // newer list.
        MAIN.postDelayed(() -> {
            if (!MedicateCard2x2Binder.advancePulse(pulseId, step)) {
                return;
            }
            render(context, widgetId, loadTodayCachedList(widgetId));
        }, delayMs);
    }

    /**
     * 就地更新缓存中的某条 doses，再覆盖写回缓存。
     * 打卡/取消打卡都走这里，不再发起网络请求。
     */
    private void updateCachedDose(Context context, int widgetId, int remindId, String takeTime, boolean isClocked) {
        // This is the same list object that is later saved and rendered, so the changes below
        // become visible through that save and render.
        List<ReminderDataBean> list = loadTodayCachedList(widgetId);
        Calendar now = Calendar.getInstance();
        // Zero-padded local time; one is added to MONTH because Calendar counts months from 0.
        String nowText = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND));
        // Entries are matched on reminder id and the single take time set by expandToday; only the
        // first match is handled because every path below returns.
        for (ReminderDataBean bean : list) {
            if (bean.getId() != remindId || !takeTime.equals(bean.getTakeTime())) {
                continue;
            }
            bean.setClock(isClocked);
            // 同步到首页及同类桌面缓存
            WidgetMedicineReminder.syncDose(context, remindId, bean.getMedicineName(), takeTime, isClocked);
            // Unchecking only resets the flag; the dose records in clockList stay as they are.
            if (!isClocked) {
                // The save and render go through the same guard that getNewData's token checks
                // use.
                WidgetRefreshGuard.bumpAndRun(WIDGET_NAME, widgetId, () -> {
                    PreferenceUtil.saveWidgetListData(WIDGET_NAME, widgetId, list);
                    render(context, widgetId, list);
                });
                return;
            }
            List<ClickListBean> doses = bean.getClockList();
            if (doses == null) {
                doses = new ArrayList<>();
                bean.setClockList(doses);
            }
            ClickListBean found = null;
            // Looks for a record with the same clock time, so a repeated check-in does not add a
            // second one.
            for (ClickListBean d : doses) {
                if (d != null && takeTime.equals(d.getClockTime())) {
                    found = d;
                    break;
                }
            }
            // A missing record is created with today's date, so the cache matches what a fresh
            // fetch would mark as clocked.
            if (found == null) {
                found = new ClickListBean();
                found.setClockTime(takeTime);
                found.setClockDate(today());
                doses.add(found);
            }
            // A creation time already set, for example one from the server, is kept.
            if (found.getCreateTime() == null || found.getCreateTime().isEmpty()) {
                found.setCreateTime(nowText);
            }
            if (found.getClockDate() == null || found.getClockDate().isEmpty()) {
                found.setClockDate(today());
            }
            WidgetRefreshGuard.bumpAndRun(WIDGET_NAME, widgetId, () -> {
                PreferenceUtil.saveWidgetListData(WIDGET_NAME, widgetId, list);
                render(context, widgetId, list);
            });
            return;
        }
    }

    /* ---------------- 数据展开 ---------------- */

    private List<ReminderDataBean> loadTodayCachedList(int widgetId) {
        // Returns an empty list when nothing is cached or the cache belongs to another day, and
        // clears the stale cache in that case.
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
     * An absent or empty code is accepted; only a null body or data, or a code other than "200",
     * rejects the payload.
     */
    private boolean hasListPayload(ResponseBean<List<ReminderDataBean>> resData) {
        if (resData == null || resData.getData() == null) {
            return false;
        }
        String code = resData.getCode();
        return code == null || code.isEmpty() || "200".equals(code);
    }

    /**
     * Example: take times "08:00;20:00" with dose "1;2" give two entries with doses 1 and 2; with
     * dose "1" alone, the 20:00 entry reuses the whole dose string.
     */
    private List<ReminderDataBean> expandToday(List<ReminderDataBean> list) {
        List<ReminderDataBean> todayList = new ArrayList<>();
        // The weekday text is compared with contains against each reminder's repeatWeekFrequency
        // in shouldSkipReminder.
        String today = CalendarUtil.getTodayText(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        for (ReminderDataBean bean : list) {
            if (bean == null || shouldSkipReminder(bean, today)) {
                continue;
            }
            String takeTimeText = bean.getTakeTime();
            if (takeTimeText == null || takeTimeText.isEmpty()) {
                continue;
            }
            String[] takeTimeArray = takeTimeText.split(";");
            String[] doseArray = bean.getDose() == null ? new String[0] : bean.getDose().split(";");
            List<ClickListBean> clock = bean.getClockList() == null ? new ArrayList<>() : bean.getClockList();
            // Empty segments such as in "08:00;;20:00" are skipped, but i still advances so doses
            // stay aligned with their positions.
            for (int i = 0; i < takeTimeArray.length; i++) {
                String takeTime = takeTimeArray[i];
                if (takeTime == null || takeTime.isEmpty()) {
                    continue;
                }
                // Each time slot gets its own copy, so setting the take time, dose and flag does
                // not change the source bean.
                ReminderDataBean clone = GsonUtil.copyReminderDataBean(bean);
                clone.setTakeTime(takeTime);
                clone.setDose(doseArray.length > i ? doseArray[i] : bean.getDose());
                clone.setClock(false);
                // A slot counts as clocked when any clockList record has the same clock time.
                for (ClickListBean item : clock) {
                    if (item != null && takeTime.equals(item.getClockTime())) {
                        clone.setClock(true);
                        break;
                    }
                }
                todayList.add(clone);
            }
        }
        return todayList;
    }

    /**
     * Returns true to hide the reminder today; a missing or unparsable start date never hides it.
     */
    private boolean shouldSkipReminder(ReminderDataBean bean, String todayText) {
        String weeks = bean.getRepeatWeekFrequency();
        String repeat = bean.getRepeatFrequency();
        String startText = bean.getRemindTime();
        String executeText = bean.getExecuteFrequency();
        if (startText == null || startText.isEmpty()) {
            return false;
        }
        // Below API 26 java.time is not available, so only the weekday filter applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return weeks != null && !weeks.isEmpty() && !weeks.contains(todayText);
        }
        LocalDate startDate;
        try {
            startDate = LocalDate.parse(startText);
        } catch (Exception e) {
            return false;
        }
        LocalDate today = LocalDate.now();
        // Reminders whose start date is still in the future are hidden.
        if (startDate.isAfter(today)) {
            return true;
        }
        int repeatCount = parseIntOrZero(repeat);
        // A repeat count of 0, or an unparsable one, falls back to the weekday filter.
        if (repeatCount == 0) {
            return weeks != null && !weeks.isEmpty() && !weeks.contains(todayText);
        }
        int executeCount = parseIntOrZero(executeText);
        long days = ChronoUnit.DAYS.between(startDate, today);
        // Cycle of executeCount days shown then repeatCount days hidden: with repeat 2 and execute
        // 3 the cycle is 5, so days 0 to 2 show, 3 and 4 hide, and day 7 gives 7 % 5 = 2, which
        // shows.
        if (executeCount != 0) {
            return (int) (days % (repeatCount + executeCount)) >= executeCount;
        }
        // Without an execute count the reminder shows every (repeat + 1)th day: repeat 2 shows on
        // days 0, 3 and 6.
        return days % (repeatCount + 1) != 0L;
    }

    /**
     * Null, empty and non-numeric text all count as 0.
     */
    private int parseIntOrZero(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Local yyyy-MM-dd date, used both as the request date and as the value compared against each
     * cached list's saved date.
     */
    private static String today() {
        Calendar now = Calendar.getInstance();
        return String.format(Locale.US, "%04d-%02d-%02d",
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
    }
}
