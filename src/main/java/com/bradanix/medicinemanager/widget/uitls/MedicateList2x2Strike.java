/*
 * Binds rows of the 2x2 medicine list widget and holds the state of a strike-through animation
 * that runs on one dose after clock-in. beginPulse(doseKey) returns a generation number.
 * advancePulse and endPulse act only while that generation is current, so a newer pulse,
 * clearPulse or beginHold turns an older animation's remaining steps into no-ops. apply reads the
 * shared key and portion: the pulsing row is struck through in thirds for portions 1–3, and it
 * shows the taken icon only from portion 4. Hold generations are separate: beginPulse ends any
 * hold, and beginHold clears the pulse.
 */
package com.bradanix.medicinemanager.widget.uitls;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.ReminderDataBean;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 2x2 服药清单（WidgetMedicateList）的划线动画与行绑定，与 {@link MedicateList2x4Binder} 的
 * Pulse / Hold 剧本同一套路：打卡成功后药名分 3 段逐步划穿，第 4 帧起按已服用绘制。
 */
public final class MedicateList2x2Strike {

    /**
     * Each start or clear increments a counter, so a caller holding an older number is rejected.
     * AtomicInteger keeps increments from different threads from being lost.
     */
    private static final AtomicInteger PULSE_GENERATION = new AtomicInteger();
    private static final AtomicInteger HOLD_GENERATION = new AtomicInteger();

    /** 划线中的记录 key（remindId + ":" + takeTime）及当前帧。 */
    private static volatile String pulseDoseKey;
    /**
     * Read by apply when rows are bound and written by the pulse methods; volatile so readers on
     * other threads see the latest write.
     */
    private static volatile int pulsePortion;

    private MedicateList2x2Strike() {
    }

    /** 稳定行 id：id << 20 加计划分钟数，同一提醒的不同时间不会相撞。 */
    public static long itemId(ReminderDataBean bean) {
        // Example: id 5 and "08:30" give (5 << 20) + 510 = 5242880 + 510 = 5243390. An unparsable
        // time adds 0. Minutes of a day stay below 2^20, so they never reach the id bits.
        return (((long) bean.getId()) << 20) + Math.max(toMinutes(bean.getTakeTime()), 0);
    }

    /** 绑定一行 widget_2x2_list_view_item：药名（含时间，按动画帧划线）、用量、已服/未服图标。 */
    public static void apply(RemoteViews views, ReminderDataBean bean) {
        boolean pulsing = isPulse(bean);
        // A portion is capped at 3, which is a full strike. A non-pulsing row is fully struck when
        // clocked in and not struck otherwise.
        int strike = pulsing ? Math.min(pulsePortion, 3) : (bean.isClock() ? 3 : 0);
        views.setTextViewText(R.id.medicate_name, nameText(bean, strike));
        views.setTextViewText(R.id.medicate_describe,
                safe(bean.getNickName()) + " " + safe(bean.getDose()) + safe(bean.getUnit()));
        // While pulsing, the taken icon waits until portion 4. Frames 1–3 therefore show the
        // strike growing over the not-taken icon.
        boolean done = bean.isClock() && (!pulsing || pulsePortion >= 4);
        views.setViewVisibility(R.id.image_true, done ? View.VISIBLE : View.INVISIBLE);
        views.setViewVisibility(R.id.image_false, done ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Resets the portion to 0 and returns the new generation, which the caller passes back to
     * advancePulse and endPulse.
     */
    public static int beginPulse(String doseKey) {
        // 划线剧本接管，结束可能仍在进行的保持期
        HOLD_GENERATION.incrementAndGet();
        pulseDoseKey = doseKey;
        pulsePortion = 0;
        return PULSE_GENERATION.incrementAndGet();
    }

    /**
     * Returns false once superseded, so the caller can stop its animation.
     */
    public static boolean advancePulse(int generation, int portion) {
        if (generation != PULSE_GENERATION.get()) {
            return false;
        }
        pulsePortion = portion;
        return true;
    }

    /**
     * Only the owning generation clears the key, so a superseded animation cannot erase a newer
     * pulse.
     */
    public static boolean endPulse(int generation) {
        if (generation != PULSE_GENERATION.get()) {
            return false;
        }
        pulseDoseKey = null;
        pulsePortion = 0;
        return true;
    }

    /**
     * A null key never matches, even when no pulse is running.
     */
    public static boolean isPulsing(String doseKey) {
        return doseKey != null && doseKey.equals(pulseDoseKey);
    }

    /**
     * Increments the generation unconditionally, so any running pulse's advance and end calls fail
     * from now on.
     */
    public static void clearPulse() {
        pulseDoseKey = null;
        pulsePortion = 0;
        PULSE_GENERATION.incrementAndGet();
    }

    /** 取消打卡后的保持期：停掉划线剧本，返回代际号供落定校验。 */
    public static int beginHold() {
        clearPulse();
        return HOLD_GENERATION.incrementAndGet();
    }

    public static boolean endHold(int generation) {
        // True only if no beginHold or beginPulse has happened since this hold began.
        return generation == HOLD_GENERATION.get();
    }

    /** 落定排序：未服用在前、已服用在后，组内按服药时间。 */
    public static void sortSettled(List<ReminderDataBean> beans) {
        if (beans == null) {
            return;
        }
        // Clocked-in rows go after the others. Within a group, takeTime strings are compared as
        // text, which orders zero-padded HH:mm correctly ("08:00" before "12:30"). A null time
        // compares as "null".
        beans.sort((a, b) -> {
            if (a.isClock() != b.isClock()) {
                return a.isClock() ? 1 : -1;
            }
            return String.valueOf(a.getTakeTime()).compareTo(String.valueOf(b.getTakeTime()));
        });
    }

    private static boolean isPulse(ReminderDataBean bean) {
        final String key = pulseDoseKey;
        // The key format, id + ":" + takeTime, must match the doseKey callers pass to beginPulse.
        return key != null && key.equals(bean.getId() + ":" + bean.getTakeTime());
    }

    /** "药名(08:00)"，药名超过 7 字截为 6 字加省略号；strike 为划线的三分之几。 */
    private static CharSequence nameText(ReminderDataBean bean, int strike) {
        String name = safe(bean.getMedicineName());
        // A name of exactly 7 characters is kept. An 8-character name becomes its first 6 plus
        // "...".
        if (name.length() > 7) {
            name = name.substring(0, 6) + "...";
        }
        String text = name + "(" + bean.getTakeTime() + ")";
        if (strike <= 0) {
            return text;
        }
        // Example: "Aspirin(08:00)" has 14 characters. Strike 1 gives ceil(14/3) = 5, strike 2
        // gives ceil(28/3) = 10, and 3 gives 14. Math.max makes at least one character struck.
        int end = strike >= 3 ? text.length() : (int) Math.ceil(text.length() * strike / 3.0);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StrikethroughSpan(), 0, Math.max(1, end), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Used only for row ids, with no range check: "08:30" gives 510. Null, no colon, or
     * non-numeric parts give -1.
     */
    private static int toMinutes(String time) {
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

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
