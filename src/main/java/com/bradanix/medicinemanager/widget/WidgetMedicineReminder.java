/*
 * Drives a home-screen reminder card for each widget id. Each card shows one reminder saved in
 * preferences under WIDGET_NAME and that id, and render rebuilds the RemoteViews from that saved
 * copy. init draws the saved copy first, then fetches today's list and either replaces the saved
 * reminder or marks it ended. clock posts one dose. syncDose and syncFromSiblings, called by other
 * widgets, also rewrite saved copies through WidgetRefreshGuard, so a refresh answer started
 * before a sync cannot overwrite it.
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
import com.bradanix.medicinemanager.activity.DialogChooseMedicateActivity;
import com.bradanix.medicinemanager.activity.WidgetCardListActivity;
import com.bradanix.medicinemanager.bean.ClickListBean;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.bean.ResponseBean;
import com.bradanix.medicinemanager.http.WidgetHttpUtil;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.TipHelper;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.uitls.MedicineReminderBinder;
import com.bradanix.medicinemanager.widget.uitls.WidgetCardNameUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetConst;
import com.bradanix.medicinemanager.widget.uitls.WidgetRefreshGuard;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 用药提醒卡片（1x2）：展示一个选定药品的下一次服药时间、剂量与待服次数，皮肤与药品按卡片 id 保存，
 * 由 MedicineReminderBinder 绘制。其它药品组件打卡后通过 syncDose / syncFromSiblings 同步过来。
 */
public class WidgetMedicineReminder extends AppWidgetProvider {

