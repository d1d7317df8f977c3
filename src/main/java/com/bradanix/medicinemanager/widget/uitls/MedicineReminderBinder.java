/*
 * Turns one medicine reminder record into a display snapshot, then draws it onto either a
 * home-screen RemoteViews layout or an inflated View tree in one of several skins. snapshot works
 * out the name, the next pending dose time, the remaining count, the dose amount and a taken, rest
 * or ended state from the semicolon-separated take times and today's clock-in records. bind and
 * bindPreview send the classic skin to bindClassic and every other skin to the skinned layout. The
 * theme choice and the manual ended flag are stored per widget id through PreferenceUtil under one
 * fixed widget name. Dates are compared as zero-padded yyyy-MM-dd strings against the device's
 * current day.
 */
package com.bradanix.medicinemanager.widget.uitls;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.ClickListBean;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.TimeConversionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MedicineReminderBinder {

    /**
     * Storage key for the per-widget theme name and ended flag; it is the same string that
     * WidgetCardNameUtil maps to the 1x2 drug card name.
     */
    private static final String WIDGET_NAME = "WidgetMedicineReminder";

    private static final int NAME_COLOR = Color.parseColor("#1B2B4A");  // 药品名
    private static final int META_COLOR = Color.parseColor("#7A8699");  // 用药信息行
    private static final int DOT_COLOR = Color.parseColor("#9AA3B2");   // 分隔圆点
    private static final int DONE_COLOR = Color.parseColor("#1F8A4C");  // 已完成 · 语义绿

    /**
     * Finds the first H:MM or HH:MM run; minute() rejects hours above 23 afterwards, but minutes
     * are not range checked.
     */
    private static final Pattern SINGLE_TIME = Pattern.compile("(\\d{1,2}):(\\d{2})");

    /**
     * The lookup is by the display name field. A null or unknown name resolves to the entry whose
     * classic flag is true, so the classic skin is the default.
     */
    public static final Theme[] THEMES = {
            new Theme("浅蓝", "#4C7FD0", R.drawable.widget_reminder_bg_blue,
                    R.drawable.widget_reminder_ring_blue, R.drawable.widget_reminder_check_blue, false),
            new Theme("浅绿", "#597E5B", R.drawable.widget_reminder_bg_green,
                    R.drawable.widget_reminder_ring_green, R.drawable.widget_reminder_check_green, false),
            new Theme("暖米色", "#9B7551", R.drawable.widget_reminder_bg_beige,
                    R.drawable.widget_reminder_ring_beige, R.drawable.widget_reminder_check_beige, false),
            new Theme("经典", "#5D80D2", R.drawable.widget_left_bg,
                    R.drawable.widget_right_bg, R.drawable.widget_right_green_bg, true)
    };

    private MedicineReminderBinder() {
    }

    /**
     * Mutable result of snapshot(). Every display decision is made here once, so the RemoteViews
     * and View binders render the same state. Strings start empty, except the pending label and
     * count.
     */
    public static final class Snapshot {
        /**
         * When true, the expired state takes over and taken is ignored for colours, icons and
         * strikethrough.
         */
        public boolean ended;
        public String name;
        /**
         * True only when a dose time was found; it chooses between the time-and-amount row and the
         * hint text.
         */
        public boolean showMeta;
        public boolean taken;
        public String time = "";
        public String person = "";
        public String amount = "";
        public String hint = "";
        public String pendingLabel = "待服";
        public String pendingCount = "0";
    }

    /**
     * The accent is parsed to an ARGB int once, at construction. When classic is true, a separate
     * layout root is used, and bindClassic reads none of the theme's other fields.
     */
    public static final class Theme {
        public final String name;
        public final int accent;
        public final int backgroundRes;
        public final int ringRes;
        public final int checkRes;
        public final boolean classic;

        private Theme(String name, String accent, int backgroundRes, int ringRes, int checkRes, boolean classic) {
            this.name = name;
            // Color.parseColor throws IllegalArgumentException on a malformed string; because
            // THEMES is static, that would fail class initialisation.
            this.accent = Color.parseColor(accent);
            this.backgroundRes = backgroundRes;
            this.ringRes = ringRes;
            this.checkRes = checkRes;
            this.classic = classic;
        }
    }

    public static Theme themeFor(int widgetId) {
        // A stored name that is missing or not recognised falls back through themeByName instead
        // of failing.
        return themeByName(PreferenceUtil.loadWidgetThemeName(WIDGET_NAME, widgetId));
    }

    public static Theme themeByName(String name) {
        // Exact, case-sensitive match on the display name; a null name skips the search.
        if (name != null) {
            for (Theme theme : THEMES) {
                if (theme.name.equals(name)) {
                    return theme;
                }
            }
        }
        for (Theme theme : THEMES) {
            if (theme.classic) {
                return theme;
            }
        }
        return THEMES[0];
    }

    public static void saveTheme(int widgetId, String name) {
        // The name is normalised before it is stored, so an unknown name is saved as the classic
        // skin's name rather than as given.
        PreferenceUtil.saveWidgetThemeName(WIDGET_NAME, widgetId, themeByName(name).name);
    }

    /**
     * Starts from all scheduled times in takeTime order. Each clock-in that counts for today
     * removes the first scheduled time with the same minute. Example: takeTime "08:00;12:00;20:00"
     * with today's clock-ins at 8:00 and 12:05 leaves [12:00, 20:00], because 12:05 matches no
     * slot. The list is new and mutable, and the bean is not changed.
     */
    public static List<String> pendingTimes(ReminderDataBean item) {
        List<String> times = new ArrayList<>(Arrays.asList(splitValues(item.getTakeTime())));
        for (ClickListBean click : safeClockList(item.getClockList())) {
            if (!countsToday(click)) {
                continue;
            }
            // minute() normalises both sides, so "8:00" and "yyyy-MM-dd 08:00:00" compare equal.
            String itemMinute = minute(click.getClockTime());
            for (int i = 0; i < times.size(); i++) {
                if (itemMinute.equals(minute(times.get(i)))) {
                    // Breaking right after the removal means one clock-in clears only one slot, so
                    // two scheduled "08:00" entries need two clock-ins. It also keeps the loop
                    // index valid after the list shrinks.
                    times.remove(i);
                    break;
                }
            }
        }
        return times;
    }

    public static boolean sameMinute(String left, String right) {
        // A null on either side is a mismatch rather than being treated as an empty time.
        return left != null && right != null
                && minute(left).equals(minute(right));
    }

    /**
     * 只承认今日打卡（日期 "yyyy-MM-dd" 以 today() 开头）。
     */
    public static boolean countsToday(ClickListBean click) {
        // A clock-in with a blank time or date never counts.
        if (click == null
                || click.getClockTime() == null || click.getClockTime().trim().isEmpty()
                || click.getClockDate() == null || click.getClockDate().trim().isEmpty()) {
            return false;
        }
        // Slashes become dashes, so "yyyy/MM/dd" dates match as well, and startsWith lets a time
        // part follow the date. An unpadded month or day will not match the padded form that
        // today() returns.
        return click.getClockDate().trim().replace('/', '-').startsWith(today());
    }

    /**
     * 把 local 中已有的打卡合并进 target，按 clockTime 去重。
     */
    public static void mergeLocalClocks(ReminderDataBean target, ReminderDataBean local) {
        // Records with different ids are never merged; target stays as it is.
        if (target == null || local == null || target.getId() != local.getId()) {
            return;
        }
        // A copy is built, so target's original list object is not changed in place before
        // setClockList replaces it. Duplicates are found by exact clockTime string equality,
        // ignoring clockDate. Null entries already in target are kept.
        List<ClickListBean> merged = new ArrayList<>(safeClockList(target.getClockList()));
        for (ClickListBean c : safeClockList(local.getClockList())) {
            if (c == null || c.getClockTime() == null) continue;
            boolean dup = false;
            for (ClickListBean m : merged) {
                if (m != null && c.getClockTime().equals(m.getClockTime())) {
                    dup = true;
                    break;
                }
            }
            if (!dup) {
                // The added entry joins merged, so a later entry in local with the same time is
                // also dropped.
                merged.add(c);
            }
        }
        target.setClockList(merged);
    }

    /**
     * 数据里有药名，且"手动标记已结束"或"药品有效期已过（相对 today）"任一为真 → 卡片呈现"已结束"。
     * 有效期比较只比 yyyy-MM-dd 字典序。
     */
    public static boolean isEnded(int widgetId, ReminderDataBean item) {
        // Without a medicine name the card stays in the placeholder state and is never ended.
        if (item == null || safe(item.getMedicineName()).isEmpty()) {
            return false;
        }
        // The manual flag is keyed by widget id alone, not by medicine.
        return PreferenceUtil.isWidgetMedicineEnded(WIDGET_NAME, widgetId) || isShelfExpired(item);
    }

    public static Snapshot snapshot(int widgetId, ReminderDataBean item) {
        Snapshot snapshot = snapshot(item);
        // Adds the per-widget manual flag on top of the expiration check. The one-argument
        // snapshot used by bindPreview only checks expiration. The !ended test skips reapplying a
        // state that is already set.
        if (!snapshot.ended && isEnded(widgetId, item)) {
            applyEnded(snapshot, item);
        }
        return snapshot;
    }

    public static Snapshot snapshot(ReminderDataBean item) {
        // Cases are checked in order: placeholder, expired, rest day, pending doses, nothing
        // pending.
        Snapshot snapshot = new Snapshot();

        // 未选药品：回到占位态
        if (item == null || safe(item.getMedicineName()).isEmpty()) {
            snapshot.name = "请选择药品";
            snapshot.hint = "到桌面卡片页选择";
            snapshot.showMeta = false;
            snapshot.taken = false;
            snapshot.pendingLabel = "待服";
            snapshot.pendingCount = "0";
            return snapshot;
        }

        // 药品有效期已过：直接呈现"已结束"
        if (isShelfExpired(item)) {
            applyEnded(snapshot, item);
            return snapshot;
        }

        snapshot.name = item.getMedicineName();

        List<String> pendingTimes = pendingTimes(item);
        String[] times = splitValues(item.getTakeTime());
        String shownTime;

        // A rest day takes priority over pending times; it shows the first scheduled time with no
        // count.
        if (isRestDay(item)) {
            // 休息日：不打卡，不显示待服数
            shownTime = times.length > 0 ? times[0] : "";
            snapshot.taken = false;
            snapshot.pendingLabel = "休息";
            snapshot.pendingCount = "";
        } else if (!pendingTimes.isEmpty()) {
            // 展示下一个待服时间，待服数为剩余待服次数
            shownTime = pendingTimes.get(0);
            snapshot.taken = false;
            snapshot.pendingLabel = "待服";
            snapshot.pendingCount = String.valueOf(pendingTimes.size());
        } else {
            // 无待服：取最后一个服药时间，今日已打卡则为完成
            shownTime = times.length > 0 ? times[times.length - 1] : "";
            snapshot.taken = !shownTime.isEmpty() && isClocked(item, shownTime);
            snapshot.pendingLabel = snapshot.taken ? "完成" : "待服";
            snapshot.pendingCount = snapshot.taken ? "" : "0";
        }

        snapshot.time = shownTime;
        // The amount is computed even when no time is shown; amount() then falls back to the first
        // dose.
        snapshot.amount = amount(item, shownTime);
        snapshot.showMeta = !shownTime.isEmpty();
        if (!snapshot.showMeta) {
            // With no time, the amount (which may be empty) is shown in the hint slot.
            snapshot.hint = snapshot.amount.isEmpty() ? "" : snapshot.amount;
        }
        return snapshot;
    }

    private static void applyEnded(Snapshot snapshot, ReminderDataBean item) {
        // The medicine name is kept so the user can see which medicine expired; all other fields
        // are overwritten.
        snapshot.name = item.getMedicineName();
        snapshot.hint = "已到期，点击更换";
        snapshot.time = "";
        snapshot.amount = "";
        snapshot.showMeta = false;
        snapshot.taken = false;
        snapshot.ended = true;
        snapshot.pendingLabel = "到期";
        snapshot.pendingCount = "";
    }

    /**
     * 药品有效期（yyyy-MM-dd 等）比 today 早 → 已过期。元数据为空/非日期字符串一律不过期。
     */
    private static boolean isShelfExpired(ReminderDataBean item) {
        // Only the first 10 characters are used, after slashes become dashes. A date before today
        // is expired; a date equal to today is not. Values shorter than 10 characters, or without
        // dashes at positions 4 and 7, are never expired.
        if (item == null || item.getExpirationDate() == null) {
            return false;
        }
        String exp = item.getExpirationDate().trim();
        if (exp.length() < 10) {
            return false;
        }
        exp = exp.substring(0, 10).replace('/', '-');
        if (exp.length() != 10 || exp.charAt(4) != '-' || exp.charAt(7) != '-') {
            return false;
        }
        return exp.compareTo(today()) < 0;
    }

    public static void bind(RemoteViews views, int widgetId, ReminderDataBean item) {
        Theme theme = themeFor(widgetId);
        Snapshot snapshot = snapshot(widgetId, item);

        // Exactly one of the two roots is visible, so the classic and skinned layouts never show
        // together.
        views.setViewVisibility(R.id.root_view, theme.classic ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.classic_root, theme.classic ? View.VISIBLE : View.GONE);
        if (theme.classic) {
            bindClassic(views, snapshot);
            return;
        }

        views.setInt(R.id.root_view, "setBackgroundResource", theme.backgroundRes);
        views.setTextViewText(R.id.medicate_name, nameText(snapshot));
        views.setTextColor(R.id.medicate_name, NAME_COLOR);

        // 状态语义：完成=绿、其余=皮肤色
        int statusColor = (!snapshot.taken || snapshot.ended) ? theme.accent : DONE_COLOR;
        views.setTextColor(R.id.pending_label, statusColor);
        views.setTextColor(R.id.clock_count_text, statusColor);
        views.setImageViewResource(R.id.status_ring, theme.ringRes);
        views.setImageViewResource(R.id.status_check, (snapshot.taken && !snapshot.ended)
                ? R.drawable.widget_reminder_check_done : theme.checkRes);
        views.setTextViewText(R.id.pending_label, snapshot.pendingLabel);
        views.setTextViewText(R.id.clock_count_text, snapshot.pendingCount);

        // The ring shows only while doses are pending, and the check only when taken and not
        // ended. An ended card hides both.
        views.setViewVisibility(R.id.status_ring, (snapshot.ended || snapshot.taken) ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.status_check, (!snapshot.ended && snapshot.taken) ? View.VISIBLE : View.GONE);

        if (snapshot.showMeta) {
            views.setTextViewText(R.id.dose_time, snapshot.time);
            views.setTextColor(R.id.dose_time, META_COLOR);
            views.setTextViewText(R.id.dose_amount, snapshot.amount);
            views.setTextColor(R.id.dose_amount, META_COLOR);
            views.setViewVisibility(R.id.dose_dot_1, View.VISIBLE);
            views.setViewVisibility(R.id.dose_amount, View.VISIBLE);
        } else {
            // The dose_time slot is reused for the hint, with the dot and amount hidden.
            views.setTextViewText(R.id.dose_time, snapshot.hint);
            views.setTextColor(R.id.dose_time, META_COLOR);
            views.setViewVisibility(R.id.dose_dot_1, View.GONE);
            views.setViewVisibility(R.id.dose_amount, View.GONE);
        }
    }

    public static void bind(View view, int widgetId, ReminderDataBean item) {
        // Same rendering as the RemoteViews bind, for an inflated View, including the per-widget
        // ended flag.
        apply(view, themeFor(widgetId), snapshot(widgetId, item));
    }

    public static void bindPreview(View view, String themeName, ReminderDataBean item) {
        // Uses the theme name directly and skips the per-widget ended flag, so only an expiration
        // date can end a preview.
        apply(view, themeByName(themeName), snapshot(item));
    }

    private static void apply(View view, Theme theme, Snapshot snapshot) {
        // Mirrors the RemoteViews bind step by step. Each view lookup is null checked, so a layout
        // without some of the ids is tolerated.
        setVisible(view, R.id.root_view, !theme.classic);
        setVisible(view, R.id.classic_root, theme.classic);
        if (theme.classic) {
            bindClassic(view, snapshot);
            return;
        }
        View root = view.findViewById(R.id.root_view);
        if (root != null) {
            root.setBackgroundResource(theme.backgroundRes);
        }
        TextView name = view.findViewById(R.id.medicate_name);
        if (name != null) {
            name.setText(nameText(snapshot));
            name.setTextColor(NAME_COLOR);
        }
        int statusColor = (!snapshot.taken || snapshot.ended) ? theme.accent : DONE_COLOR;
        setText(view, R.id.pending_label, snapshot.pendingLabel, statusColor);
        setText(view, R.id.clock_count_text, snapshot.pendingCount, statusColor);

        ImageView ring = view.findViewById(R.id.status_ring);
        ImageView check = view.findViewById(R.id.status_check);
        if (ring != null) {
            ring.setImageResource(theme.ringRes);
            ring.setVisibility((snapshot.ended || snapshot.taken) ? View.GONE : View.VISIBLE);
        }
        if (check != null) {
            check.setImageResource((snapshot.taken && !snapshot.ended)
                    ? R.drawable.widget_reminder_check_done : theme.checkRes);
            check.setVisibility((!snapshot.ended && snapshot.taken) ? View.VISIBLE : View.GONE);
        }

        if (snapshot.showMeta) {
            setText(view, R.id.dose_time, snapshot.time, META_COLOR);
            setText(view, R.id.dose_amount, snapshot.amount, META_COLOR);
            setVisible(view, R.id.dose_dot_1, true);
            setVisible(view, R.id.dose_amount, true);
        } else {
            setText(view, R.id.dose_time, snapshot.hint, META_COLOR);
            setVisible(view, R.id.dose_dot_1, false);
            setVisible(view, R.id.dose_amount, false);
        }
    }

    /**
     * 经典皮肤：名称/用法 + 打卡钮，忽略皮肤配色。
     * 名称、计数为 null 时用空串。
     */
    private static void bindClassic(RemoteViews views, Snapshot snapshot) {
        views.setTextViewText(R.id.classic_name, snapshot.name != null ? snapshot.name : "");
        views.setTextViewText(R.id.classic_describe, classicDescribe(snapshot));
        // Rest days also count as finished. They are detected by comparing the label text, so this
        // string must match the one snapshot() writes.
        boolean finished = snapshot.ended || snapshot.taken || "休息".equals(snapshot.pendingLabel);
        views.setViewVisibility(R.id.classic_finish, finished ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.classic_clock, finished ? View.GONE : View.VISIBLE);
        if (finished) {
            views.setTextViewText(R.id.classic_finish, classicFinish(snapshot));
        } else {
            views.setTextViewText(R.id.classic_action, "打卡");
            views.setTextViewText(R.id.classic_count,
                    snapshot.pendingCount != null ? snapshot.pendingCount : "");
        }
    }

    private static void bindClassic(View view, Snapshot snapshot) {
        // Text colour is fixed white in the classic skin. Nulls are passed through to the TextView
        // here, whereas the RemoteViews variant substitutes empty strings.
        setText(view, R.id.classic_name, snapshot.name, 0xFFFFFFFF);
        setText(view, R.id.classic_describe, classicDescribe(snapshot), 0xFFFFFFFF);
        boolean finished = snapshot.ended || snapshot.taken || "休息".equals(snapshot.pendingLabel);
        setVisible(view, R.id.classic_finish, finished);
        setVisible(view, R.id.classic_clock, !finished);
        if (finished) {
            setText(view, R.id.classic_finish, classicFinish(snapshot), 0xFFFFFFFF);
        } else {
            setText(view, R.id.classic_action, "打卡", 0xFFFFFFFF);
            setText(view, R.id.classic_count, snapshot.pendingCount, 0xFFFFFFFF);
        }
    }

    private static String classicDescribe(Snapshot snapshot) {
        if (snapshot.showMeta) {
            // Time and amount are joined by two spaces and then trimmed, so a missing part leaves
            // no stray spaces.
            return ((snapshot.time == null ? "" : snapshot.time) + "  "
                    + (snapshot.amount == null ? "" : snapshot.amount)).trim();
        }
        return snapshot.hint == null ? "" : snapshot.hint;
    }

    private static String classicFinish(Snapshot snapshot) {
        // Priority order: ended, then rest day, then done.
        if (snapshot.ended) {
            return "已到期";
        }
        if ("休息".equals(snapshot.pendingLabel)) {
            return "今日免服";
        }
        return "已完成";
    }

    private static CharSequence nameText(Snapshot snapshot) {
        String name = snapshot.name == null ? "" : snapshot.name;
        // The strikethrough covers the whole name and applies only when taken and not ended; an
        // empty name is returned plain.
        if (snapshot.taken && !snapshot.ended && !name.isEmpty()) {
            SpannableString spannable = new SpannableString(name);
            spannable.setSpan(new StrikethroughSpan(), 0, name.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
        return name;
    }

    /**
     * 休息日判定：repeatFrequency 为数字 N 时，以 (N+1) 天为一个周期，
     * 今天距 remindTime 的天数 % (N+1) == N 即为休息日；空、0 或非数字 → 不休息。
     */
    private static boolean isRestDay(ReminderDataBean item) {
        // Leading or trailing spaces make parseInt throw, which counts as no rest day. A negative
        // n gives false. If the interval is negative, Java's % yields zero or a negative
        // remainder, which never equals a positive n.
        String repeatFrequency = item.getRepeatFrequency();
        if (repeatFrequency == null || repeatFrequency.isEmpty()) {
            return false;
        }
        try {
            int n = Integer.parseInt(repeatFrequency);
            // For example, with N=2 the cycle is 3 days: days 0 and 1 are dose days and day 2 is a
            // rest day. N=0 (as the other widgets read it) means no cycle, so no rest day.
            return n > 0 && TimeConversionUtils.getIntervalDays(today(), item.getRemindTime()) % (n + 1) == n;
        } catch (NumberFormatException ignore) {
            return false;
        }
    }

    private static boolean isClocked(ReminderDataBean item, String time) {
        // A scheduled time counts as clocked if any clock-in for today falls in the same minute.
        for (ClickListBean click : safeClockList(item.getClockList())) {
            if (countsToday(click) && sameMinute(time, click.getClockTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 提取 HH:mm。
     * 兼容 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-ddTHH:mm" 以及裸 "HH:mm"。
     */
    private static String minute(String value) {
        // Example: "yyyy-MM-dd 8:05:30" keeps the text after the last space, "8:05:30", matches
        // "8:05" and returns "08:05". "yyyy-MM-ddT08:05" returns "08:05". An hour above 23, or
        // text with no match, returns the trimmed text.
        if (value == null) {
            return "";
        }
        String raw = value.trim();
        // A value with an ASCII or full-width semicolon holds several times, so it is only
        // trimmed.
        if (raw.indexOf(';') < 0 && raw.indexOf('；') < 0) {
            int lastSpace = raw.lastIndexOf(' ');
            if (lastSpace >= 0 && lastSpace < raw.length() - 1) {
                String afterSpace = raw.substring(lastSpace + 1).trim();
                if (afterSpace.indexOf(':') >= 0) {
                    raw = afterSpace;
                }
            }
            int lastT = raw.lastIndexOf('T');
            if (lastT >= 0 && lastT < raw.length() - 1) {
                String afterT = raw.substring(lastT + 1).trim();
                if (afterT.indexOf(':') >= 0) {
                    raw = afterT;
                }
            }
            Matcher matcher = SINGLE_TIME.matcher(raw);
            if (matcher.find()) {
                int hour = Integer.parseInt(matcher.group(1));
                if (hour <= 23) {
                    return String.format(Locale.US, "%02d:%s", hour, matcher.group(2));
                }
            }
            return raw;
        }
        // 含分号时原样返回
        return raw;
    }

    /**
     * Doses line up with takeTime by position, and the time must match an entry exactly. Example:
     * takeTime "08:00;20:00", dose "1;2", unit "mg" at 20:00 gives "2mg". If there is no match, or
     * too few doses, the first dose is used; with no doses the result is just the unit. The unit
     * is appended with no space.
     */
    private static String amount(ReminderDataBean item, String time) {
        String[] times = splitValues(item.getTakeTime());
        String[] doses = splitValues(item.getDose());
        int index = indexOf(times, time);
        String dose = index >= 0 && index < doses.length
                ? doses[index]
                : (doses.length > 0 ? doses[0] : safe(item.getDose()));
        return dose + safe(item.getUnit());
    }

    private static int indexOf(String[] values, String value) {
        // A null value returns -1; otherwise the first exact, case-sensitive match wins.
        if (value == null) {
            return -1;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static String[] splitValues(String value) {
        // Only the ASCII semicolon splits, and blank pieces are dropped: " 08:00;;20:00 " gives
        // ["08:00", "20:00"]. Null or blank input gives an empty array.
        if (value == null || value.trim().isEmpty()) {
            return new String[0];
        }
        return Arrays.stream(value.split(";"))
                .map(String::trim)
                .filter(item -> !item.isEmpty())
                .toArray(String[]::new);
    }

    private static List<ClickListBean> safeClockList(List<ClickListBean> clockList) {
        // Returns the bean's own list when there is one; a null list becomes a new empty list.
        return clockList == null ? new ArrayList<>() : clockList;
    }

    private static String today() {
        Calendar calendar = Calendar.getInstance();
        // This uses the device's current time zone and calendar, and the result is zero-padded so
        // it stays comparable as a string; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static String safe(String value) {
        // Trims as well as turning null into an empty string, so padded values compare and print
        // trimmed.
        return value == null ? "" : value.trim();
    }

    private static void setText(View root, int id, String value, int color) {
        TextView textView = root.findViewById(id);
        if (textView != null) {
            textView.setText(value);
            textView.setTextColor(color);
        }
    }

    private static void setVisible(View root, int id, boolean visible) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
