/*
 * Lets the user pick a color theme for one widget kind, shows it on a preview of that widget's
 * layout, and saves it. onCreate reads widgetName and an optional appWidgetId from the JSON extra.
 * It then picks one of two theme tables, loads the current choice into selected, and inflates the
 * matching preview. showColors rebuilds the swatches and calls showPreview on every change. save
 * writes the choice to the store for that widget kind, refreshes widget colors and closes.
 */
package com.bradanix.medicinemanager.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.WidgetMedicateCard2x2;
import com.bradanix.medicinemanager.widget.uitls.MedicateList2x4Binder;
import com.bradanix.medicinemanager.widget.uitls.WidgetColorThemeUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetConst;
import com.bradanix.medicinemanager.widget.uitls.WidgetList2x4Theme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组件配色编辑：JSON 中 widgetName 指定组件（可带 appWidgetId 指定某张 2x2 卡片），选色、预览、保存并刷新组件。
 * 2x4 列表与 2x2 卡片用 WidgetList2x4Theme，其余可改色组件共用 WidgetColorThemeUtil 的配色。
 */
public class WidgetColorEditActivity extends AppCompatActivity {

    private static final String EXTRA_JSON = "json";

    /**
     * Kept when the extra is missing or does not parse.
     */
    private String widgetName = WidgetConst.WIDGET_HEALTH_MEDICATE;
    /**
     * For the 2x2 card, an invalid id means the card-wide default plus every placed card, not one
     * card.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private String[] names;
    private String selected;
    private LinearLayout colorContainer;
    private ViewGroup previewContainer;
    private View preview;

    public static Intent createIntent(Context context, String json) {
        Intent intent = new Intent(context, WidgetColorEditActivity.class);
        intent.putExtra(EXTRA_JSON, json);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_color_edit);
        colorContainer = findViewById(R.id.color_container);
        previewContainer = findViewById(R.id.preview_container);
        try {
            // A missing extra or bad JSON is caught and leaves the defaults, so the screen then
            // edits the health medicate widget.
            JSONObject json = new JSONObject(getIntent().getStringExtra(EXTRA_JSON));
            widgetName = json.optString("widgetName", widgetName);
            appWidgetId = json.optInt("appWidgetId", appWidgetId);
        } catch (JSONException | NullPointerException ignored) {
        }

        if (isListTheme()) {
            names = new String[WidgetList2x4Theme.THEMES.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = WidgetList2x4Theme.THEMES[i].name;
            }
            // The current choice comes from the per-card name for a card with an id, or the
            // card-wide name for a card without one. For the 2x4 list it comes from the shared
            // selection.
            String saved = isCard()
                    ? PreferenceUtil.loadWidgetThemeName(widgetName, appWidgetId)
                    : WidgetList2x4Theme.getSelected().name;
            if (isCard() && appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                saved = PreferenceUtil.loadWidgetThemeName(widgetName);
            }
            selected = WidgetList2x4Theme.getByName(saved).name;
            int layout = isCard() ? R.layout.widget_medicate_card_2x2_preview : R.layout.widget_medicate_list_2x4;
            preview = LayoutInflater.from(this).inflate(layout, previewContainer, false);
        } else {
            names = new String[WidgetColorThemeUtil.THEMES.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = WidgetColorThemeUtil.THEMES[i].name;
            }
            selected = WidgetColorThemeUtil.getSelectedTheme(widgetName).name;
            // Among the other widgets only the medicate list has its own preview layout. Any other
            // name previews the health medicate layout.
            int layout = WidgetConst.WIDGET_MEDICATE_LIST.equals(widgetName) ? R.layout.widget_medicate_list : R.layout.widget_health_medicate;
            preview = LayoutInflater.from(this).inflate(layout, previewContainer, false);
        }
        previewContainer.addView(preview);
        findViewById(R.id.save_button).setOnClickListener(v -> save());
        showColors();
    }

    private boolean isCard() {
        return WidgetConst.WIDGET_MEDICATE_CARD_2X2.equals(widgetName);
    }

    private boolean isListTheme() {
        return isCard() || WidgetConst.WIDGET_MEDICATE_LIST_2X4.equals(widgetName);
    }

    private void showColors() {
        colorContainer.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // Every swatch is recreated on each call, one per theme name, and all share the row width
        // through weight 1.
        for (String name : names) {
            TextView swatch = new TextView(this);
            swatch.setText(name);
            swatch.setGravity(Gravity.CENTER);
            swatch.setMinHeight(Math.round(40 * density));
            swatch.setTypeface(null, name.equals(selected) ? Typeface.BOLD : Typeface.NORMAL);
            GradientDrawable drawable;
            // List-family swatches are filled with the theme's control color and labelled in its
            // background color. The others use the drawable the theme utility builds, with the
            // theme's text color.
            if (isListTheme()) {
                WidgetList2x4Theme.Theme theme = WidgetList2x4Theme.getByName(name);
                drawable = new GradientDrawable();
                drawable.setColor(theme.controlColor);
                swatch.setTextColor(theme.backgroundColor);
            } else {
                WidgetColorThemeUtil.Theme theme = WidgetColorThemeUtil.getThemeByName(name);
                drawable = WidgetColorThemeUtil.createDrawable(theme, 12 * density);
                swatch.setTextColor(theme.textColor);
            }
            drawable.setCornerRadius(12 * density);
            // The selected swatch is bold with a 3 dp outline; at density 3.0 the stroke is 9 px.
            if (name.equals(selected)) {
                drawable.setStroke(Math.round(3 * density), 0xFF1B2B4A);
            }
            swatch.setBackground(drawable);
            // A tap only changes selected and redraws; nothing is stored until save.
            swatch.setOnClickListener(v -> {
                selected = name;
                showColors();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(Math.round(4 * density), 0, Math.round(4 * density), 0);
            colorContainer.addView(swatch, params);
        }
        showPreview();
    }

    private void showPreview() {
        if (!isListTheme()) {
            WidgetColorThemeUtil.applyThemeToView(preview, WidgetColorThemeUtil.getThemeByName(selected));
        } else if (isCard()) {
            WidgetList2x4Theme.Theme theme = WidgetList2x4Theme.getByName(selected);
            // The card preview falls back to the inflated view itself when it has no root_view.
            // Its pending text is tinted only if that view exists.
            View root = preview.findViewById(R.id.root_view);
            (root != null ? root : preview).setBackgroundResource(theme.backgroundRes);
            TextView pending = preview.findViewById(R.id.pending_text);
            if (pending != null) {
                pending.setTextColor(theme.textAccentColor);
            }
        } else {
            MedicateList2x4Binder.bindPreview(preview, WidgetList2x4Theme.getByName(selected));
        }
    }

    private void save() {
        if (isCard()) {
            // 指定卡片只改该卡片；否则改全部已添加的 2x2 卡片，并作为之后添加的卡片的配色
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                PreferenceUtil.saveWidgetThemeName(widgetName, appWidgetId, selected);
            } else {
                PreferenceUtil.saveWidgetThemeName(widgetName, selected);
                int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, WidgetMedicateCard2x2.class));
                // A null id array from the manager is treated as no placed cards.
                for (int id : ids == null ? new int[0] : ids) {
                    PreferenceUtil.saveWidgetThemeName(widgetName, id, selected);
                }
            }
        } else if (isListTheme()) {
            // The 2x4 list keeps one shared selection, not one per widget.
            WidgetList2x4Theme.save(selected);
        } else {
            WidgetColorThemeUtil.saveSelectedTheme(widgetName, selected);
        }
        // Runs after every branch, so placed widgets redraw with the stored choice.
        WidgetUtil.refreshWidgetColor(getApplicationContext());
        ToastUtils.showShort("保存成功");
        finish();
    }
}