    private static final String WIDGET_NAME = "WidgetMedicineReminder";
    /**
     * The card name passed with each WidgetHttpUtil request.
     */
    private static final String CARD_NAME = WidgetCardNameUtil.getCardName(WIDGET_NAME);
    /**
     * Widget names whose cached per-id lists syncFromSiblings reads for clock records.
     */
    private static final String[] SIBLINGS = {
            WidgetConst.WIDGET_MEDICATE_LIST, WidgetConst.WIDGET_MEDICATE_LIST_2X4, WidgetConst.WIDGET_MEDICATE_CARD_2X2};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The HTTP helper gets a context before init can send any request.
        WidgetHttpUtil.setContext(context);
        for (int appWidgetId : appWidgetIds) {
            // The id is saved before init so that currentWidgetIds can fall back to it when the
            // system returns no ids.
            PreferenceUtil.saveWidgetId(WIDGET_NAME, appWidgetId);
            init(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks. The actions below are this card's own.
        super.onReceive(context, intent);
        WidgetHttpUtil.setContext(context);
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // A broadcast that names an id touches only that card. Without one, every current card is
        // handled; for example, a refresh sent without the extra reloads all cards.
        int target = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Set<Integer> ids = new HashSet<>();
        if (target != AppWidgetManager.INVALID_APPWIDGET_ID) {
            ids.add(target);
        } else {
            ids = currentWidgetIds(context);
        }
        for (int appWidgetId : ids) {
            // REFRESH and INIT both reload the card, and any other action is ignored.
            switch (action) {
                case WidgetConst.REFRESH:
                case WidgetConst.INIT:
                    init(context, appWidgetId);
                    break;
                case WidgetConst.CLOCK:
                    clock(context, appWidgetId);
                    break;
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Only the id is recorded here, and the card is not redrawn.
        PreferenceUtil.saveWidgetId(WIDGET_NAME, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            PreferenceUtil.delWidgetId(WIDGET_NAME, appWidgetId);
            // The saved reminder is dropped too, so no data is kept for a removed card.
            PreferenceUtil.clearWidgetShowData(WIDGET_NAME, appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // The platform calls this when the last instance is removed, so every saved id for this
        // name is cleared.
        PreferenceUtil.clearWidgetId(WIDGET_NAME);
    }

    /**
     * 先用本地保存的药品绘制，再拉取今日提醒刷新；提醒已不在列表中（被删除）时标记为已结束。
     */
    private static void init(Context context, int appWidgetId) {
        // Drawing first shows the saved state at once. With nothing saved, the card keeps its
        // unselected look and no request is sent.
        render(context, appWidgetId);
        if (loadData(appWidgetId) == null) {
            return;
        }
        // 打卡同步会更新令牌，使更早发出的刷新结果作废
        int token = WidgetRefreshGuard.next(WIDGET_NAME, appWidgetId);
        WidgetHttpUtil.HttpGetRemindList(today(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dyd", "reminder fail:" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                ResponseBean<List<ReminderDataBean>> res = GsonUtil.fromJsonArray(response.body().string(), ReminderDataBean.class);
                // The saved reminder is read again after the response because it may have changed
                // or been cleared while the request was in flight. If it was cleared, the card is
                // left alone.
                ReminderDataBean saved = loadData(appWidgetId);
                if (res == null || !"200".equals(res.getCode()) || res.getData() == null || saved == null) {
                    return;
                }
                ReminderDataBean fresh = null;
                // The fresh entry is matched by reminder id. An id missing from today's list means
                // the reminder was removed, and the card is then marked ended.
                for (ReminderDataBean bean : res.getData()) {
                    if (bean != null && bean.getId() == saved.getId()) {
                        fresh = bean;
                        break;
                    }
                }
                // A final copy is needed because fresh is reassigned in the loop and so cannot be
                // captured by the lambda.
                ReminderDataBean found = fresh;
                // The lambda runs only while the token taken before the request is still current,
                // so a sync that happened in the meantime wins.
                WidgetRefreshGuard.actIfCurrent(WIDGET_NAME, appWidgetId, token, () -> {
                    if (found == null) {
                        PreferenceUtil.setWidgetMedicineEnded(WIDGET_NAME, appWidgetId, true);
                    } else {
                        PreferenceUtil.saveWidgetShowData(WIDGET_NAME, appWidgetId, found);
                    }
                    render(context, appWidgetId);
                });
            }
        }, CARD_NAME);
    }

    /**
     * 打卡下一个待服时间（休息日、已结束或无待服时不打卡），成功后同步本卡并刷新其它组件。
     */
    private static void clock(Context context, int appWidgetId) {
        ReminderDataBean data = loadData(appWidgetId);
        if (data == null) {
            return;
        }
        MedicineReminderBinder.Snapshot snapshot = MedicineReminderBinder.snapshot(appWidgetId, data);
        List<String> pending = MedicineReminderBinder.pendingTimes(data);
        // No dose is posted when the reminder is ended, when today's label is the rest label, or
        // when nothing is pending.
        if (snapshot.ended || "休息".equals(snapshot.pendingLabel) || pending.isEmpty()) {
            return;
        }
        // Only the first entry of pendingTimes is posted, so one tap clocks one dose.
        String takeTime = pending.get(0);
        WidgetHttpUtil.clock(today(), takeTime, data.getId(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dyd", "reminder clock fail:" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only an HTTP 200 counts, and the response body is not inspected.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                // syncDose writes the new clock into every reminder card showing this reminder id,
                // this card included, and redraws those cards.
                syncDose(context, data.getId(), data.getMedicineName(), takeTime, true);
                TipHelper.INSTANCE.click(context);
                // Widgets of other classes are refreshed here. Cards of this class were already
                // redrawn by syncDose.
                WidgetUtil.refreshWidgetExcept(context.getApplicationContext(), WidgetMedicineReminder.class);
            }
        }, CARD_NAME);
    }

    /**
     * 其它药品组件刚缓存了今日列表：按提醒 id 汇总它们缓存中的打卡记录，替换各提醒卡片保存的打卡后重绘。
     */
    public static void syncFromSiblings(Context context) {
        for (int appWidgetId : currentWidgetIds(context)) {
            ReminderDataBean saved = loadData(appWidgetId);
            if (saved == null) {
                continue;
            }
            // The merge starts from a copy with an empty clock list, so it holds only what the
            // siblings have. saved keeps its own clocks when no sibling holds the reminder.
            ReminderDataBean merged = GsonUtil.copyReminderDataBean(saved);
            merged.setClockList(new ArrayList<>());
            boolean found = false;
            for (String sibling : SIBLINGS) {
                for (int siblingId : PreferenceUtil.getWidgetIdsByWidgetName(sibling)) {
                    // Only lists cached for today are read, so clock records from an earlier day
                    // are not merged.
                    if (!today().equals(PreferenceUtil.loadWidgetListDate(sibling, siblingId))) {
                        continue;
                    }
                    // Every matching entry across all siblings is merged. For example, if two list
                    // widgets both cache reminder 7, the clocks from both are added.
                    for (ReminderDataBean bean : PreferenceUtil.loadWidgetListData(sibling, siblingId)) {
                        if (bean != null && bean.getId() == saved.getId()) {
                            MedicineReminderBinder.mergeLocalClocks(merged, bean);
                            found = true;
                        }
                    }
                }
            }
            if (found) {
                // The merged clocks replace the saved ones rather than extending them.
                saved.setClockList(merged.getClockList());
                // bumpAndRun moves the token on, so an init response already in flight is
                // discarded after this write.
                WidgetRefreshGuard.bumpAndRun(WIDGET_NAME, appWidgetId, () -> {
                    PreferenceUtil.saveWidgetShowData(WIDGET_NAME, appWidgetId, saved);
                    render(context, appWidgetId);
                });
            }
        }
    }

    /**
     * 其它组件对某提醒的某个服药时间打卡/取消打卡后，同步到显示该提醒的卡片。
     */
    public static void syncDose(Context context, int remindId, String medicineName, String takeTime, boolean clocked) {
        // A null time cannot be matched, so nothing changes.
        if (takeTime == null) {
            return;
        }
        for (int appWidgetId : currentWidgetIds(context)) {
            ReminderDataBean saved = loadData(appWidgetId);
            // Every card showing this reminder id is updated, and cards on other reminders are
            // skipped.
            if (saved == null || saved.getId() != remindId) {
                continue;
            }
            // The method works on a copy of the list, and a null list is treated as empty.
            List<ClickListBean> clocks = saved.getClockList() == null ? new ArrayList<>() : new ArrayList<>(saved.getClockList());
            boolean present = false;
            // The loop walks backwards so that remove(i) cannot shift an entry that has not been
            // visited yet.
            for (int i = clocks.size() - 1; i >= 0; i--) {
                ClickListBean click = clocks.get(i);
                // An entry matches when countsToday accepts it and sameMinute pairs its clock time
                // with takeTime. With clocked false, every match is removed; for example, two
                // matching 08:00 entries both go.
                if (MedicineReminderBinder.countsToday(click) && MedicineReminderBinder.sameMinute(takeTime, click.getClockTime())) {
                    present = true;
                    if (!clocked) {
                        clocks.remove(i);
                    }
                }
            }
            // An existing match is not duplicated. Without one, a new entry stamped with today's
            // date and the current time is added.
            if (clocked && !present) {
                ClickListBean click = new ClickListBean();
                click.setClockTime(takeTime);
                click.setClockDate(today());
                click.setCreateTime(now());
                clocks.add(click);
            }
            saved.setClockList(clocks);
            WidgetRefreshGuard.bumpAndRun(WIDGET_NAME, appWidgetId, () -> {
                PreferenceUtil.saveWidgetShowData(WIDGET_NAME, appWidgetId, saved);
                render(context, appWidgetId);
            });
        }
    }

    private static void render(Context context, int appWidgetId) {
        ReminderDataBean data = loadData(appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_medicine_reminder);
        MedicineReminderBinder.bind(views, appWidgetId, data);
        PendingIntent rootClick;
        // The root click depends on state. With no medicine or a blank name, it opens the card
        // list. For an ended reminder, it opens the chooser. Otherwise it opens the app, and the
        // status views post CLOCK.
        if (data == null || data.getMedicineName() == null || data.getMedicineName().trim().isEmpty()) {
            // 未选药品：到桌面卡片页选择
            rootClick = WidgetUtil.getRouterPending(context, WidgetCardListActivity.class, appWidgetId);
        } else if (MedicineReminderBinder.isEnded(appWidgetId, data)) {
            // 已到期：点击更换药品
            Intent choose = new Intent(context, DialogChooseMedicateActivity.class);
            choose.setAction(WIDGET_NAME);
            choose.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            choose.putExtra(DialogChooseMedicateActivity.EXTRA_MEDICINE_ENDED, true);
            // Using the widget id as the request code keeps each card's PendingIntent separate.
            // Intents that differ only in extras would otherwise share one PendingIntent, and
            // FLAG_UPDATE_CURRENT would swap in the last card's id.
            rootClick = PendingIntent.getActivity(context, appWidgetId, choose, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            rootClick = WidgetUtil.getRouterPending(context, MainActivity.class, appWidgetId);
            PendingIntent clock = WidgetUtil.getOnclickPending(context, WidgetMedicineReminder.class, appWidgetId, WidgetConst.CLOCK);
            // Clock taps are wired only in this branch, so an unselected or ended card has no
            // clock action.
            views.setOnClickPendingIntent(R.id.status_icon, clock);
            views.setOnClickPendingIntent(R.id.classic_clock, clock);
        }
        // Both root ids get the same click target.
        views.setOnClickPendingIntent(R.id.root_view, rootClick);
        views.setOnClickPendingIntent(R.id.classic_root, rootClick);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    private static ReminderDataBean loadData(int appWidgetId) {
        // Returns null when no reminder has been saved for the id.
        return PreferenceUtil.loadWidgetShowData(WIDGET_NAME, appWidgetId);
    }

    private static Set<Integer> currentWidgetIds(Context context) {
        Set<Integer> ids = new HashSet<>();
        // Ids come from the system first. The saved ids are used only when the system returns
        // none.
        int[] systemIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetMedicineReminder.class));
        if (systemIds != null) {
            for (int id : systemIds) {
                ids.add(id);
            }
        }
        // 系统未返回时回落到保存的 id
        return ids.isEmpty() ? PreferenceUtil.getWidgetIdsByWidgetName(WIDGET_NAME) : ids;
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1. Locale.US keeps the digits ASCII in this key,
        // which is compared with the sibling list dates.
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static String now() {
        // The same date key followed by a 24-hour time with seconds. It becomes the createTime of
        // a new clock entry.
        Calendar c = Calendar.getInstance();
        return String.format(Locale.US, "%s %02d:%02d:%02d", today(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }
}
