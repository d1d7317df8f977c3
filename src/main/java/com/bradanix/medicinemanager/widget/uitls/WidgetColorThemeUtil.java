/*
 * Holds the fixed set of gradient colour themes for the home-screen widgets, stores the chosen
 * theme by name in preferences, and paints that theme onto widgets in two ways. For live View
 * trees it builds rounded gradient drawables and walks the child views. For RemoteViews it pushes
 * a drawable resource, text colours and colour filters to fixed view ids. Every lookup goes
 * through getThemeByName, so a null or unknown name falls back to the first theme.
 * applyThemeToView(View, String) and applyThemeToListItem leave widget names outside
 * isColorEditableWidget untouched.
 */
package com.bradanix.medicinemanager.widget.uitls;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.util.PreferenceUtil;

public final class WidgetColorThemeUtil {
    /**
     * Order matters here, because index 0 is the fallback for any unrecognised name. Each entry
     * gives a gradient start colour, an end colour, a text and icon colour, and a drawable used
     * for RemoteViews backgrounds. The hex strings are parsed once when the class loads, so a
     * malformed one makes class initialisation fail.
     */
    public static final Theme[] THEMES = new Theme[]{
            new Theme("默认", "#6FABFF", "#408DF9", "#FFFFFF", R.drawable.widget_theme_default),
            new Theme("青漪", "#D2FCF1", "#AFFCE3", "#00684B", R.drawable.widget_theme_qingyi),
            new Theme("知秋", "#FFE097", "#FFBD5E", "#C77400", R.drawable.widget_theme_zhiqiu),
            new Theme("海明", "#B1E1FC", "#7BC4FA", "#206BA1", R.drawable.widget_theme_haiming),
            new Theme("紫岚", "#90A0F4", "#3C6EE7", "#FFFFFF", R.drawable.widget_theme_zilan),
            new Theme("梦情", "#FBA9A9", "#CAA6FF", "#C1444F", R.drawable.widget_theme_mengqing),
            new Theme("魅影", "#A485CD", "#5C3C9F", "#FFFFFF", R.drawable.widget_theme_meiying),
            new Theme("朱砂", "#B7453B", "#9C1405", "#FFFFFF", R.drawable.widget_theme_zhusha),
            new Theme("幻夜", "#5A5C65", "#333539", "#FFFFFF", R.drawable.widget_theme_huanye)
    };

    /**
     * Preferences key under which getSelectedTheme reads and saveSelectedTheme writes the chosen
     * theme name.
     */
    private static final String SHARED_THEME_NAME = "WidgetMedicateTheme";

    private WidgetColorThemeUtil() {}

    /**
     * Returns the stored theme, or the first theme when the stored name is null or matches no
     * entry.
     */
    public static Theme getSelectedTheme(String spName) {
        return getThemeByName(PreferenceUtil.loadWidgetThemeName(SHARED_THEME_NAME));
    }

    public static void saveSelectedTheme(String spName, String themeName) {
        // The name goes through getThemeByName first, so an unknown name is saved as the first
        // theme's name rather than as given.
        PreferenceUtil.saveWidgetThemeName(SHARED_THEME_NAME, getThemeByName(themeName).name);
    }

    /**
     * Linear search by exact, case-sensitive name; a null name or no match returns THEMES[0].
     */
    public static Theme getThemeByName(String themeName) {
        if (themeName != null) {
            for (Theme theme : THEMES) {
                if (theme.name.equals(themeName)) {
                    return theme;
                }
            }
        }
        return THEMES[0];
    }

    /**
     * Builds a new two-stop vertical gradient, with the start colour at the top and the end colour
     * at the bottom, and rounds all four corners by radius pixels. Each call returns a separate
     * object, so the views painted in applyThemeToView never share one drawable.
     */
    public static GradientDrawable createDrawable(Theme theme, float radius) {
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{theme.startColor, theme.endColor}
        );
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static void applyThemeToView(View view, String spName) {
        if (!isColorEditableWidget(spName)) {
            return;
        }

        applyThemeToView(view, getSelectedTheme(spName));
    }

    /**
     * Paints the child whose id is root_view, or the passed view itself when no such child exists.
     * The radius is 18 dp in pixels, so at density 2.0 it is 36 px. The left and right layouts,
     * when present, each get their own gradient. Text colour reaches every TextView under
     * targetView, but icon tint only reaches the four listed ids, so other ImageViews keep their
     * colours.
     */
    public static void applyThemeToView(View view, Theme theme) {
        View targetView = view.findViewById(R.id.root_view);
        if (targetView == null) {
            targetView = view;
        }
        float radius = 18f * view.getResources().getDisplayMetrics().density;
        targetView.setBackground(createDrawable(theme, radius));
        setLocalBackground(view, R.id.left_layout, theme, radius);
        setLocalBackground(view, R.id.right_layout, theme, radius);
        applyTextColor(targetView, theme.textColor);
        applyIconTint(targetView, theme.textColor,
                R.id.refresh_button,
                R.id.previous_item_button,
                R.id.next_item_button,
                R.id.add_button);
    }

