/*
 * Builds the desktop widget screen. It has one tappable row per entry in the offered table that
 * adds that widget, a list of reminder and 2x2 card widgets already placed, guide rows, and two
 * preference-backed switches. The added list is rebuilt in every onResume, so changes made in the
 * medicine chooser or the color editor show up on return. Reminder rows edit their theme in place
 * and broadcast a refresh to that widget. 2x2 rows open the color editor for their own widget id.
 */
package com.bradanix.medicinemanager.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.databinding.DialogWidgetAddGuideBinding;
import com.bradanix.medicinemanager.databinding.ItemAddedMedicateCard2x2Binding;
import com.bradanix.medicinemanager.databinding.ItemAddedMedicineReminderBinding;
import com.bradanix.medicinemanager.util.DevicesUtil;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.Widget2x4ChoseMedicate;
import com.bradanix.medicinemanager.widget.WidgetDrinkWater;
import com.bradanix.medicinemanager.widget.WidgetHealthDay;
import com.bradanix.medicinemanager.widget.WidgetHealthDay_1x2;
import com.bradanix.medicinemanager.widget.WidgetHealthMedicate;
import com.bradanix.medicinemanager.widget.WidgetMedicateCard2x2;
import com.bradanix.medicinemanager.widget.WidgetMedicateList;
import com.bradanix.medicinemanager.widget.WidgetMedicateList2x4;
import com.bradanix.medicinemanager.widget.WidgetMedicineReminder;
import com.bradanix.medicinemanager.widget.WidgetNoiseDetection;
import com.bradanix.medicinemanager.widget.uitls.MedicineReminderBinder;
import com.bradanix.medicinemanager.widget.uitls.WidgetConst;
import com.bradanix.medicinemanager.widget.uitls.WidgetList2x4Theme;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Set;

/**
 * 桌面卡片页：可添加的组件、已添加的用药提醒/2x2 卡片、添加指导，以及组件打卡震动与植物开关。
 */
public class WidgetCardListActivity extends AppCompatActivity {

    /**
     * Used as the preference key for reminder widgets and as the intent action sent to the
     * chooser.
     */
    private static final String REMINDER = "WidgetMedicineReminder";
    /**
     * Each entry pairs a row label with the provider class passed to addWidget. Rows appear in
     * this order.
     */
    private static final Object[][] OFFERED = {
            {"用药提醒", WidgetMedicineReminder.class},
            {"用药卡片 2x2", WidgetMedicateCard2x2.class},
            {"今日用药 2x4", WidgetMedicateList2x4.class},
            {"用药清单", WidgetMedicateList.class},
            {"服药记录", WidgetHealthMedicate.class},
            {"选择药品 2x4", Widget2x4ChoseMedicate.class},
            {"喝水打卡", WidgetDrinkWater.class},
            {"噪音检测", WidgetNoiseDetection.class},
            {"每日健康", WidgetHealthDay.class},
            {"每日健康 1x2", WidgetHealthDay_1x2.class}
    };

