/*
 * Builds the RemoteViews for each 2x2 medication card: a header with the date, weekday and pending
 * count, and a list of today's doses sorted by urgency. Rows come from bindItem, passed inline
 * through RemoteCollectionItems on API 31 and later, or through MedicateCard2x2Service before
 * that. Each row's status tap fills a shared template intent with the click kind, reminder id and
 * take time. Pulse and hold state lives in static fields shared by every instance. Callers start a
 * run with beginPulse or beginHold, rebind, and pass the returned generation to advancePulse,
 * endPulse or endHold, which do nothing once a newer run has begun.
 */
package com.bradanix.medicinemanager.widget.uitls;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.ClickListBean;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.widget.WidgetMedicateCard2x2;
import com.bradanix.medicinemanager.widget.service.MedicateCard2x2Service;
import com.bradanix.medicinemanager.widget.uitls.MedicateList2x4Binder.Status;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 2x2 用药卡片的绑定工具，与 {@link MedicateList2x4Binder} 同一套状态模型（未到 / 宽限内 / 过期 / 已服用）
 * 和 Pulse / Hold 剧本：打卡成功后右侧图标位分 4 帧打勾，取消打卡后保持 900ms 再重排。
 * 每个实例有自己的主题（{@code WidgetMedicateCard2x2.theme.<id>}）。
 */
public final class MedicateCard2x2Binder {

    /**
     * Extra on each row's fill-in intent that tells a clock tap from a cancel tap.
     */
    public static final String EXTRA_CLICK = "card2x2_click";
    public static final String CLICK_CLOCK = "clock";
    public static final String CLICK_CANCEL = "cancel";

    private static final int NAME_COLOR = Color.parseColor("#1E2430");
    private static final int DONE_COLOR = Color.parseColor("#8E939C");
    private static final int META_COLOR = Color.parseColor("#8B909A");
    private static final int OVERDUE_COLOR = Color.parseColor("#E58A43");

    /**
     * Finds the first H:MM or HH:MM in a timestamp.
     */
    private static final Pattern CLOCK_HM = Pattern.compile("(\\d{1,2}:\\d{2})");

    /** 第一项为未知主题名时的兜底；名称与 2x4 主题一致。 */
    public static final Theme[] THEMES = {
            new Theme("品牌蓝", "#2568B8", R.drawable.widget_card_2x2_header_blue,
                    R.drawable.widget_2x4_ring_blue, R.drawable.widget_2x4_check_blue),
            new Theme("鼠尾草绿", "#3E6F5C", R.drawable.widget_card_2x2_header_sage,
                    R.drawable.widget_2x4_ring_sage, R.drawable.widget_2x4_check_sage),
            new Theme("雾紫", "#7256AB", R.drawable.widget_card_2x2_header_purple,
                    R.drawable.widget_2x4_ring_purple, R.drawable.widget_2x4_check_purple)
    };

    /**
     * Each new run bumps its counter, so a caller still holding an older generation has its later
     * calls rejected.
     */
    private static final AtomicInteger PULSE_GENERATION = new AtomicInteger();
    private static final AtomicInteger HOLD_GENERATION = new AtomicInteger();
    /**
     * Dose keys have the form id:takeTime; for example, reminder 12 at 08:00 gives 12:08:00. Only
     * one dose can pulse and one can be held at a time, across all cards.
     */
    private static volatile String pulseDoseKey;
    /**
     * The pulse's frame index, which bindItem turns into the tick's alpha.
     */
    private static volatile int pulsePortion;
    private static volatile String holdDoseKey;
    /**
     * The group a held row sorts into while the hold lasts.
     */
    private static volatile boolean holdAsDone;

    private MedicateCard2x2Binder() {
    }

    public static final class Theme {
        public final String name;
        public final int accentColor;
        public final int headerRes;
        public final int ringRes;
        public final int checkRes;

