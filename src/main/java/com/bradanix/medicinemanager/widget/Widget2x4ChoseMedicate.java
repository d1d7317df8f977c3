/*
 * Drives a home-screen widget that shows one chosen reminder for today: its image, name, a dose
 * line, taken and pending counts, and a clock-in button. onUpdate and the refresh and init
 * broadcasts call init, which builds fresh views, wires the click targets, pushes them, and then
 * starts getData. The getData callback finds the reminder whose id matches the one saved for that
 * widget instance, checks whether today is a dose day, fills the views and saves the server's copy
 * back. The clock action reads that saved reminder and posts its first pending take time.
 */
package com.bradanix.medicinemanager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.activity.DialogChooseMedicateActivity;
import com.bradanix.medicinemanager.bean.ClickListBean;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.bean.ResponseBean;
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
import com.bradanix.medicinemanager.widget.uitls.WidgetCardNameUtil;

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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Widget2x4ChoseMedicate extends AppWidgetProvider {
    /**
     * Passed along with every WidgetHttpUtil request this class makes.
     */
    private static final String CARD_NAME = WidgetCardNameUtil.getCardName(Widget2x4ChoseMedicate.class);
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The context is set before any request is made, because both init and the receive path go
        // on to call WidgetHttpUtil.
        WidgetHttpUtil.setContext(context);
        for (int appWidgetId : appWidgetIds) {
            // Each id is recorded under the class simple name, so getCurrentWidgetIds can fall
            // back on it when the system returns no ids.
            PreferenceUtil.saveWidgetId(getClass().getSimpleName(), appWidgetId);
            init(context, appWidgetId);
        }
    }

    private void init(Context context, int appWidgetId) {
        // A new RemoteViews is built on each call. Click handlers are attached before the first
        // updateView, so the pushed view is clickable even if the later request fails. getData
        // fills this same object and pushes it again.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2x4_chose_medicate);
        //构建点击事件
        buildUpdate(context, views, appWidgetId);
        // 初始化数据
        WidgetUtil.updateView(appWidgetId, views);
        //获取数据，并改变视图
        getData(context, views, appWidgetId);
    }

    //构建点击事件
    private void buildUpdate(Context context, RemoteViews remoteViews, int appWidgetId) {
        //点击卡前打开app
        remoteViews.setOnClickPendingIntent(R.id.root_view, WidgetUtil.getRouterPending(context, MainActivity.class, appWidgetId));
        //设置刷新按钮
        Intent updateWidgetIntent = new Intent(context, getClass());
        updateWidgetIntent.setAction("com.dyd.action.refresh");
        updateWidgetIntent.putExtra("appWidgetId", appWidgetId);
        // Intents that differ only in extras count as equal, so the widget id is used as the
        // request code to give each instance its own PendingIntent.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateWidgetIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent);

        // --- 进入打卡按钮
        Intent clockRefreshIntent = new Intent(context, getClass());
        clockRefreshIntent.setAction("com.dyd.action.clock");
        clockRefreshIntent.putExtra("appWidgetId", appWidgetId);
        // The request code is offset by 10000, so widget 42 uses 10042 here and 42 for refresh.
        PendingIntent clockRefreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId + 10000, clockRefreshIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.clock_button, clockRefreshPendingIntent);

        // --- 选择药品 ---
        Intent chooseMedicateIntent = new Intent(context, DialogChooseMedicateActivity.class);
        // The action carries the provider's simple name and the extra carries the instance id.
        chooseMedicateIntent.setAction(getClass().getSimpleName());
        chooseMedicateIntent.putExtra("appWidgetId", appWidgetId);
        PendingIntent chooseMedicatePendingIntent = PendingIntent.getActivity(context, appWidgetId, chooseMedicateIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.image_layout, chooseMedicatePendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and the other
        // callbacks. The switch below only reacts to the three custom actions.
        super.onReceive(context, intent);
        WidgetHttpUtil.setContext(context);
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Set<Integer> appWidgetIds = getCurrentWidgetIds(context);
        // The set narrows to the single id in the "appWidgetId" extra when there is one. Without
        // that extra, every current instance is handled.
        for (Integer appWidgetId : getTargetWidgetIds(intent, appWidgetIds)) {
            switch (action) {
                case "com.dyd.action.refresh":
                    init(context, appWidgetId);
                    break;
                case "com.dyd.action.initAction":
                    init(context, appWidgetId);
                    break;
                case "com.dyd.action.clock":
                    clock(context, appWidgetId);
                    break;
            }
        }
    }

    /**
     * Returns early if this widget has never saved a displayed reminder. Otherwise it fetches
     * today's list and clocks the first take time not yet in the clock list. It only does so if
     * the schedule says today is a dose day.
     */
    private static void clock(Context context, int appWidgetId) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String nowDate = getNowDate(calendar);
        ReminderDataBean displayData = PreferenceUtil.loadWidgetShowData(Widget2x4ChoseMedicate.class.getSimpleName(), appWidgetId);
        if (displayData == null) {
            return;
        }
        WidgetHttpUtil.HttpGetRemindList(nowDate, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dyd", "fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("dyd", "success");
                // string() reads the whole body and closes it.
                ResponseBean<List<ReminderDataBean>> responseBean = GsonUtil.fromJsonArray(response.body().string(), ReminderDataBean.class);
                List<ReminderDataBean> data = responseBean.getData();
                // A non-200 code or missing data ends the callback without any message, unlike
                // getData, which shows a toast.
                if (!"200".equals(responseBean.getCode()) || data == null) {
                    return;
                }
                // The saved reminder is read again inside the callback, so the id check uses
                // whatever was stored when the response arrived.
                ReminderDataBean reminderDataBean = PreferenceUtil.loadWidgetShowData(Widget2x4ChoseMedicate.class.getSimpleName(), appWidgetId);
                for (ReminderDataBean dataBean : data) {
                    if (reminderDataBean == null || dataBean.getId() != reminderDataBean.getId()) {
                        continue;
                    }
                    safeClockList(dataBean.getClockList());
                    try {
                        // These are the take times minus those already clocked. The first one left
                        // is the time that gets sent.
                        List<String> pendingTimes = getPendingTakeTimes(dataBean);
                        String repeatFrequencyStr = dataBean.getRepeatFrequency();
                        String remindTime = dataBean.getRemindTime();
                        String executeFrequencyStr = reminderDataBean.getExecuteFrequency();
                        // The execute count comes from the saved reminder, while the repeat count
                        // and start date come from the server's copy.
                        int executeFrequency = executeFrequencyStr == null || executeFrequencyStr.isEmpty() ? 0 : Integer.parseInt(executeFrequencyStr);
                        boolean shouldExecToday = true;
                        if (executeFrequency != 0) {
                            int restFrequency = repeatFrequencyStr == null || repeatFrequencyStr.isEmpty() ? 0 : Integer.parseInt(repeatFrequencyStr);
                            // For example, execute 3 and rest 2 give a cycle of 5. Day 7 gives 7 %
                            // 5 = 2, which is below 3, so it is a dose day. Day 8 gives 3, a rest
                            // day.
                            int currentCycleIndex = TimeConversionUtils.getIntervalDays(remindTime, nowDate) % (executeFrequency + restFrequency);
                            shouldExecToday = currentCycleIndex < executeFrequency;
                        } else if (repeatFrequencyStr != null && repeatFrequencyStr.length() > 0) {
                            int frequency = Integer.parseInt(repeatFrequencyStr);
                            // Same rule as the display in getData: a repeat frequency of 2 gives a
                            // cycle of 3, and only the day whose remainder is 0 is a dose day; 0
                            // means no cycle.
                            shouldExecToday = frequency <= 0 || TimeConversionUtils.getIntervalDays(remindTime, nowDate) % (frequency + 1) == 0;
                        }
                        // Nothing is sent when every take time is already clocked or today is a
                        // rest day.
                        if (!pendingTimes.isEmpty() && shouldExecToday) {
                            WidgetHttpUtil.clock(
                                    nowDate,
                                    pendingTimes.get(0),
                                    reminderDataBean.getId(),
                                    new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            Log.e("dyd", e.toString());
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            response.close();
                                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                                // On HTTP 200, refreshWidget redraws the widgets, so
                                                // getData runs again and the counts reflect the new
                                                // clock entry.
                                                TipHelper.INSTANCE.click(context);
                                                WidgetUtil.refreshWidget(context.getApplicationContext());
                                            }
                                        }
                                    },
                                    CARD_NAME);
                        }
                    } catch (Exception e) {
                        // A frequency that is not a number throws here, and the clock request for
                        // that reminder is skipped.
                        Log.e("dyd", e.toString());
                    }
                }
            }
        }, CARD_NAME);
    }

    //获取数据 + 注意卡片的状态的变化
    private static void getData(Context context, RemoteViews remoteViews, Integer appWidgetId) {
        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The date string and the week label come from the same calendar that the callback later
        // uses for the weekday.
        String nowDate = getNowDate(calendar);
        String week = TimeConversionUtils.getWeek(calendar.getTime());
        //处理数据
        WidgetHttpUtil.HttpGetRemindList(nowDate, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dyd", "fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBean<List<ReminderDataBean>> responseBean = GsonUtil.fromJsonArray(response.body().string(), ReminderDataBean.class);
                // A code other than "200" goes to the toast branch below.
                if (responseBean.getCode().equals("200")) {
                    List<ReminderDataBean> data = responseBean.getData();
                    ReminderDataBean displayData = PreferenceUtil.loadWidgetShowData(Widget2x4ChoseMedicate.class.getSimpleName(), appWidgetId);
                    // Below API 26 (java.time is unavailable), the callback leaves the views
                    // exactly as init pushed them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        LocalDate nowLocalDate = LocalDate.now();
                        String nowWeek = CalendarUtil.getTodayText(calendar.get(Calendar.DAY_OF_WEEK));
                        for (ReminderDataBean dataBean : data) {
                            // Only the reminder whose id matches the one saved for this widget is
                            // drawn. If nothing is saved, nothing is drawn.
                            if (displayData == null || dataBean.getId() != displayData.getId()) {
                                continue;
                            }
                            String medicateImagePath = displayData.getImage();
                            if (medicateImagePath != null) {
                                // The image is looked up in three places in turn. First a bundled
                                // mipmap named after the path with ".png" stripped, then a stored
                                // file named after the path with "/" turned into "_" (so
                                // "img/pill.png" becomes "img_pill.png"), then a download.
                                String medicateImageName = medicateImagePath.replace(".png", "");
                                // 查找对应的资源ID
                                int resID = context.getResources().getIdentifier(medicateImageName, "mipmap", context.getPackageName());
                                if (resID != 0) {
                                    remoteViews.setImageViewResource(R.id.medicate_image, resID);
                                } else {
                                    String fileName = medicateImagePath.replace("/", "_");
                                    Bitmap bitmap = StorageBitmapUtil.loadBitmapFromInternalStorage(context.getApplicationContext(), fileName);
                                    if (bitmap != null) {
                                        remoteViews.setImageViewBitmap(R.id.medicate_image, bitmap);
                                    } else {
                                        // The download finishes on its own schedule. On success it
                                        // rounds the corners to 12, stores the file under the same
                                        // name, and pushes the whole views object, including any
                                        // text set by then.
                                        WidgetHttpUtil.getImage(medicateImagePath, new ImageCallBack() {
                                            @Override
                                            public void ImageCallBack(boolean isSuccess, Bitmap downloadedBitmap) {
                                                if (isSuccess && downloadedBitmap != null) {
                                                    Bitmap roundedCornerBitmap = ImageUtil.getRoundedCornerBitmap(context.getApplicationContext(), downloadedBitmap, 12f);
                                                    remoteViews.setImageViewBitmap(R.id.medicate_image, roundedCornerBitmap);
                                                    StorageBitmapUtil.saveBitmapToInternalStorage(context.getApplicationContext(), roundedCornerBitmap, fileName);
                                                    WidgetUtil.updateView(appWidgetId, remoteViews);
                                                }
                                            }
                                        }, CARD_NAME);
                                    }
                                }
                            }
                            //药品名称
                            remoteViews.setTextViewText(R.id.medicate_name, dataBean.getMedicineName());
                            //已服用与未服用的次数
                            String[] takeTimes = splitValues(dataBean.getTakeTime());
                            int pendingCount = getPendingTakeTimes(dataBean).size();
                            // For example, take times "08:00;12:00;20:00" with 08:00 in the clock
                            // list give 2 pending and 1 taken.
                            int takenCount = Math.max(0, takeTimes.length - pendingCount);
                            //日期服用规则
                            String repeatWeekFrequencyStr = displayData.getRepeatWeekFrequency();
                            // The schedule rules are read from the saved reminder, not from the
                            // server's copy.
                            String repeatFrequencyStr = displayData.getRepeatFrequency();
                            String remindTime = displayData.getRemindTime();
                            String executeFrequencyStr = displayData.getExecuteFrequency();
                            // With no start date, no filter applies and the reminder is shown
                            // every day.
                            if (remindTime != null) {
                                int repeatFrequency = repeatFrequencyStr == null || repeatFrequencyStr.isEmpty() ? 0 : Integer.parseInt(repeatFrequencyStr);
                                // Parsing expects ISO yyyy-MM-dd and throws on any other form.
                                LocalDate localDate = LocalDate.parse(remindTime);
                                if (localDate.isAfter(nowLocalDate)) {
                                    // Each continue below skips updating and saving, so the widget
                                    // keeps whatever it last showed.
                                    continue;
                                }
                                // Rules apply in order: a non-zero repeat count uses the cycle
                                // rules, otherwise a non-empty weekday list is used, and otherwise
                                // every day is a dose day.
                                if (repeatFrequency != 0) {
                                    int executeFrequency = executeFrequencyStr == null || executeFrequencyStr.isEmpty() ? 0 : Integer.parseInt(executeFrequencyStr);
                                    if (executeFrequency != 0) {
                                        // Execute 3 and repeat 2 give a 5-day cycle. Days at index
                                        // 3 and 4 are skipped.
                                        int currentCycleIndex = (int) (ChronoUnit.DAYS.between(localDate, nowLocalDate) % (executeFrequency + repeatFrequency));
                                        if (currentCycleIndex >= executeFrequency) {
                                            continue;
                                        }
                                    } else if ((int) ChronoUnit.DAYS.between(localDate, nowLocalDate) % (repeatFrequency + 1) != 0) {
                                        continue;
                                    }
                                } else if (repeatWeekFrequencyStr != null && !repeatWeekFrequencyStr.isEmpty()) {
                                    // This is a substring test of the weekday text from
                                    // CalendarUtil against the stored list.
                                    if (!repeatWeekFrequencyStr.contains(nowWeek)) {
                                        continue;
                                    }
                                }
                            }
                            remoteViews.setTextViewText(R.id.medicate_describe, buildDoseDescription(dataBean));
                            //服用状态标签
                            remoteViews.setTextViewText(R.id.finish_left, week + "已服用");
                            remoteViews.setTextViewText(R.id.not_finish_left, week + "未服用");
                            //服用次数
                            remoteViews.setTextViewText(R.id.finish_num, takenCount + "次");
                            remoteViews.setTextViewText(R.id.not_finish_num, pendingCount + "次");
                            // 更新卡片状态
                            remoteViews.setViewVisibility(R.id.clock_button, (takenCount > 0 && pendingCount == 0) ? View.GONE : View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.cancel_clock_button, (takenCount > 0 && pendingCount == 0) ? View.VISIBLE : View.GONE);
                            //保存正在显示的数据
                            PreferenceUtil.saveWidgetShowData(Widget2x4ChoseMedicate.class.getSimpleName(), appWidgetId, dataBean);
                            WidgetUtil.updateView(appWidgetId, remoteViews);
                        }
                    }
                } else {
                    // The toast shows the code followed directly by the message.
                    ToastUtils.showShort(responseBean.getCode() + responseBean.getMsg());
                    System.out.println("WRYCHH code：" + responseBean.getCode() + " msg: " + responseBean.getMsg());
                }
            }
        }, CARD_NAME);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // This runs once the last instance is removed, and drops every stored id for this
        // provider.
        PreferenceUtil.clearWidgetId(getClass().getSimpleName());
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            PreferenceUtil.delWidgetId(getClass().getSimpleName(), appWidgetId);
            // The saved reminder is removed with the id, so a reused id does not show a stale
            // choice.
            PreferenceUtil.clearWidgetShowData(getClass().getSimpleName(), appWidgetId);
            Log.e("dyd", "删除的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        PreferenceUtil.saveWidgetId(getClass().getSimpleName(), appWidgetId);
        Log.e("dyd", "添加的卡片id" + appWidgetId + "-" + getClass().getSimpleName());
    }

    private Set<Integer> getTargetWidgetIds(Intent intent, Set<Integer> appWidgetIds) {
        // 0 means the extra is absent. It is also AppWidgetManager.INVALID_APPWIDGET_ID, so it
        // never names a real widget.
        int appWidgetId = intent.getIntExtra("appWidgetId", 0);
        if (appWidgetId == 0) {
            return appWidgetIds;
        }
        Set<Integer> targetWidgetIds = new HashSet<>();
        targetWidgetIds.add(appWidgetId);
        return targetWidgetIds;
    }

    private Set<Integer> getCurrentWidgetIds(Context context) {
        Set<Integer> appWidgetIds = new HashSet<>();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] systemWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        if (systemWidgetIds != null) {
            for (int appWidgetId : systemWidgetIds) {
                appWidgetIds.add(appWidgetId);
            }
        }
        if (appWidgetIds.isEmpty()) {
            // When the system reports no instances, the ids stored in preferences are used
            // instead.
            appWidgetIds = PreferenceUtil.getWidgetIdsByWidgetName(getClass().getSimpleName());
        }
        return appWidgetIds;
    }

    private static String getNowDate(Calendar calendar) {
        // Locale.US keeps the digits ASCII. Calendar months start at 0, so January becomes "01".
        return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static String[] splitValues(String value) {
        if (value == null || value.trim().isEmpty()) {
            return new String[0];
        }
        // For example, " 08:00; ;12:00 " becomes ["08:00", "12:00"], and null or blank input gives
        // an empty array.
        return Arrays.stream(value.split(";"))
                .map(String::trim)
                .filter(item -> !item.isEmpty())
                .toArray(String[]::new);
    }

    private static List<ClickListBean> safeClockList(List<ClickListBean> clockList) {
        // A null list becomes an empty one so callers can loop without a check.
        return clockList == null ? new ArrayList<>() : clockList;
    }

    private static List<String> getPendingTakeTimes(ReminderDataBean dataBean) {
        List<String> pendingTimes = new ArrayList<>(Arrays.asList(splitValues(dataBean.getTakeTime())));
        for (ClickListBean clickListBean : safeClockList(dataBean.getClockList())) {
            // remove drops only the first equal entry. "08:00;08:00" with one 08:00 clock leaves
            // one 08:00 pending.
            pendingTimes.remove(clickListBean.getClockTime());
        }
        return pendingTimes;
    }

    private static String buildDoseDescription(ReminderDataBean dataBean) {
        List<String> pendingTimes = getPendingTakeTimes(dataBean);
        // The first pending time is used, or the last take time once all are taken.
        String representativeTime = pendingTimes.isEmpty() ? getLastTakenTime(dataBean) : pendingTimes.get(0);
        if (representativeTime == null || representativeTime.isEmpty()) {
            // With no take times at all, the line is the raw dose text followed by the unit.
            return safeText(dataBean.getDose()) + safeText(dataBean.getUnit());
        }
        // The result is the time, two spaces, the dose for that time, and the unit.
        return representativeTime + "  " + getDoseForTime(dataBean, representativeTime) + safeText(dataBean.getUnit());
    }

    private static String getLastTakenTime(ReminderDataBean dataBean) {
        String[] takeTimes = splitValues(dataBean.getTakeTime());
        if (takeTimes.length == 0) {
            return null;
        }
        return takeTimes[takeTimes.length - 1];
    }

    private static String getDoseForTime(ReminderDataBean dataBean, String targetTime) {
        String[] takeTimes = splitValues(dataBean.getTakeTime());
        String[] doseValues = splitValues(dataBean.getDose());
        int index = indexOf(takeTimes, targetTime);
        // Doses are matched to times by position.
        if (index >= 0 && index < doseValues.length) {
            return doseValues[index];
        }
        if (doseValues.length > 0) {
            // With fewer doses than times, the last dose is used. For times "08:00;20:00" and dose
            // "1", 20:00 has index 1, which clamps to 0 and gives "1". An unknown time (-1) clamps
            // to the first dose.
            return doseValues[Math.min(Math.max(index, 0), doseValues.length - 1)];
        }
        // Reached when the dose has no non-empty parts, so this returns the raw dose text or "".
        return safeText(dataBean.getDose());
    }

    private static int indexOf(String[] values, String target) {
        for (int i = 0; i < values.length; i++) {
            // This is an exact string match. The result is -1 when the target is not found.
            if (values[i].equals(target)) {
                return i;
            }
        }
        return -1;
    }

    private static String safeText(String value) {
        return value == null ? "" : value;
    }
}