    private LinearLayout cardContainer;
    private LinearLayout cardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_card_list);
        cardContainer = findViewById(R.id.card_container);
        cardList = findViewById(R.id.card_list);

        for (Object[] offered : OFFERED) {
            TextView row = newRow((String) offered[0] + "　＋添加");
            // Held in a local so each click handler captures its own provider class.
            Class<?> widgetClass = (Class<?>) offered[1];
            row.setOnClickListener(v -> addWidget(widgetClass));
            cardContainer.addView(row);
        }

        findViewById(R.id.add_guide_row).setOnClickListener(v -> showAddGuide());
        View vivoGuide = findViewById(R.id.vivo_guide_row);
        vivoGuide.setVisibility(DevicesUtil.isVivo() ? View.VISIBLE : View.GONE);
        // vivo 需在应用设置中开启"桌面快捷方式"权限才能添加
        vivoGuide.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()))));

        CompoundButton vibrate = findViewById(R.id.checkin_vibrate_switch);
        // The stored value is applied before the listener is attached, so restoring it does not
        // write it back.
        vibrate.setChecked(PreferenceUtil.isWidgetCheckInVibrateEnabled());
        vibrate.setOnCheckedChangeListener((b, checked) -> PreferenceUtil.setWidgetCheckInVibrateEnabled(checked));

        CompoundButton plant = findViewById(R.id.plant_switch);
        // One switch sets the plant flag of both the health medicate and medicate list widgets,
        // though its shown state is read from the health medicate one. The refresh redraws placed
        // widgets right away.
        plant.setChecked(PreferenceUtil.isWidgetPlantEnabled(WidgetConst.WIDGET_HEALTH_MEDICATE));
        plant.setOnCheckedChangeListener((b, checked) -> {
            PreferenceUtil.setWidgetPlantEnabled(WidgetConst.WIDGET_HEALTH_MEDICATE, checked);
            PreferenceUtil.setWidgetPlantEnabled(WidgetConst.WIDGET_MEDICATE_LIST, checked);
            WidgetUtil.refreshWidget(getApplicationContext());
        });
        // Tapping anywhere on the row toggles the switch, which fires the listener above.
        findViewById(R.id.plant_switch_row).setOnClickListener(v -> plant.toggle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt here rather than in onCreate, so the list matches widgets added, removed or
        // re-themed while the screen was hidden.
        showAdded();
    }

    private void addWidget(Class<?> widgetClass) {
        if (widgetClass == WidgetMedicineReminder.class) {
            // 先选药品与皮肤，再由选择页发起添加
            Intent intent = new Intent(this, DialogChooseMedicateActivity.class);
            intent.setAction(REMINDER);
            intent.putExtra(DialogChooseMedicateActivity.EXTRA_ADD_TO_DESKTOP, true);
            startActivity(intent);
            return;
        }
        if (widgetClass == WidgetMedicateCard2x2.class) {
            // 新卡片沿用颜色编辑页为 2x2 卡片选定的配色，添加回调中写入新卡片
            String theme = PreferenceUtil.loadWidgetThemeName(WidgetConst.WIDGET_MEDICATE_CARD_2X2);
            PreferenceUtil.savePendingWidgetTheme(WidgetConst.WIDGET_MEDICATE_CARD_2X2, WidgetList2x4Theme.getByName(theme).name);
        }
        WidgetUtil.addWidget(this, widgetClass);
    }

    /**
     * 已添加的用药提醒卡片（可换皮肤、换药品）与 2x2 卡片（可改配色）。
     */
    private void showAdded() {
        // Cleared first so repeated resumes do not stack duplicate rows.
        cardList.removeAllViews();
        for (int id : widgetIds(WidgetMedicineReminder.class, REMINDER)) {
            ItemAddedMedicineReminderBinding item = ItemAddedMedicineReminderBinding.inflate(getLayoutInflater(), cardList, false);
            bindReminder(item, id);
            cardList.addView(item.getRoot());
        }
        for (int id : widgetIds(WidgetMedicateCard2x2.class, WidgetConst.WIDGET_MEDICATE_CARD_2X2)) {
            ItemAddedMedicateCard2x2Binding item = ItemAddedMedicateCard2x2Binding.inflate(getLayoutInflater(), cardList, false);
            WidgetList2x4Theme.Theme theme = WidgetList2x4Theme.getByName(
                    PreferenceUtil.loadWidgetThemeName(WidgetConst.WIDGET_MEDICATE_CARD_2X2, id));
            // Counts entries not yet clocked. Three entries with one clocked give 待服用 2项 and the
            // ring icon; zero pending shows the check icon.
            int pending = 0;
            List<ReminderDataBean> list = PreferenceUtil.loadWidgetListData(WidgetConst.WIDGET_MEDICATE_CARD_2X2, id);
            for (ReminderDataBean bean : list) {
                if (!bean.isClock()) {
                    pending++;
                }
            }
            item.addedLabel.setText("已添加");
            item.header.setBackgroundColor(theme.controlColor);
            item.pendingText.setText("待服用 " + pending + "项");
            item.pendingText.setTextColor(theme.textAccentColor);
            item.statusIcon.setImageResource(pending > 0 ? theme.ringRes : theme.checkRes);
            // Each card opens the color editor scoped to its own widget id.
            item.previewCard.setOnClickListener(v -> editCardColor(id));
            cardList.addView(item.getRoot());
        }
    }

    private void bindReminder(ItemAddedMedicineReminderBinding item, int id) {
        ReminderDataBean data = PreferenceUtil.loadWidgetShowData(REMINDER, id);
        // The theme saved for this widget id decides which binder call fills the row and which
        // chip is highlighted.
        MedicineReminderBinder.Theme theme = MedicineReminderBinder.themeFor(id);
        if (theme.classic) {
            // 列表项没有经典皮肤的视图，用首个皮肤展示内容
            MedicineReminderBinder.bindPreview(item.getRoot(), MedicineReminderBinder.THEMES[0].name, data);
        } else {
            MedicineReminderBinder.bind(item.getRoot(), id, data);
        }
        item.getRoot().setVisibility(View.VISIBLE);
        item.addedLabel.setText("已添加");
        // Chips map by index onto THEMES 0 to 3, so THEMES needs at least four entries in this
        // order.
        TextView[] chips = {item.themeBlue, item.themeGreen, item.themeBeige, item.themeClassic};
        for (int i = 0; i < chips.length; i++) {
            String name = MedicineReminderBinder.THEMES[i].name;
            chips[i].setText(name);
            chips[i].setSelected(name.equals(theme.name));
            // The current theme is marked selected at full opacity; the others are dimmed to half.
            chips[i].setAlpha(name.equals(theme.name) ? 1f : 0.5f);
            // A tap saves the theme for this id and asks the placed widget to redraw. It then
            // rebinds this same row, so chip states and listeners match the new choice.
            chips[i].setOnClickListener(v -> {
                MedicineReminderBinder.saveTheme(id, name);
                refreshReminder(id);
                bindReminder(item, id);
            });
        }
        item.changeMedicine.setOnClickListener(v -> {
            Intent intent = new Intent(this, DialogChooseMedicateActivity.class);
            intent.setAction(REMINDER);
            // Passes the existing widget id here, where addWidget passes the add-to-desktop flag.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            startActivity(intent);
        });
    }

    private void refreshReminder(int id) {
        // The explicit component and package address the INIT broadcast to this app's reminder
        // provider for one widget id.
        Intent intent = new Intent(this, WidgetMedicineReminder.class);
        intent.setAction(WidgetConst.INIT);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void editCardColor(int id) {
        // These keys are the ones WidgetColorEditActivity reads, so the editor saves only this
        // card's colors.
        JSONObject json = new JSONObject();
        try {
            json.put("widgetName", WidgetConst.WIDGET_MEDICATE_CARD_2X2);
            json.put("appWidgetId", id);
        } catch (JSONException ignored) {
        }
        startActivity(WidgetColorEditActivity.createIntent(this, json.toString()));
    }

    private void showAddGuide() {
        DialogWidgetAddGuideBinding guide = DialogWidgetAddGuideBinding.inflate(getLayoutInflater());
        LinearLayout root = guide.getRoot();
        // Steps are added only when the inflated layout has no children of its own.
        if (root.getChildCount() == 0) {
            root.addView(newRow("1. 长按桌面空白处，进入编辑状态"));
            root.addView(newRow("2. 点击“小组件”或“卡片”"));
            root.addView(newRow("3. 找到本应用的组件，拖到桌面"));
        }
        new AlertDialog.Builder(this).setView(root).setPositiveButton("知道了", null).show();
    }

    private Set<Integer> widgetIds(Class<?> widgetClass, String widgetName) {
        // Combines ids recorded in preferences under this name with ids the system reports for the
        // provider. The set keeps one copy of an id found in both.
        Set<Integer> ids = PreferenceUtil.getWidgetIdsByWidgetName(widgetName);
        int[] systemIds = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, widgetClass));
        if (systemIds != null) {
            for (int id : systemIds) {
                ids.add(id);
            }
        }
        return ids;
    }

    private TextView newRow(String text) {
        TextView row = new TextView(this);
        // 12 dp of padding in pixels: at density 2.0 that is 24 px on each side.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(15);
        row.setText(text);
        return row;
    }
}
