/*
 * Renders a medication reminder list widget in three forms: the live home-screen widget through
 * bind and bindItem, a fixed three-row thumbnail for the system widget picker, and an in-app
 * preview built on a plain ListView adapter. bind sorts the reminders and counts the pending ones.
 * On Android 12+ it builds each row inline; on older releases it points the list at a
 * RemoteViewsService. Each row's status comes from its scheduled time, a 30-minute grace window
 * and its clocked flag. Two pieces of process-wide static state, a pulse key with its morph stage
 * and a hold key, change how a matching row is sorted and drawn. Each begin call raises a
 * generation counter, so advance or end calls from an earlier sequence are rejected. Medicine
 * icons come first from a bundled resource, then from a cached file, then from an asynchronous
 * download that broadcasts a rebind once the file is saved.
 */
package com.bradanix.medicinemanager.widget.uitls;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.ClickListBean;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.http.WidgetHttpUtil;
import com.bradanix.medicinemanager.interfaces.ImageCallBack;
import com.bradanix.medicinemanager.util.ImageUtil;
import com.bradanix.medicinemanager.util.StorageBitmapUtil;
import com.bradanix.medicinemanager.widget.WidgetMedicateList2x4;
import com.bradanix.medicinemanager.widget.service.MedicateList2x4Service;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 2x4 待服用清单的绑定工具。
 * <p>
 * 同时服务“远程集合视图”与“应用内预览”两种场景：
 * <ul>
 *     <li>真实小组件使用 {@link #bind(Context, RemoteViews, int, List)}，Android 12+ 让外层 {@link RemoteViews}
 *     持有 row 列表的 {@link RemoteViews.RemoteCollectionItems}，每条 row 用
 *     {@link #bindItem(Context, ReminderDataBean, Calendar, String, WidgetList2x4Theme.Theme)} 单独构造；</li>
 *     <li>应用内预览使用 {@link #bindPreview(View, WidgetList2x4Theme.Theme)} 直接给
 *     inflate 出来的 View 赋值。</li>
 * </ul>
 * 状态判定（{@link #statusOf(ReminderDataBean, Calendar)}）以"宽限期"模型为准：
 * 未到时间为 {@link Status#UPCOMING}，到点后宽限内为 {@link Status#DUE}，
 * 超出宽限仍未服用为 {@link Status#OVERDUE}（排在列表最上方），已打卡为 {@link Status#DONE}。
 */
public final class MedicateList2x4Binder {

    /** 列表行点击时附带的 fill-in 标记。 */
    public static final String EXTRA_LIST_CLICK = "list_click";
    /**
     * Click kinds carried under EXTRA_LIST_CLICK; bindItem sets CLICK_CANCEL on rows already
     * clocked and CLICK_CLOCK on all others.
     */
    public static final String CLICK_CANCEL = "cancel";
    public static final String CLICK_CLOCK = "clock";
    public static final String CLICK_DETAIL = "detail";

    /** 宽限时长，到点后超过该分钟数仍未服用则判为过期。 */
    public static final int GRACE_MINUTES = 30;

    /** 待办一行的视觉状态（决定状态图标与时间文字颜色）。 */
    public enum Status {
        /** 未到服药时间。 */
        UPCOMING,
        /** 已到服药时间、仍在宽限期内。 */
        DUE,
        /** 超出宽限仍未服用。 */
        OVERDUE,
        /** 已服用。 */
        DONE
    }

    /**
     * Text colors shared by the widget rows and the in-app preview adapter, so both render the
     * same way.
     */
    private static final int NAME_COLOR = Color.parseColor("#1E2430");
    private static final int META_COLOR = Color.parseColor("#8B909A");
    private static final int DONE_NAME_COLOR = Color.parseColor("#8E939C");
    /** 已完成行的时间文字颜色。 */
    private static final int DONE_TIME_COLOR = Color.parseColor("#B0B4BC");
    /** 已完成行的元信息文字颜色（比 META_COLOR 更浅）。 */
    private static final int DONE_META_COLOR = Color.parseColor("#B4B8C0");
    /**
     * Time color used by timeColor for rows past their grace window.
     */
    private static final int OVERDUE_COLOR = Color.parseColor("#E58A43");

    /** 从 {@code ClickListBean.createTime} 中提取 {@code HH:mm} 片段，例如 "实际 08:03" → "08:03"。 */
    private static final Pattern CLOCK_HM = Pattern.compile("(\\d{1,2}:\\d{2})");

    /** 进入 Pulse Confirm 态的待服用记录 key（remindId + ":" + takeTime），未处于 Confirm 则为 null。 */
    private static volatile String holdDoseKey;

    /** Pulse Morph 剧本校验：每次启动单调递增的代际号，用于让过期剧本自动作废。 */
    private static final AtomicInteger PULSE_GENERATION = new AtomicInteger();

    /** 处于 Pulse Morph 剧本中的记录 key 及其当前形变阶段。 */
    private static volatile String pulseDoseKey;
    /**
     * Morph stage for the row named by pulseDoseKey. bindItem strikes min(stage, 3) thirds of the
     * name and switches to the finished style once the stage reaches 4.
     */
    private static volatile int pulsePortion;

    /** 长按 Confirm 的代际号，用于松手/取消时校验是否仍是最新一次 Confirm。 */
    private static final AtomicInteger HOLD_GENERATION = new AtomicInteger();

    /** 服务端图片下载进行中的集合，避免重复发起同一张图片的请求。 */
    private static final Set<String> LOADING_IMAGES =
            Collections.synchronizedSet(new HashSet<String>());

    /** 未携带药品图片时的兜底图标，按药品 id 循环取用。 */
    private static final int[] FALLBACK_ICONS = {
            R.mipmap.medicine_1,
            R.mipmap.medicine_3,
            R.mipmap.medicine_2
    };

    /** 全部完成后的标题，按一年中的第几天选取。 */
    private static final String[] DONE_HEADERS = {
            "今天全部完成 ›",
            "今天的药都吃完啦 ›",
            "今日服药已完成 ›",
            "真棒，今天都吃完了 ›",
            "今天按时完成啦 ›"
    };

    /**
     * Holds only static helpers and state, so it is never instantiated.
     */
    private MedicateList2x4Binder() {
    }

    /** 启动 Pulse Morph 剧本；返回代际号供后续阶段校验。 */
    public static int beginPulse(String doseKey) {
        // Starting a pulse drops any hold, and beginHold drops any pulse, so after either begin
        // call at most one of the two keys is set.
        clearHold();
        pulseDoseKey = doseKey;
        pulsePortion = 0;
        // Callers must pass this number to advancePulse and endPulse. Any later beginPulse,
        // beginHold or clearPulse raises the counter, which makes those calls from the older
        // sequence return false.
        return PULSE_GENERATION.incrementAndGet();
    }

    /** 推进到下一形变阶段；代际号与最新剧本不一致时返回 false（过期剧本自动作废）。 */
    public static boolean advancePulse(int generation, int portion) {
        if (generation != PULSE_GENERATION.get()) {
            return false;
        }
        // The stage only becomes visible the next time bindItem builds the rows, because nothing
        // here triggers a redraw.
        pulsePortion = portion;
        return true;
    }

    /** 结束当前剧本以恢复常态。 */
    public static boolean endPulse(int generation) {
        // Same generation check as advancePulse: an end call from a superseded sequence must not
        // clear the key of a newer pulse.
        if (generation != PULSE_GENERATION.get()) {
            return false;
        }
        // Resets the key and stage but leaves the counter alone; the generation passed in is
        // already the latest.
        pulseDoseKey = null;
        pulsePortion = 0;
        return true;
    }

    /**
     * Unconditional reset that also raises the generation, so any advance or end call still in
     * flight from the current sequence now fails.
     */
    public static void clearPulse() {
        pulseDoseKey = null;
        pulsePortion = 0;
        PULSE_GENERATION.incrementAndGet();
    }

    /** 指定记录卡片是否正处于 Pulse Morph 剧本中。 */
    public static boolean isPulsing(String doseKey) {
        // Compares against the same "id:takeTime" key that isPulse builds from a bean; for
        // example, reminder 12 at "08:00" gives "12:08:00".
        return doseKey != null && doseKey.equals(pulseDoseKey);
    }

    /** 进入 Pulse Confirm：记录进入态的待服用记录。返回代际号供松手校验。 */
    public static int beginHold(String doseKey) {
        holdDoseKey = doseKey;
        // Confirm 接管形变表现，停掉可能仍在进行的 Pulse Morph 剧本。
        clearPulse();
        // An endHold call with any older number is ignored, so only the release of the newest hold
        // clears the key.
        return HOLD_GENERATION.incrementAndGet();
    }

    /** 结束 Pulse Confirm（松手 / 取消）；代际号校验保证只有最新一次 Confirm 的收尾会真正释放。 */
    public static boolean endHold(int generation) {
        // Example: beginHold returns 5, then a second beginHold returns 6. The first gesture's
        // release calls endHold(5), which fails, so the second hold stays active.
        if (generation != HOLD_GENERATION.get()) {
            return false;
        }
        holdDoseKey = null;
        return true;
    }

    /**
     * Unconditional drop that also raises the generation, so the pending endHold of the current
     * hold becomes a no-op.
     */
    public static void clearHold() {
        holdDoseKey = null;
        HOLD_GENERATION.incrementAndGet();
    }

    /**
     * Reads the volatile field once into a local, so the null check and the comparison see the
     * same value even if another thread changes the key in between.
     */
    private static boolean isPulse(ReminderDataBean bean) {
        final String key = pulseDoseKey;
        return bean != null && key != null
                && key.equals(bean.getId() + ":" + bean.getTakeTime());
    }

    /**
     * The hold key is only consulted by sortStatus. It moves the row in the list but does not
     * change how bindItem draws it.
     */
    private static boolean isHold(ReminderDataBean bean) {
        final String key = holdDoseKey;
        return bean != null && key != null
                && key.equals(bean.getId() + ":" + bean.getTakeTime());
    }

    // ------------------------------------------------------------------
    // 集合视图绑定（小组件实例）
    // ------------------------------------------------------------------

    /**
     * 把一份 row 列表绑定到主 widget RemoteViews，包括 remote collection adapter（Android 12+
     * inline 模式 / 旧版 service 模式），同时填好头部标题、空状态和 fill-in 模板。
     *
     * @param baseContext   上下文（取应用 package，渲染 PendingIntent 时需要）
     * @param views         外层 RemoteViews，列表 row 由它的 remote adapter 填充
     * @param widgetId      小组件实例 ID
     * @param list          待服用列表
     */
    public static void bind(Context baseContext, RemoteViews views, int widgetId, List<ReminderDataBean> list) {
        // Reads the theme once so the header and every row share it.
        WidgetList2x4Theme.Theme theme = WidgetList2x4Theme.getSelected();
        // One Calendar snapshot is passed to sorting, counting and every row, so all statuses are
        // judged against the same minute.
        Calendar now = Calendar.getInstance();
        // A null list is treated as empty. sortForDisplay drops null beans and pendingCount skips
        // them, so the two stay consistent.
        List<ReminderDataBean> sorted = sortForDisplay(list == null ? new ArrayList<ReminderDataBean>() : list, now);
        int pending = pendingCount(list == null ? new ArrayList<ReminderDataBean>() : list, now);
        // A zero-padded year-month-day key used both for the header link target and to pick
        // today's clock records in actualTime.
        String today = formatDateKey(now);

        views.setInt(R.id.root_view, "setBackgroundResource", theme.backgroundRes);
        // Calendar.MONTH is zero-based, hence the +1; October reads 9 and is shown as "10月".
        views.setTextViewText(R.id.date_text, (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DATE) + "日");
        views.setTextViewText(R.id.week_text, weekday(now));
        views.setTextColor(R.id.pending_text, theme.textAccentColor);
        // The count comes from statusOf rather than sortStatus, so a row under a hold still counts
        // as pending in the header.
        views.setTextViewText(R.id.pending_text, headerText(pending, sorted.isEmpty(), now));
        // Slot 0x28 (40) combines with the widget id in openPage to give this header link its own
        // request code and data URI per widget.
        views.setOnClickPendingIntent(R.id.pending_text, openPage(baseContext, widgetId, 0x28, listPath(today)));

        // An empty sorted list hides the list view and shows the empty-state view; otherwise the
        // reverse.
        if (sorted.isEmpty()) {
            views.setViewVisibility(R.id.medicate_list, View.GONE);
            views.setViewVisibility(R.id.empty_state, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.medicate_list, View.VISIBLE);
            views.setViewVisibility(R.id.empty_state, View.GONE);
        }

        // Android 12 (S) and later accept the row RemoteViews directly. itemId supplies stable
        // ids, so the host can keep rows identified across updates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RemoteViews.RemoteCollectionItems.Builder builder = new RemoteViews.RemoteCollectionItems.Builder()
                    .setHasStableIds(true)
                    .setViewTypeCount(1);
            for (int i = 0; i < sorted.size(); i++) {
                ReminderDataBean data = sorted.get(i);
                builder.addItem(itemId(data), bindItem(baseContext, data, now, today, theme));
            }
            views.setRemoteAdapter(R.id.medicate_list, builder.build());
        } else {
            // On older releases the rows come from MedicateList2x4Service. Intent equality ignores
            // extras, so the per-widget data URI is what keeps each widget's service intent, and
            // therefore its factory, separate.
            Intent serviceIntent = new Intent(baseContext, MedicateList2x4Service.class);
            serviceIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            serviceIntent.setData(Uri.parse("medicinemanager://medicate2x4/" + widgetId));
            views.setRemoteAdapter(R.id.medicate_list, serviceIntent);
        }
        // On a tap, the host merges this template with the row's fill-in intent from fillIn. That
        // is why the template must be the mutable variant: the extras are added at tap time.
        views.setPendingIntentTemplate(R.id.medicate_list,
                WidgetUpdateHelper.getMutableCollectionPending(baseContext, WidgetMedicateList2x4.class, widgetId, "com.dyd.action.list"));
    }

    /**
     * 构造一条 row 的 RemoteViews，供外层集合（Android 12+）或 RemoteViewsService（旧式）使用。
     * 整行通过 fill-in Intent 点击，用 Extra 区分打卡与取消打卡。
     */
    public static RemoteViews bindItem(Context context, ReminderDataBean bean, Calendar now,
                                       String today, WidgetList2x4Theme.Theme theme) {
        // Builds a fresh row view per call, using the pulse state as read at this moment.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_2x4_row);
        // status follows the clocked flag and drives the status icon, the actual-time text and the
        // click kind. renderStatus below drives only the time color.
        Status status = statusOf(bean, now);
        boolean done = status == Status.DONE;
        boolean pulsing = isPulse(bean);
        // A clocked row that is not mid-pulse is drawn fully finished.
        boolean finished = done && !pulsing;
        // 形变阶段 portion≥4 时按已完成样式绘制。
        boolean morph = finished || (pulsing && pulsePortion >= 4);
        // Cases: a clocked row with no pulse gives morph true and is drawn as DONE. A pulsing row
        // at stage 2 gives morph false and falls to the next branch. A pulsing row at stage 4 is
        // drawn as DONE whatever its clocked flag.
        Status renderStatus = morph ? Status.DONE : status;
        // While a pulse is mid-morph, the clocked flag is ignored for color. A row clocked seconds
        // ago keeps its time-based color, for example overdue, until stage 4.
        if (pulsing && !morph) {
            // 形变未完成前时间颜色按纯时间态绘制
            renderStatus = timeStatus(bean, now);
        }
        // Color 0 is fully transparent, matching the Color.TRANSPARENT set by the preview adapter.
        views.setInt(R.id.row, "setBackgroundColor", 0);

        views.setTextViewText(R.id.time, safe(bean.getTakeTime()));
        views.setTextColor(R.id.time, timeColor(morph ? Status.DONE : renderStatus));

        applyMedicineIcon(context, views, bean);
        // Alpha 140 out of 255 dims the icon on finished rows; the preview adapter uses the same
        // pair of values.
        views.setInt(R.id.icon, "setImageAlpha", morph ? 140 : 255);

        // 药名划线：已完成全划穿(3)；形变中按阶段逐步划入。
        int strike = finished ? 3
                : (pulsing ? Math.min(pulsePortion, 3) : 0);
        // Example: a six-character name at stage 2 strikes ceil(6 × 2 / 3) = 4 characters. A
        // finished row passes 3 and strikes the whole name.
        views.setTextViewText(R.id.name, nameText(bean.getMedicineName(), morph, strike));
        views.setTextColor(R.id.name, morph ? DONE_NAME_COLOR : NAME_COLOR);

        views.setTextViewText(R.id.meta, metaText(bean, theme, morph));

        // The icon follows status, not renderStatus, so a clocked row mid-pulse already shows the
        // theme check while its name is still being struck.
        views.setImageViewResource(R.id.status_icon, statusIcon(status, theme));

        // Only clocked rows look up an actual time. An empty result, meaning no matching record
        // for today, hides the view.
        String actual = done ? actualTime(bean, today) : "";
        if (actual.isEmpty()) {
            views.setViewVisibility(R.id.actual_time, View.GONE);
        } else {
            views.setViewVisibility(R.id.actual_time, View.VISIBLE);
            views.setTextViewText(R.id.actual_time, actual);
            views.setTextColor(R.id.actual_time, META_COLOR);
        }

        // The click kind is chosen from the clocked flag, not from the morph stage, so tapping a
        // morphing row that is already clocked sends a cancel.
        setFillIn(views, fillIn(done ? CLICK_CANCEL : CLICK_CLOCK, bean), R.id.row);
        return views;
    }

    // ------------------------------------------------------------------
    // 系统控件选择器预览（不含动态数据）
    // ------------------------------------------------------------------

    /** 由系统组件选择器用来生成预览缩略图。内容是固定的三条演示数据，颜色由当前选中主题决定。 */
    public static RemoteViews buildPinPreview(Context context) {
        // The picker thumbnail uses static layout text; only the theme background, accent color,
        // the three meta lines and the done row's icons and name are set here.
        WidgetList2x4Theme.Theme theme = WidgetList2x4Theme.getSelected();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_medicate_list_2x4_preview);
        views.setInt(R.id.root_view, "setBackgroundResource", theme.backgroundRes);
        views.setTextColor(R.id.pending_text, theme.textAccentColor);
        // The last argument dims the meta segment; only the third demo row, which shows as done,
        // passes true.
        views.setTextViewText(R.id.meta_1, metaText("爸爸", "1粒", "早餐后", theme, false));
        views.setTextViewText(R.id.meta_2, metaText("妈妈", "1片", "午餐后", theme, false));
        views.setTextViewText(R.id.meta_3, metaText("奶奶", "1片", "早餐后", theme, true));
        views.setImageViewResource(R.id.status_icon_2, theme.ringRes);
        views.setImageViewResource(R.id.status_icon_3, theme.checkRes);
        // The two-argument nameText with true strikes the whole name and greys it, matching a
        // finished live row.
        views.setTextViewText(R.id.name_3, nameText("维生素B族", true));
        views.setTextColor(R.id.name_3, DONE_NAME_COLOR);
        return views;
    }

    // ------------------------------------------------------------------
    // 应用内预览
    // ------------------------------------------------------------------

    /** app 内的 widget 预览，用本地 demo 数据就地绑定。 */
    public static void bindPreview(View root, WidgetList2x4Theme.Theme theme) {
        // Without a root or a theme there is nothing to bind, so the call is a no-op.
        if (root == null || theme == null) {
            return;
        }
        // Each lookup in this method is null-checked, so a root lacking any of these ids is
        // skipped silently rather than failing.
        View rootView = root.findViewById(R.id.root_view);
        if (rootView != null) {
            rootView.setBackgroundResource(theme.backgroundRes);
        }
        // Fixed demo date and weekday; the preview does not read the clock.
        setText(root, R.id.date_text, "10月19日");
        setText(root, R.id.week_text, "周一");
        TextView pending = root.findViewById(R.id.pending_text);
        if (pending != null) {
            pending.setText("待服用 2项 ›");
            pending.setTextColor(theme.textAccentColor);
        }

        ListView list = root.findViewById(R.id.medicate_list);
        View empty = root.findViewById(R.id.empty_state);
        if (empty != null) {
            empty.setVisibility(View.GONE);
        }
        if (list != null) {
            // The three demo rows cover the overdue, due and done styles, so the preview shows
            // each color and icon.
            list.setVisibility(View.VISIBLE);
            // 演示数据三行：08:00 已过期 / 12:30 待服 / 07:00 已服
            list.setAdapter(new PreviewAdapter(root.getContext(), theme, new PreviewRow[]{
                    new PreviewRow("08:00", "维生素D", "爸爸", "1粒", "早餐后", "", Status.OVERDUE, R.mipmap.medicine_1),
                    new PreviewRow("12:30", "钙片", "妈妈", "1片", "午餐后", "", Status.DUE, R.mipmap.medicine_3),
                    new PreviewRow("07:00", "维生素B族", "奶奶", "1片", "早餐后", "07:06", Status.DONE, R.drawable.widget_2x4_pill_orange)
            }));
        }
    }

    // ------------------------------------------------------------------
    // 状态 / 排序
    // ------------------------------------------------------------------

    /**
     * 状态判定：已打卡项恒为已服用；否则按"现在/预定/宽限"三态划分。
     */
    public static Status statusOf(ReminderDataBean bean, Calendar now) {
        // A clocked reminder is DONE whatever its time. A null bean falls through to timeStatus
        // and reads as UPCOMING.
        if (bean != null && bean.isClock()) {
            return Status.DONE;
        }
        return timeStatus(bean, now);
    }

    /** 纯时间三态（忽略是否已服用）：用于 Pulse Morph 期间的排序与时间色。 */
    private static Status timeStatus(ReminderDataBean bean, Calendar now) {
        // Example: takeTime "08:00" gives a plan of 480. At 08:20 current is 500, giving DUE. At
        // 08:30 current is 510, still DUE because the bound is inclusive. At 08:31 current is 511,
        // which is over 510, giving OVERDUE. An unparseable time gives UPCOMING.
        int plan = toMinutes(bean == null ? null : bean.getTakeTime());
        if (plan < 0 || now == null) {
            return Status.UPCOMING;
        }
        // Minutes since midnight only; the date is not compared, so every reminder is treated as
        // belonging to today.
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (current < plan) {
            return Status.UPCOMING;
        }
        if (current > plan + GRACE_MINUTES) {
            return Status.OVERDUE;
        }
        return Status.DUE;
    }

    /** 待服用数（不含已服用项）。 */
    public static int pendingCount(List<ReminderDataBean> list, Calendar now) {
        // A null list counts zero; null entries inside the list are skipped.
        if (list == null) {
            return 0;
        }
        int count = 0;
        for (ReminderDataBean bean : list) {
            if (bean == null) {
                continue;
            }
            // UPCOMING, DUE and OVERDUE all count as pending.
            if (statusOf(bean, now) != Status.DONE) {
                count++;
            }
        }
        return count;
    }

    /**
     * 已过期 → 宽限内待服 → 未到时间 → 已服用；同组内按计划时间升序。
     */
    public static List<ReminderDataBean> sortForDisplay(List<ReminderDataBean> source, Calendar now) {
        // Works on a copy, so the caller's list is not reordered. Dropping nulls here lets the
        // comparator call methods on both sides without checks.
        List<ReminderDataBean> list = new ArrayList<>();
        if (source != null) {
            for (ReminderDataBean bean : source) {
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        // Collections.sort is stable, so rows with equal rank and time keep their input order.
        // Unparseable times map to -1 and sort first within their group.
        Collections.sort(list, (lhs, rhs) -> {
            int diff = Integer.compare(rank(sortStatus(lhs, now)),
                    rank(sortStatus(rhs, now)));
            if (diff != 0) {
                return diff;
            }
            return Integer.compare(toMinutes(lhs.getTakeTime()), toMinutes(rhs.getTakeTime()));
        });
        return list;
    }

    /** 排序用状态：形变中的记录按纯时间态参与排序，不因已打卡而即刻下沉。 */
    private static Status sortStatus(ReminderDataBean bean, Calendar now) {
        // A pulsing row keeps its time-based bucket, so it stays in place while it morphs instead
        // of jumping to the bottom the moment it is clocked. The pulse check runs before the hold
        // check.
        if (isPulse(bean)) {
            return timeStatus(bean, now);
        }
        if (isHold(bean)) {
            // Pulse Confirm 期间提前按"已服用"参与分组排序。
            return Status.DONE;
        }
        return statusOf(bean, now);
    }

    /** 排序桶位次：数字越小越靠前。 */
    private static int rank(Status status) {
        // OVERDUE sorts first, then DUE, then UPCOMING, then DONE; matches the class comment's
        // order.
        switch (status) {
            case OVERDUE:
                return 0;
            case DUE:
                return 1;
            case UPCOMING:
                return 2;
            case DONE:
            default:
                return 3;
        }
    }

    // ------------------------------------------------------------------
    // 视觉映射
    // ------------------------------------------------------------------

    private static int timeColor(Status status) {
        // DUE and UPCOMING share the plain name color. Only overdue and finished rows get distinct
        // time colors.
        if (status == Status.OVERDUE) {
            return OVERDUE_COLOR;
        }
        if (status == Status.DONE) {
            return DONE_TIME_COLOR;
        }
        return NAME_COLOR;
    }

    /** 状态图标：主题里的 ring（待服）与 check（完成），以及 clock/alert 两态图标。 */
    private static int statusIcon(Status status, WidgetList2x4Theme.Theme theme) {
        // UPCOMING and OVERDUE use fixed drawables; DUE and DONE take their icons from the theme.
        switch (status) {
            case UPCOMING:
                return R.drawable.widget_2x4_clock;
            case DUE:
                return theme.ringRes;
            case OVERDUE:
                return R.drawable.widget_2x4_alert;
            case DONE:
            default:
                return theme.checkRes;
        }
    }

    /** 药品名：已完成时整段划线并置灰。 */
    private static CharSequence nameText(String name, boolean strike) {
        // Maps the flag onto thirds: true strikes all three and greys the name, false returns it
        // unstyled.
        return nameText(name, strike, strike ? 3 : 0);
    }

    /** strike 为划线的三分之几（0=不划，≥3=整段划穿）；done 时整段置灰。 */
    private static CharSequence nameText(String name, boolean done, int strike) {
        // A strike of 0 or less, or an empty name, returns plain text with no spans, even when
        // done is true.
        String text = safe(name);
        if (text.isEmpty() || strike <= 0) {
            return text;
        }
        int length = text.length();
        // Rounds up to whole characters. For "钙片" (length 2) at strike 1, ceil(2 / 3) = 1
        // character is struck.
        int end = strike >= 3 ? length : (int) Math.ceil(length * strike / 3.0);
        // Keeps the end within 1..length, so any positive strike marks at least one character.
        end = Math.max(1, Math.min(length, end));
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StrikethroughSpan(), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (done) {
            // Greying covers the whole name even when the strike is partial.
            spannable.setSpan(new ForegroundColorSpan(DONE_NAME_COLOR), 0, length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** "对象 · 用量 · 备注"，对象段按主题色染色。 */
    private static CharSequence metaText(ReminderDataBean bean, WidgetList2x4Theme.Theme theme, boolean done) {
        // A blank nickname falls back to "本人", so the accent-colored person segment is never
        // empty.
        String person = safe(bean.getNickName()).trim();
        if (person.isEmpty()) {
            person = "本人";
        }
        String dose = doseText(bean.getDose(), bean.getUnit());
        String note = safe(bean.getRemark()).trim();
        return metaText(person, dose, note, theme, done);
    }

    private static CharSequence metaText(String person, String dose, String note,
                                         WidgetList2x4Theme.Theme theme, boolean done) {
        // Example: person "爸爸", dose "1粒", empty note gives "爸爸 · 1粒". Characters 0–2 get the
        // theme accent and the rest get the meta color.
        StringBuilder builder = new StringBuilder(person);
        if (!dose.isEmpty()) {
            builder.append(" · ").append(dose);
        }
        if (!note.isEmpty()) {
            builder.append(" · ").append(note);
        }
        SpannableString spannable = new SpannableString(builder.toString());
        spannable.setSpan(new ForegroundColorSpan(theme.textAccentColor), 0, person.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Skipped when neither dose nor note was appended, since a zero-length span would add
        // nothing.
        if (builder.length() > person.length()) {
            spannable.setSpan(new ForegroundColorSpan(done ? DONE_META_COLOR : META_COLOR),
                    person.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Examples: "1" with "粒" gives "1粒"; "1粒" with "粒" stays "1粒" rather than doubling the unit;
     * an empty dose returns the unit alone, and both empty return "".
     */
    private static String doseText(String dose, String unit) {
        String value = safe(dose).trim();
        String suffix = safe(unit).trim();
        if (value.isEmpty()) {
            return suffix;
        }
        if (suffix.isEmpty() || value.endsWith(suffix)) {
            return value;
        }
        return value + suffix;
    }

    /** 已服用行的实际服药时刻（{@code HH:mm}），取当天与计划时间匹配的打卡记录；没有则返回空。 */
    private static String actualTime(ReminderDataBean bean, String today) {
        // A record matches when its clock time equals the row's takeTime exactly as strings. The
        // first matching record wins.
        List<ClickListBean> clicks = bean.getClockList();
        if (clicks == null) {
            return "";
        }
        for (ClickListBean click : clicks) {
            if (click == null || !safe(bean.getTakeTime()).equals(safe(click.getClockTime()))) {
                continue;
            }
            String date = safe(click.getClockDate());
            // An empty date is accepted. startsWith lets a date carrying a time suffix after the
            // year-month-day key still match today.
            if (!date.isEmpty() && !date.startsWith(today)) {
                continue;
            }
            // Returns from the first match even when its createTime has no HH:mm part, in which
            // case the row shows no actual time.
            return extractHm(click.getCreateTime());
        }
        return "";
    }

    /** 从 createTime 中抽取第一个 HH:mm 片段并规整为 2 位补零。 */
    private static String extractHm(String raw) {
        if (raw == null) {
            return "";
        }
        // Example: "8:03:15" matches "8:03" first, which is padded to "08:03".
        Matcher matcher = CLOCK_HM.matcher(raw);
        if (!matcher.find()) {
            return "";
        }
        String[] parts = matcher.group(1).split(":");
        return String.format(Locale.US, "%02d:%02d",
                Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    // ------------------------------------------------------------------
    // 图片解析（内置 mipmap/drawable → 本地文件 → 异步网络拉取）
    // ------------------------------------------------------------------

    private static void applyMedicineIcon(Context context, RemoteViews views, ReminderDataBean bean) {
        // Resolution order: bundled resource by file name, then the cached bitmap, then a
        // background download. The fallback icon covers the row until a later bind.
        String image = firstImageKey(bean);
        int local = lookupMedicineArt(context, image);
        if (local != 0) {
            views.setImageViewResource(R.id.icon, local);
            return;
        }
        if (image != null && !image.isEmpty()) {
            // Slashes would be read as directories, so they are flattened. The same name is used
            // when the download is saved, which is how a later bind finds it.
            String fileName = image.replace("/", "_");
            Bitmap bitmap = StorageBitmapUtil.loadBitmapFromInternalStorage(context, fileName);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.icon, scaleForIcon(bitmap));
                return;
            }
            // Only starts a download. This bind continues to the fallback icon, and the rebind
            // broadcast from the callback redraws the row.
            requestUserImage(context, image, fileName);
        }
        // floorMod keeps the index within 0..2 even for negative ids; for example, -1 gives 2. A
        // medicine id of 0 falls back to the reminder id.
        int key = bean.getMedicineId() != 0 ? bean.getMedicineId() : bean.getId();
        views.setImageViewResource(R.id.icon, FALLBACK_ICONS[Math.floorMod(key, FALLBACK_ICONS.length)]);
    }

    /**
     * image is preferred over picture. Both are trimmed, and an empty string means neither is set.
     */
    private static String firstImageKey(ReminderDataBean bean) {
        String image = bean.getImage();
        if (image != null && !image.trim().isEmpty()) {
            return image.trim();
        }
        String picture = bean.getPicture();
        if (picture != null && !picture.trim().isEmpty()) {
            return picture.trim();
        }
        return "";
    }

    private static void requestUserImage(Context context, final String image, final String fileName) {
        // Set.add returns false when the name is already present, so at most one download per file
        // runs at a time. The entry is removed when the callback runs, success or not, so a failed
        // load can be retried on a later bind.
        if (!LOADING_IMAGES.add(fileName)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // The application context is used because the callback may outlive the context passed in.
        WidgetHttpUtil.setContext(appContext);
        WidgetHttpUtil.getImage(image, new ImageCallBack() {
            @Override
            public void ImageCallBack(boolean status, Bitmap bitmap) {
                LOADING_IMAGES.remove(fileName);
                if (status && bitmap != null) {
                    // The bitmap is rounded (radius 8) before saving, so cached files are stored
                    // already styled and scaleForIcon only resizes them.
                    Bitmap rounded = ImageUtil.getRoundedCornerBitmap(appContext, bitmap, 8f);
                    StorageBitmapUtil.saveBitmapToInternalStorage(appContext, rounded, fileName);
                    // Sent only after the file is saved, so the rebind that the widget provider
                    // performs finds the image in storage instead of requesting it again.
                    Intent refresh = new Intent(appContext, WidgetMedicateList2x4.class);
                    refresh.setAction("com.dyd.action.rebind2x4");
                    refresh.setPackage(appContext.getPackageName());
                    refresh.setData(Uri.parse("medicinemanager://medicate2x4/image/" + fileName.hashCode()));
                    appContext.sendBroadcast(refresh);
                }
            }
        }, WidgetCardNameUtil.getCardName(WidgetMedicateList2x4.class));
    }

    private static Bitmap scaleForIcon(Bitmap source) {
        // Fits the bitmap into a 128-pixel box keeping its aspect ratio. For example, 512×256
        // gives a ratio of 0.25 and a result of 128×64; bitmaps already within the box are
        // returned unchanged.
        final int maxSize = 128;
        int width = source.getWidth();
        int height = source.getHeight();
        if (width <= 0 || height <= 0 || (width <= maxSize && height <= maxSize)) {
            return source;
        }
        float ratio = Math.min((float) maxSize / width, (float) maxSize / height);
        Bitmap scaled = Bitmap.createScaledBitmap(source,
                Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
        // The source was loaded from storage only for this row, so it is recycled once a separate
        // scaled copy exists.
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    /**
     * Example: "img/medicine_2.png?v=3" loses the query, then the directory, then the extension,
     * leaving "medicine_2". Only a '?' after position 0 is cut, a trailing slash keeps the whole
     * string, and a leading dot is kept.
     */
    private static int lookupMedicineArt(Context context, String image) {
        if (image == null || image.isEmpty()) {
            return 0;
        }
        String name = image;
        int query = name.indexOf('?');
        if (query > 0) {
            name = name.substring(0, query);
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0 && slash < name.length() - 1) {
            name = name.substring(slash + 1);
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        if (name.isEmpty()) {
            return 0;
        }
        // getIdentifier returns 0 when nothing matches; mipmap is tried before drawable, and 0
        // tells the caller to try the file cache.
        int art = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        if (art == 0) {
            art = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        return art;
    }

    // ------------------------------------------------------------------
    // 小工具
    // ------------------------------------------------------------------

    private static int toMinutes(String time) {
        // Examples: "08:00" gives 480, "8:5" gives 485, "08:00:00" gives 480 with seconds ignored,
        // and "ab:cd" gives -1. Any result below 0 means no usable time.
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

    /**
     * Any value outside Monday to Saturday falls through to "周日".
     */
    private static String weekday(Calendar calendar) {
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return "周一";
            case Calendar.TUESDAY:
                return "周二";
            case Calendar.WEDNESDAY:
                return "周三";
            case Calendar.THURSDAY:
                return "周四";
            case Calendar.FRIDAY:
                return "周五";
            case Calendar.SATURDAY:
                return "周六";
            case Calendar.SUNDAY:
            default:
                return "周日";
        }
    }

    /**
     * Month is one-based and zero-padded, with the day padded to two digits, so the key compares
     * reliably against stored date prefixes.
     */
    private static String formatDateKey(Calendar calendar) {
        return String.format(Locale.US, "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE));
    }

    /**
     * 列表头：还有待服用或列表为空时显示“待服用 N项 ›”；全部完成后改为完成标题。
     */
    private static String headerText(int pending, boolean empty, Calendar now) {
        // An empty list, or a null calendar, shows "待服用 0项 ›" rather than a completion title.
        if (pending > 0 || empty || now == null) {
            return "待服用 " + pending + "项 ›";
        }
        // Rotates through the titles by day of year and stays fixed within a day; day 292 gives
        // 292 % 5 = 2, the third title.
        return DONE_HEADERS[now.get(Calendar.DAY_OF_YEAR) % DONE_HEADERS.length];
    }

    /**
     * In-app route passed to MainActivity in the widgetPage extra.
     */
    private static String listPath(String day) {
        return "/remindMeds?time=" + day;
    }

    private static String detailPath(int remindId) {
        return "/remindDetails?id=" + remindId;
    }

    /**
     * Uri.encode escapes the colon, so "08:00" is sent as "08%3A00" in the query.
     */
    private static String recordPath(ReminderDataBean bean) {
        return detailPath(bean.getId()) + "&clockTime=" + Uri.encode(safe(bean.getTakeTime()));
    }

    /**
     * Minutes are below 1440, which is less than 2^20, so distinct (id, time) pairs never collide.
     * For example, id 3 at 08:00 gives 3 × 1048576 + 480 = 3146208. Unparseable times count as 0.
     */
    private static long itemId(ReminderDataBean bean) {
        return (((long) bean.getId()) << 20) + Math.max(toMinutes(bean.getTakeTime()), 0);
    }

    /**
     * Extras merged into the list's template PendingIntent on tap; the receiver identifies the row
     * by reminder id and take time, and reads the action from EXTRA_LIST_CLICK.
     */
    private static Intent fillIn(String click, ReminderDataBean bean) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_LIST_CLICK, click);
        intent.putExtra("remind_id", bean.getId());
        intent.putExtra("take_time", safe(bean.getTakeTime()));
        return intent;
    }

    /**
     * Binds the same fill-in to each given view, so any of them triggers the same row action.
     */
    private static void setFillIn(RemoteViews views, Intent intent, int... ids) {
        for (int id : ids) {
            views.setOnClickFillInIntent(id, intent);
        }
    }

    /**
     * The data URI and the request code widgetId × 100 + slot keep intents apart per widget and
     * slot; for example, widget 7 with slot 40 gives 740. FLAG_UPDATE_CURRENT refreshes the target
     * extra on each bind.
     */
    private static PendingIntent openPage(Context context, int widgetId, int slot, String target) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("widgetPage", target);
        intent.setData(Uri.parse("medicinemanager://widget/" + widgetId + "/" + slot));
        return PendingIntent.getActivity(context, widgetId * 100 + slot, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void setText(View root, int id, String text) {
        TextView view = root.findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Maps null to "" so callers can trim, compare and measure without null checks.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    // ------------------------------------------------------------------
    // App 内预览用的简化 Adapter
    // ------------------------------------------------------------------

    private static final class PreviewRow {
        /**
         * Display-ready values for one demo row; requirement fills the note segment of the meta
         * line, and an empty actual hides the actual-time view.
         */
        final String time;
        final String name;
        final String person;
        final String dose;
        final String requirement;
        final String actual;
        final Status status;
        final int iconRes;

        PreviewRow(String time, String name, String person, String dose, String requirement,
                   String actual, Status status, int iconRes) {
            this.time = time;
            this.name = name;
            this.person = person;
            this.dose = dose;
            this.requirement = requirement;
            this.actual = actual;
            this.status = status;
            this.iconRes = iconRes;
        }
    }

    /**
     * Reuses the widget row layout and the same color, icon and meta helpers as bindItem. It
     * strikes the name through a paint flag rather than a span, so a done row is always struck in
     * full.
     */
    private static final class PreviewAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final WidgetList2x4Theme.Theme theme;
        private final PreviewRow[] rows;

        PreviewAdapter(Context context, WidgetList2x4Theme.Theme theme, PreviewRow[] rows) {
            this.inflater = LayoutInflater.from(context);
            this.theme = theme;
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.length;
        }

        @Override
        public Object getItem(int position) {
            return rows[position];
        }

        @Override
        public long getItemId(int position) {
            // The rows are a fixed array, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep their previous row's state, so every field is set on each call,
            // including clearing the strike flag and hiding the actual time.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.widget_2x4_row, parent, false);
            }
            PreviewRow row = rows[position];
            boolean done = row.status == Status.DONE;
            view.setBackgroundColor(Color.TRANSPARENT);
            TextView time = view.findViewById(R.id.time);
            time.setText(row.time);
            time.setTextColor(timeColor(row.status));

            ImageView icon = view.findViewById(R.id.icon);
            icon.setImageResource(row.iconRes);
            icon.setImageAlpha(done ? 140 : 255);

            TextView name = view.findViewById(R.id.name);
            name.setText(row.name);
            name.setTextColor(done ? DONE_NAME_COLOR : NAME_COLOR);
            if (done) {
                // Toggling only the strike bit keeps the view's other paint flags intact.
                name.setPaintFlags(name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                name.setPaintFlags(name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            TextView meta = view.findViewById(R.id.meta);
            meta.setText(metaText(row.person, row.dose, row.requirement, theme, done));

            ImageView statusIcon = view.findViewById(R.id.status_icon);
            statusIcon.setImageResource(statusIcon(row.status, theme));

            TextView actual = view.findViewById(R.id.actual_time);
            if (row.actual.isEmpty()) {
                actual.setVisibility(View.GONE);
            } else {
                actual.setVisibility(View.VISIBLE);
                actual.setText(row.actual);
                actual.setTextColor(META_COLOR);
            }
            return view;
        }
    }
}
