/*
 * Defines the three colour themes of the 2x4 list widget and persists the chosen one by name under
 * the WIDGET_MEDICATE_LIST_2X4 preferences key. Each theme pairs three parsed colours with
 * background, ring and check drawables. Name lookups fall back to the first entry, so callers
 * always receive a theme.
 */
package com.bradanix.medicinemanager.widget.uitls;

import android.graphics.Color;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.util.PreferenceUtil;

/**
 * 四网格任务微件专属的精简主题配色。
 */
public final class WidgetList2x4Theme {

    /**
     * Index 0 is the fallback for null or unknown names, and the hex strings are parsed when the
     * class loads.
     */
    public static final Theme[] THEMES = new Theme[]{
            new Theme("品牌蓝", "#4C8FE8", "#2568B8", "#FCFDFF",
                    R.drawable.widget_2x4_bg_blue,
                    R.drawable.widget_2x4_ring_blue,
                    R.drawable.widget_2x4_check_blue),
            new Theme("鼠尾草绿", "#568B77", "#3E6F5C", "#FFFCF7",
                    R.drawable.widget_2x4_bg_sage,
                    R.drawable.widget_2x4_ring_sage,
                    R.drawable.widget_2x4_check_sage),
            new Theme("雾紫", "#8D79C8", "#7256AB", "#FDFBFF",
                    R.drawable.widget_2x4_bg_purple,
                    R.drawable.widget_2x4_ring_purple,
                    R.drawable.widget_2x4_check_purple)
    };

    private WidgetList2x4Theme() {}

    public static Theme getSelected() {
        return getByName(PreferenceUtil.loadWidgetThemeName(WidgetConst.WIDGET_MEDICATE_LIST_2X4));
    }

    public static void save(String name) {
        // The name is normalised through getByName, so an unrecognised name is stored as the first
        // theme's name.
        PreferenceUtil.saveWidgetThemeName(WidgetConst.WIDGET_MEDICATE_LIST_2X4, getByName(name).name);
    }

    /**
     * Exact, case-sensitive match on name.
     */
    public static Theme getByName(String name) {
        if (name != null) {
            for (Theme theme : THEMES) {
                if (theme.name.equals(name)) {
                    return theme;
                }
            }
        }
        return THEMES[0];
    }

    /**
     * Immutable record whose only instances are the THEMES entries, since the constructor is
     * private. Colours become ARGB ints with full alpha; for example, "#4C8FE8" becomes
     * 0xFF4C8FE8.
     */
    public static final class Theme {
        public final String name;
        public final int controlColor;
        public final int textAccentColor;
        public final int backgroundColor;
        public final int backgroundRes;
        public final int ringRes;
        public final int checkRes;

        private Theme(String name, String controlColor, String textAccentColor,
                      String backgroundColor,
                      int backgroundRes, int ringRes, int checkRes) {
            this.name = name;
            this.controlColor = Color.parseColor(controlColor);
            this.textAccentColor = Color.parseColor(textAccentColor);
            this.backgroundColor = Color.parseColor(backgroundColor);
            this.backgroundRes = backgroundRes;
            this.ringRes = ringRes;
            this.checkRes = checkRes;
        }
    }
}