    /**
     * This path does not check isColorEditableWidget. Only the two names in the switch are themed,
     * each with its own view ids, and any other name leaves rv unchanged. spName must not be null,
     * because switching on a null String throws NullPointerException.
     */
    public static void applyThemeToRemoteViews(RemoteViews rv, String spName) {
        Theme theme = getSelectedTheme(spName);
        switch (spName) {
            case WidgetConst.WIDGET_HEALTH_MEDICATE:
                // The background comes from the theme's drawable resource, since RemoteViews
                // applies it by method name and resource id rather than as a drawable object.
                setBackground(rv, R.id.root_view, theme);
                setTextColors(rv, theme,
                        R.id.week,
                        R.id.clock_button,
                        R.id.cancel_clock_button,
                        R.id.slogan_view);
                setIconTints(rv, theme,
                        R.id.refresh_button,
                        R.id.previous_item_button,
                        R.id.next_item_button);
                break;
            case WidgetConst.WIDGET_MEDICATE_LIST:
                setBackground(rv, R.id.root_view, theme);
                setTextColors(rv, theme,
                        R.id.week,
                        R.id.slogan_view);
                setIconTints(rv, theme, R.id.refresh_button, R.id.add_button);
                break;
        }
    }

    /**
     * Themes one collection row. The three text fields are always recoloured, but the image_false
     * icon is tinted only for the two list widget names, so a health widget or 2x2 card row gets
     * text colours but no icon tint.
     */
    public static void applyThemeToListItem(RemoteViews rv, String spName) {
        if (!isColorEditableWidget(spName)) {
            return;
        }

        Theme theme = getSelectedTheme(spName);
        setTextColors(rv, theme,
                R.id.medicate_name,
                R.id.medicate_time,
                R.id.medicate_describe);

        if ("WidgetMedicateList".equals(spName) || "WidgetMedicateList2x4".equals(spName)) {
            setIconTints(rv, theme, R.id.image_false);
        }
    }

    /**
     * Takes a raw colour instead of a theme and applies it to every TextView in the subtree, plus
     * the image_false icon.
     */
    public static void applyThemeToListItemView(View view, int textColor) {
        applyTextColor(view, textColor);
        applyIconTint(view, textColor, R.id.image_false);
    }

    /**
     * Exactly four widget names qualify. A null name returns false, because the constants are the
     * receivers of equals.
     */
    public static boolean isColorEditableWidget(String spName) {
        return WidgetConst.WIDGET_HEALTH_MEDICATE.equals(spName)
                || WidgetConst.WIDGET_MEDICATE_LIST.equals(spName)
                || WidgetConst.WIDGET_MEDICATE_LIST_2X4.equals(spName)
                || WidgetConst.WIDGET_MEDICATE_CARD_2X2.equals(spName);
    }

    private static void setBackground(RemoteViews remoteViews, int viewId, Theme theme) {
        // RemoteViews invokes View.setBackgroundResource on the target by name when the views are
        // applied, so the method name string must match exactly.
        remoteViews.setInt(viewId, "setBackgroundResource", theme.backgroundRes);
    }

    private static void setTextColors(RemoteViews remoteViews, Theme theme, int... viewIds) {
        for (int viewId : viewIds) {
            remoteViews.setTextColor(viewId, theme.textColor);
        }
    }

    private static void setIconTints(RemoteViews remoteViews, Theme theme, int... viewIds) {
        for (int viewId : viewIds) {
            // The targets must be ImageViews, since setColorFilter(int) is an ImageView method
            // that is called by name.
            remoteViews.setInt(viewId, "setColorFilter", theme.textColor);
        }
    }

    /**
     * Missing ids are skipped, so layouts without left_layout or right_layout still work.
     */
    private static void setLocalBackground(View view, int viewId, Theme theme, float radius) {
        View targetView = view.findViewById(viewId);
        if (targetView != null) {
            targetView.setBackground(createDrawable(theme, radius));
        }
    }

    /**
     * Recurses depth-first through every descendant and recolours each TextView it meets,
     * including TextView subclasses such as Button.
     */
    private static void applyTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyTextColor(viewGroup.getChildAt(i), color);
            }
        }
    }

    /**
     * Looks up each id anywhere below rootView and ignores ids that are absent or do not belong to
     * an ImageView.
     */
    private static void applyIconTint(View rootView, int color, int... viewIds) {
        for (int viewId : viewIds) {
            View targetView = rootView.findViewById(viewId);
            if (targetView instanceof ImageView) {
                ((ImageView) targetView).setColorFilter(color);
            }
        }
    }

    /**
     * Immutable theme record whose only instances are the THEMES entries, since the constructor is
     * private. Colours are stored as ARGB ints with full alpha; for example, "#6FABFF" becomes
     * 0xFF6FABFF.
     */
    public static final class Theme {
        public final String name;
        public final int startColor;
        public final int endColor;
        public final int textColor;
        public final int backgroundRes;

        private Theme(String name, String startColor, String endColor, String textColor, int backgroundRes) {
            this.name = name;
            this.startColor = Color.parseColor(startColor);
            this.endColor = Color.parseColor(endColor);
            this.textColor = Color.parseColor(textColor);
            this.backgroundRes = backgroundRes;
        }
    }
}