        private Theme(String name, String accent, int headerRes, int ringRes, int checkRes) {
            this.name = name;
            this.accentColor = Color.parseColor(accent);
            this.headerRes = headerRes;
            this.ringRes = ringRes;
            this.checkRes = checkRes;
        }
    }

    public static Theme themeFor(int widgetId) {
        // An unknown or missing saved name falls back to the first theme.
        String name = PreferenceUtil.loadWidgetThemeName(WidgetConst.WIDGET_MEDICATE_CARD_2X2, widgetId);
        for (Theme theme : THEMES) {
            if (theme.name.equals(name)) {
                return theme;
            }
        }
        return THEMES[0];
    }

    /* ---------------- Pulse / Hold ---------------- */

    public static int beginPulse(String doseKey) {
        // Starting a pulse ends any hold and bumps the hold generation, so an endHold still
        // pending from that hold returns false.
        holdDoseKey = null;
        HOLD_GENERATION.incrementAndGet();
        pulseDoseKey = doseKey;
        pulsePortion = 0;
        return PULSE_GENERATION.incrementAndGet();
    }

    /**
     * Returns false for a stale generation, which tells the caller to stop sending frames.
     */
    public static boolean advancePulse(int generation, int portion) {
        if (generation != PULSE_GENERATION.get()) {
            return false;
        }
        pulsePortion = portion;
        return true;
    }

    public static boolean endPulse(int generation) {
        if (generation != PULSE_GENERATION.get()) {
            return false;
        }
        pulseDoseKey = null;
        pulsePortion = 0;
        return true;
    }

    public static boolean isPulsing(String doseKey) {
        return doseKey != null && doseKey.equals(pulseDoseKey);
    }

    /**
     * Unlike endPulse, this clears without checking the generation and invalidates any running
     * pulse.
     */
    public static void clearPulse() {
        pulseDoseKey = null;
        pulsePortion = 0;
        PULSE_GENERATION.incrementAndGet();
    }

    /** 保持期：该记录在 900ms 内仍按 asDone 指定的分组排序，不立即跳动。 */
    public static int beginHold(String doseKey, boolean asDone) {
        // A hold replaces any pulse, and that pulse's later frames are then rejected.
        clearPulse();
        holdDoseKey = doseKey;
        holdAsDone = asDone;
        return HOLD_GENERATION.incrementAndGet();
    }

    public static boolean endHold(int generation) {
        if (generation != HOLD_GENERATION.get()) {
            return false;
        }
        // holdAsDone is left unchanged, since it is only read while holdDoseKey matches a row.
        holdDoseKey = null;
        return true;
    }

    private static boolean matches(String key, ReminderDataBean bean) {
        // The key is rebuilt from the bean, so a null take time gives id:null.
        return bean != null && key != null && key.equals(bean.getId() + ":" + bean.getTakeTime());
    }

    /* ---------------- 绑定 ---------------- */

