/*
 * Lets the user pick one active medication reminder from today's server list to show on a
 * home-screen widget, and for the reminder card also choose a colour theme with a live preview.
 * readIntent turns the launching Intent into mode fields (widget name from the action, widget id,
 * add-to-desktop flag), and setupStyle and initData build the UI from them. initData loads the
 * stored selection, then fetches the list over HTTP and fills the adapter on the UI thread. The
 * confirm button either stores a pending choice and asks to pin a new widget, or saves the choice
 * for an existing widget id or widget name and refreshes the widgets. item is the current
 * selection shared by the adapter callback, initData, the preview and the confirm handler.
 */
package com.bradanix.medicinemanager.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.adapter.ChooseMedicateAdapter;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.databinding.ActivityChooseMedicateBinding;
import com.bradanix.medicinemanager.http.WidgetHttpUtil;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.WidgetMedicineReminder;
import com.bradanix.medicinemanager.widget.uitls.MedicineReminderBinder;
import com.bradanix.medicinemanager.widget.uitls.WidgetCardNameUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DialogChooseMedicateActivity extends AppCompatActivity {
    public static final String EXTRA_ADD_TO_DESKTOP = "addToDesktop";
    public static final String EXTRA_MEDICINE_ENDED = "medicineEnded";
    private ActivityChooseMedicateBinding binding;
    /**
     * INVALID_APPWIDGET_ID after readIntent when no id extra was given; that selects the per-name
     * storage path instead of the per-id one.
     */
    private int widgetId = 0;
    private String widgetName;
    private boolean addToDesktop;
    private boolean reminderCard;
    /**
     * Replaced in setupStyle by the stored theme of the widget, so this initial value only matters
     * before that runs.
     */
    private String selectedTheme = "经典";
    /**
     * Inflated once and reused across onNewIntent; it stays null when the widget is not the
     * reminder card, which turns refreshStylePreview into a no-op.
     */
    private View stylePreview;

    private ChooseMedicateAdapter chooseMedicateAdapter;//listview的适配器
    private ReminderDataBean item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChooseMedicateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.listView.setLayoutManager(new LinearLayoutManager(this));

        // The transparent bars plus the layout flags let the dialog content draw behind the status
        // and navigation bars.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // Must run before the adapter is built and before setupStyle, since both read widgetName
        // and reminderCard.
        readIntent(getIntent());
        chooseMedicateAdapter = new ChooseMedicateAdapter(this, null,widgetName);
        binding.listView.setAdapter(chooseMedicateAdapter);
        chooseMedicateAdapter.setClickCallback(reminderDataBean -> {
            item = reminderDataBean;
            refreshStylePreview();
        });
        setupStyle();
        initData();
        addEvent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity instance is reused for a new widget, so the Intent is stored and the
        // adapter replaced to drop the previous list. addEvent is not repeated because its
        // listeners read the fields at click time.
        setIntent(intent);
        readIntent(intent);
        chooseMedicateAdapter = new ChooseMedicateAdapter(this, null,widgetName);
        binding.listView.setAdapter(chooseMedicateAdapter);
        chooseMedicateAdapter.setClickCallback(reminderDataBean -> {
            item = reminderDataBean;
            refreshStylePreview();
        });
        setupStyle();
        initData();
    }

    private void readIntent(Intent intent) {
        widgetName = intent == null ? null : intent.getAction();
        // A null Intent leaves no widget id and turns off add-to-desktop mode.
        widgetId = intent == null ? AppWidgetManager.INVALID_APPWIDGET_ID : intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        addToDesktop = intent != null && intent.getBooleanExtra(EXTRA_ADD_TO_DESKTOP, false);
        // Only the widget name "WidgetMedicineReminder" enables the theme panel and theme saving.
        reminderCard = "WidgetMedicineReminder".equals(widgetName);
        binding.entryButton.setText(addToDesktop ? "添加到桌面" : "确认应用");
        if (intent != null && intent.getBooleanExtra(EXTRA_MEDICINE_ENDED, false)) {
            ToastUtils.showShort("该药品已到期，请重新选择");
        }
    }

    private void addEvent() {
        binding.entryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add-to-desktop mode does not require a selection: the pending theme and medicine
                // are stored first, and the boolean tells addWidget whether a medicine was
                // pre-chosen.
                if (addToDesktop) {
                    if (reminderCard) {
                        PreferenceUtil.savePendingWidgetTheme(widgetName, selectedTheme);
                    }
                    if (item != null) {
                        PreferenceUtil.savePendingWidgetMedicine(item);
                        WidgetUtil.addWidget(DialogChooseMedicateActivity.this, WidgetMedicineReminder.class, true);
                    } else {
                        WidgetUtil.addWidget(DialogChooseMedicateActivity.this, WidgetMedicineReminder.class, false);
                    }
                    finish();
                    return;
                }
                if(item==null){
                    ToastUtils.showShort("请选择药品");
                    return;
                }
                // With a real widget id the data, a cleared expired flag and the theme are stored
                // for that widget alone. Without one only the data is stored under the widget
                // name, and the chosen theme is not saved.
                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    PreferenceUtil.saveWidgetShowData(widgetName,widgetId, item);
                    PreferenceUtil.setWidgetMedicineEnded(widgetName, widgetId, false);
                    if (reminderCard) {
                        MedicineReminderBinder.saveTheme(widgetId, selectedTheme);
                    }
                } else {
                    PreferenceUtil.saveWidgetShowData(widgetName, item);
                }
                ToastUtils.showShort("应用成功");
                // Refreshes widgets through the application context because the activity finishes
                // on the next line.
                WidgetUtil.refreshWidget(getApplicationContext());
                finish();
            }
        });
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initData(){
        // Add mode starts with no selection; otherwise the stored choice is shown straight away in
        // the preview, before the network list arrives.
        if (addToDesktop) {
            item = null;
        } else if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            item = PreferenceUtil.loadWidgetShowData(widgetName, widgetId);
        } else {
            item = PreferenceUtil.loadWidgetShowData(widgetName);
        }
        refreshStylePreview();
        Calendar date = Calendar.getInstance();
        date.setTime(new Date());
        // Calendar.MONTH is zero-based, hence the +1: on 5 March 2024 it returns 2 and the date
        // becomes "2024-03-05". Locale.US keeps the digits ASCII.
        String queryDate = String.format(Locale.US, "%04d-%02d-%02d",
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH));
        WidgetHttpUtil.setContext(this);
        WidgetHttpUtil.HttpGetRemindList(queryDate, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("dyd", "get fail:"+e.toString());
                // OkHttp runs these callbacks off the main thread, so every view update is posted
                // through runOnUiThread.
                runOnUiThread(() -> showListState(null));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if(response.code()==200){
                    Log.e("dyd", "success");
                    // string() reads and closes the body, so only the non-200 branch needs an
                    // explicit close.
                    List<ReminderDataBean> reminderDataBeans = GsonUtil.fromJsonArray(response.body().string(), ReminderDataBean.class).getData();
                    if (reminderDataBeans != null) {
                        // Paused reminders are dropped; only entries with isPause equal to 0 can
                        // be chosen. A null data list is passed on unchanged and shows the empty
                        // hint.
                        reminderDataBeans = reminderDataBeans.stream()
                                .filter(bean -> bean.getIsPause() == 0)
                                .collect(Collectors.toList());
                    }
                    List<ReminderDataBean> finalReminderDataBeans = reminderDataBeans;
                    runOnUiThread(() -> {
                        chooseMedicateAdapter.updateData(finalReminderDataBeans);
                        showListState(finalReminderDataBeans);
                        // After the list is replaced, the selection stored for this widget is
                        // highlighted again by matching reminder id.
                        if (item != null) {
                            chooseMedicateAdapter.setSelectedByReminderId(item.getId());
                        }
                    });
                } else {
                    response.close();
                    runOnUiThread(() -> showListState(null));
                }
            }
        },WidgetCardNameUtil.getCardName(widgetName));
    }

    private void setupStyle() {
        binding.stylePanel.setVisibility(reminderCard ? View.VISIBLE : View.GONE);
        if (!reminderCard) {
            return;
        }
        if (stylePreview == null) {
            // The real widget layout is inflated as the preview. It is added only once, so a later
            // onNewIntent does not stack a second copy.
            stylePreview = LayoutInflater.from(this).inflate(R.layout.widget_medicine_reminder, binding.stylePreview, false);
            // The width is capped at 176dp and shrunk on narrow screens. At density 3 on a
            // 1080px-wide screen it is min(528, 1080 − 288) = 528px.
            int maxPreviewWidth = Math.min(dp(176), getResources().getDisplayMetrics().widthPixels - dp(96));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    maxPreviewWidth,
                    dp(60),
                    Gravity.CENTER);
            binding.stylePreview.addView(stylePreview, layoutParams);
        }
        // The starting theme is the one stored for this widget id.
        selectedTheme = MedicineReminderBinder.themeFor(widgetId).name;
        binding.styleBlue.setOnClickListener(v -> chooseStyle("浅蓝"));
        binding.styleGreen.setOnClickListener(v -> chooseStyle("浅绿"));
        binding.styleBeige.setOnClickListener(v -> chooseStyle("暖米色"));
        binding.styleClassic.setOnClickListener(v -> chooseStyle("经典"));
        chooseStyle(selectedTheme);
    }

    private void chooseStyle(String theme) {
        // The name is read back from the theme object that themeByName returns, and the four chip
        // checks below compare against that value.
        selectedTheme = MedicineReminderBinder.themeByName(theme).name;
        markStyleChip(binding.styleBlue, "浅蓝".equals(selectedTheme), 0xFF4C7FD0);
        markStyleChip(binding.styleGreen, "浅绿".equals(selectedTheme), 0xFF597E5B);
        markStyleChip(binding.styleBeige, "暖米色".equals(selectedTheme), 0xFF9B7551);
        markStyleChip(binding.styleClassic, "经典".equals(selectedTheme), 0xFF5D80D2);
        refreshStylePreview();
    }

    /**
     * A fresh rounded background with a 12dp corner radius is built on every call. Text uses the
     * chip's accent colour whether or not it is selected.
     */
    private void markStyleChip(TextView chip, boolean selected, int color) {
        chip.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getResources().getDisplayMetrics().density * 12);
        if (selected) {
            drawable.setColor(0xFFFFFFFF);
            // The stroke is 1.5dp rounded to whole pixels: at density 2.75 that is (int)(4.125 +
            // 0.5) = 4px.
            drawable.setStroke((int) (getResources().getDisplayMetrics().density * 1.5f + 0.5f), color);
        } else {
            drawable.setColor(0xFFF7F8FA);
            drawable.setStroke((int) (getResources().getDisplayMetrics().density + 0.5f), 0xFFE3E6EC);
        }
        chip.setBackground(drawable);
        chip.setTextColor(color);
    }

    private void refreshStylePreview() {
        if (stylePreview == null) {
            return;
        }
        // Redraws the preview with the current theme and item, so both a chip tap and a list tap
        // update it.
        MedicineReminderBinder.bindPreview(stylePreview, selectedTheme, item);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 60dp at density 2.75 is 165px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void showListState(List<ReminderDataBean> items) {
        if (items == null || items.isEmpty()) {
            binding.emptyHint.setVisibility(View.VISIBLE);
            // In add mode the hint wording mentions adding to the desktop, because adding does not
            // require a selection.
            binding.emptyHint.setText(addToDesktop ? "暂无用药提醒，也可以先添加到桌面" : "暂无用药提醒");
        } else {
            binding.emptyHint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