    public static void bind(Context context, RemoteViews views, int widgetId, List<ReminderDataBean> list) {
        Theme theme = themeFor(widgetId);
        Calendar now = Calendar.getInstance();
        String today = dateKey(now);
        List<ReminderDataBean> sorted = sortForDisplay(list, now);
        int pending = 0;
        for (ReminderDataBean bean : sorted) {
            // Counts the rows not yet clocked.
            if (!bean.isClock()) {
                pending++;
            }
        }
        views.setInt(R.id.header, "setBackgroundResource", theme.headerRes);
        views.setTextViewText(R.id.date_text, (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DATE) + "日");
        views.setTextViewText(R.id.week_text, weekday(now));
        // For example, 3 rows with 1 clocked show 2 pending, all rows clocked show the finished
        // label, and no rows show 0 pending.
        views.setTextViewText(R.id.pending_text, pending > 0 || sorted.isEmpty() ? "待服用 " + pending + "项" : "今日已完成");
        // Tapping the header opens today's reminder page in the app.
        views.setOnClickPendingIntent(R.id.header, openPage(context, widgetId, "/remindMeds?time=" + today));
        views.setViewVisibility(R.id.medicate_list, sorted.isEmpty() ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.empty_state, sorted.isEmpty() ? View.VISIBLE : View.GONE);
        views.setTextViewText(R.id.empty_text, "今天没有服药计划");

        // From API 31, the rows are passed inline with stable ids from itemId. Earlier versions
        // read them from the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RemoteViews.RemoteCollectionItems.Builder builder = new RemoteViews.RemoteCollectionItems.Builder()
                    .setHasStableIds(true)
                    .setViewTypeCount(1);
            for (ReminderDataBean bean : sorted) {
                builder.addItem(itemId(bean), bindItem(context, bean, now, today, theme));
            }
            views.setRemoteAdapter(R.id.medicate_list, builder.build());
        } else {
            Intent serviceIntent = new Intent(context, MedicateCard2x2Service.class);
            serviceIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // A per-widget data URI keeps the service intents of different widgets from being
            // equal, because extras do not count in intent equality.
            serviceIntent.setData(Uri.parse("medicinemanager://card2x2/" + widgetId));
            views.setRemoteAdapter(R.id.medicate_list, serviceIntent);
        }
        // Row taps merge their fill-in intents into this template, which must be mutable for the
        // extras to be added.
        views.setPendingIntentTemplate(R.id.medicate_list,
                WidgetUpdateHelper.getMutableCollectionPending(context, WidgetMedicateCard2x2.class, widgetId, "com.dyd.action.list"));
    }

    /** 一行：药名、"时间 · 对象 · 用量"、右侧打卡图标（点击打卡 / 取消打卡）与实际服药时刻。 */
    public static RemoteViews bindItem(Context context, ReminderDataBean bean, Calendar now, String today, Theme theme) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_medicate_card_2x2_row);
        Status status = MedicateList2x4Binder.statusOf(bean, now);
        boolean done = status == Status.DONE;
        boolean pulsing = matches(pulseDoseKey, bean);
        boolean held = matches(holdDoseKey, bean);

        String name = bean.getMedicineName() == null ? "" : bean.getMedicineName();
        // While its pulse runs, a done row keeps an unstruck name, and the strikethrough appears
        // once the pulse ends.
        if (done && !pulsing && !name.isEmpty()) {
            SpannableString struck = new SpannableString(name);
            struck.setSpan(new StrikethroughSpan(), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            views.setTextViewText(R.id.name, struck);
        } else {
            views.setTextViewText(R.id.name, name);
        }
        views.setTextColor(R.id.name, done ? DONE_COLOR : NAME_COLOR);
        views.setTextViewText(R.id.meta, metaText(bean));
        views.setTextColor(R.id.meta, status == Status.OVERDUE ? OVERDUE_COLOR : META_COLOR);

        // 打勾动画：按下态背景，勾的透明度随帧推进，第 4 帧起完整显示
        views.setInt(R.id.status, "setBackgroundResource",
                pulsing || held ? R.drawable.widget_card_2x2_press : R.drawable.widget_card_2x2_rest);
        // The icon follows the status: a clock for upcoming, an alert for overdue, and the theme's
        // ring for due and check for done.
        views.setImageViewResource(R.id.status_icon, statusIcon(status, theme));
        // Pulse frames 0 to 3 give alpha 64, 128, 192 and 256, which is capped to 255. Any other
        // row is fully opaque.
        views.setInt(R.id.status_icon, "setImageAlpha", pulsing ? Math.min(255, 64 * (pulsePortion + 1)) : 255);

        // The actual intake time shows only for done rows that have a matching clock record.
        String actual = done ? actualTime(bean, today) : "";
        views.setViewVisibility(R.id.actual_time, actual.isEmpty() ? View.GONE : View.VISIBLE);
        views.setTextViewText(R.id.actual_time, actual);

        Intent fillIn = new Intent();
        // A done row's tap cancels and any other row's tap clocks. A null take time is sent as an
        // empty string.
        fillIn.putExtra(EXTRA_CLICK, done ? CLICK_CANCEL : CLICK_CLOCK);
        fillIn.putExtra(WidgetConst.EXTRA_REMIND_ID, bean.getId());
        fillIn.putExtra(WidgetConst.EXTRA_TAKE_TIME, bean.getTakeTime() == null ? "" : bean.getTakeTime());
        views.setOnClickFillInIntent(R.id.status, fillIn);
        return views;
    }

    /** 系统添加小组件时的预览：固定三条演示数据，按 2x4 同款配色。 */
    public static RemoteViews buildPinPreview(Context context) {
        // The preview uses the first theme and fixed rows: one overdue, one due, and one done with
        // an actual time, which matches the 2 pending in the header.
        Theme theme = THEMES[0];
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_medicate_card_2x2_preview);
        Calendar now = Calendar.getInstance();
        views.setInt(R.id.header, "setBackgroundResource", theme.headerRes);
        views.setTextViewText(R.id.date_text, (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DATE) + "日");
        views.setTextViewText(R.id.week_text, weekday(now));
        views.setTextViewText(R.id.pending_text, "待服用 2项");
        views.setTextViewText(R.id.name_1, "维生素D");
        views.setTextViewText(R.id.meta_1, "08:00 · 爸爸 · 1粒");
        views.setImageViewResource(R.id.icon_1, R.drawable.widget_2x4_alert);
        views.setTextViewText(R.id.name_2, "钙片");
        views.setTextViewText(R.id.meta_2, "12:30 · 妈妈 · 1片");
        views.setImageViewResource(R.id.icon_2, theme.ringRes);
        views.setTextViewText(R.id.name_3, "维生素B族");
        views.setTextViewText(R.id.meta_3, "07:00 · 奶奶 · 1片");
        views.setImageViewResource(R.id.icon_3, theme.checkRes);
        views.setTextViewText(R.id.actual_3, "07:06");
        return views;
    }

    /* ---------------- 排序 ---------------- */

    /** 过期 → 宽限内 → 未到 → 已服用，组内按计划时间；动画中的行按纯时间态、保持期的行按 asDone 分组。 */
    public static List<ReminderDataBean> sortForDisplay(List<ReminderDataBean> source, Calendar now) {
        // Null entries are dropped, and a null source gives an empty list.
        List<ReminderDataBean> list = new ArrayList<>();
        if (source != null) {
            for (ReminderDataBean bean : source) {
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        // Collections.sort is stable, so rows with the same group and time keep their input order.
        // A missing or unparsable time counts as -1 and sorts first in its group.
        Collections.sort(list, (a, b) -> {
            int diff = Integer.compare(sortRank(a, now), sortRank(b, now));
            return diff != 0 ? diff : Integer.compare(toMinutes(a.getTakeTime()), toMinutes(b.getTakeTime()));
        });
        return list;
    }

    private static int sortRank(ReminderDataBean bean, Calendar now) {
        Status status = MedicateList2x4Binder.statusOf(bean, now);
        // A pulsing row, or one held as not done, is ranked by the status of a bean carrying only
        // its take time, so a dose just clocked stays in place. A row held as done is ranked last.
        if (matches(pulseDoseKey, bean) || (matches(holdDoseKey, bean) && !holdAsDone)) {
            ReminderDataBean timeOnly = new ReminderDataBean();
            timeOnly.setTakeTime(bean.getTakeTime());
            status = MedicateList2x4Binder.statusOf(timeOnly, now);
        } else if (matches(holdDoseKey, bean)) {
            status = Status.DONE;
        }
        // Ranks run from 0 to 3, and DONE and any other status take 3.
        switch (status) {
            case OVERDUE:
                return 0;
            case DUE:
                return 1;
            case UPCOMING:
                return 2;
            default:
                return 3;
        }
    }

    public static long itemId(ReminderDataBean bean) {
        // The reminder id sits in the high bits and the minutes of the day in the low 20 bits.
        // Times up to 1439 fit, so different times of one reminder get different ids; for example,
        // id 3 at 08:30 gives 3 * 1048576 + 510 = 3146238. A missing time counts as 0.
        return (((long) bean.getId()) << 20) + Math.max(toMinutes(bean.getTakeTime()), 0);
    }

    /* ---------------- 小工具 ---------------- */

    private static int statusIcon(Status status, Theme theme) {
        switch (status) {
            case UPCOMING:
                return R.drawable.widget_2x4_clock;
            case DUE:
                return theme.ringRes;
            case OVERDUE:
                return R.drawable.widget_2x4_alert;
            default:
                return theme.checkRes;
        }
    }

    private static String metaText(ReminderDataBean bean) {
        // Builds time · person · dose; for example, a blank nickname with dose 1 and unit 粒 gives
        // 08:00 · 本人 · 1粒.
        StringBuilder builder = new StringBuilder(bean.getTakeTime() == null ? "" : bean.getTakeTime());
        String person = bean.getNickName() == null || bean.getNickName().trim().isEmpty() ? "本人" : bean.getNickName().trim();
        builder.append(" · ").append(person);
        String dose = bean.getDose() == null ? "" : bean.getDose().trim();
        String unit = bean.getUnit() == null ? "" : bean.getUnit().trim();
        if (!dose.isEmpty()) {
            // The unit is not appended twice: dose 2片 with unit 片 stays 2片, and an empty unit
            // leaves the dose as it is.
            builder.append(" · ").append(dose.endsWith(unit) ? dose : dose + unit);
        }
        return builder.toString();
    }

    /** 当天与计划时间匹配的打卡记录里的实际时刻（createTime 的 HH:mm）。 */
    private static String actualTime(ReminderDataBean bean, String today) {
        if (bean.getClockList() == null) {
            return "";
        }
        for (ClickListBean click : bean.getClockList()) {
            // The take time and clock time must be equal strings. A record with no clock date
            // counts, but one with another date does not.
            if (click == null || bean.getTakeTime() == null || !bean.getTakeTime().equals(click.getClockTime())) {
                continue;
            }
            if (click.getClockDate() != null && !click.getClockDate().isEmpty() && !click.getClockDate().startsWith(today)) {
                continue;
            }
            Matcher matcher = CLOCK_HM.matcher(click.getCreateTime() == null ? "" : click.getCreateTime());
            if (matcher.find()) {
                String[] parts = matcher.group(1).split(":");
                // The hour is zero-padded, so 7:06 in createTime gives 07:06. The first matching
                // record that has a time wins.
                return String.format(Locale.US, "%02d:%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            }
        }
        return "";
    }

    private static PendingIntent openPage(Context context, int widgetId, String target) {
        Intent intent = new Intent(context, MainActivity.class);
        // If the main activity is already running, clear-top closes the activities above it and
        // single-top delivers the intent to that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("widgetPage", target);
        // The per-widget data URI and request code keep each widget's header PendingIntent
        // separate.
        intent.setData(Uri.parse("medicinemanager://card2x2/" + widgetId + "/page"));
        return PendingIntent.getActivity(context, widgetId * 100 + 0x29, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static int toMinutes(String time) {
        // For example, 08:30 gives 510. No colon or a non-numeric part gives -1, and only the
        // first two parts count, so 08:30:00 also gives 510.
        if (time == null || !time.contains(":")) {
            return -1;
        }
        String[] parts = time.split(":");
        try {
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String weekday(Calendar calendar) {
        String[] names = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the -1 index.
        return names[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static String dateKey(Calendar calendar) {
        // Gives the date key used in the header link and matched against clock dates in
        // actualTime.
        return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
    }
}
