/*
 * Stores widget state and a few app-wide settings in one private SharedPreferences file named
 * "database", through static methods that share one reader and one editor. init must run first,
 * because writers use the editor and most readers use sharedPreferences without a null check; only
 * isWidgetMedicineEnded and isWidgetCheckInVibrateEnabled return false before init. Keys are built
 * from a widget name plus a suffix, and many values exist both per widget name and per
 * appWidgetId, with several per-id readers falling back to the per-name value when the per-id key
 * is absent. Every writer calls commit, so each change is written synchronously before the method
 * returns.
 */
package com.bradanix.medicinemanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.bradanix.medicinemanager.bean.ReminderDataBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PreferenceUtil {

    /**
     * Keeps the first context passed to init; later calls with another context leave it unchanged,
     * and it is only used while sharedPreferences is still null.
     */
    private static Context myContext = null;
    /**
     * volatile so the double-checked locking in init hands other threads a fully set-up instance.
     */
    private static volatile SharedPreferences sharedPreferences = null;
    /**
     * One editor is shared by all writers; each writer stages its puts or removes and commits them
     * in the same call.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Fixed keys carry no widget-name prefix, so these values are app-wide rather than per widget.
     */
    private static final String WIDGET_CHECKIN_VIBRATE = "widget.checkin.vibrate";
    private static final String PENDING_WIDGET_MEDICINE = "WidgetMedicineReminder.pending";

    private PreferenceUtil() {
    }

    public static void init(Context context) {
        if (myContext == null) {
            myContext = context;
        }

        // The outer check skips the lock once set up; the inner check stops two threads that both
        // passed it from creating the preferences twice.
        if (sharedPreferences == null) {
            synchronized(PreferenceUtil.class) {
                if (sharedPreferences == null) {
                    // editor is set before the volatile sharedPreferences, so a thread that sees
                    // sharedPreferences set also sees editor
                    SharedPreferences preferences = myContext.getSharedPreferences("database", Context.MODE_PRIVATE);
                    editor = preferences.edit();
                    sharedPreferences = preferences;
                }
            }
        }
    }

    /**
     * This removes only the id set stored under widgetName. Per-widget keys such as ".data.<id>"
     * or ".time.<id>" stay in place.
     */
    public static void clearWidgetId(String widgetName) {
        editor.remove(widgetName);
        editor.commit();
    }

    /**
     * Read-modify-write of the id set: the read returns a new HashSet, so adding to it leaves the
     * set owned by SharedPreferences untouched. Adding an id already present changes nothing; for
     * example {3} plus 5 is stored as {"3","5"}.
     */
    public static void saveWidgetId(String widgetName, int widgetId) {
        Set<Integer> widgetIds = getWidgetIdsByWidgetName(widgetName);
        widgetIds.add(widgetId);
        editor.putStringSet(widgetName, integerSetToStringSet(widgetIds));
        editor.commit();
    }

    /**
     * Removing an absent id stores the same set back, and removing the last id stores an empty set
     * rather than deleting the key.
     */
    public static void delWidgetId(String widgetName, int widgetId) {
        Set<Integer> widgetIds = getWidgetIdsByWidgetName(widgetName);
        widgetIds.remove(widgetId);
        editor.putStringSet(widgetName, integerSetToStringSet(widgetIds));
        editor.commit();
    }

    public static Set<Integer> getWidgetIdsByWidgetName(String widgetName) {
        // A missing key yields an empty set, so callers get an empty, mutable set instead of null.
        Set<String> values = sharedPreferences.getStringSet(widgetName, new HashSet<String>());
        return stringSetToIntegerSet(values);
    }

    public static Set<Integer> stringSetToIntegerSet(Set<String> set) {
        Set<Integer> results = new HashSet<>();
        // Entries that fail to parse are logged and skipped; for example {"3","x","7"} gives
        // {3,7}.
        for (String item : set) {
            try {
                int result = Integer.parseInt(item);
                results.add(result);
            } catch (NumberFormatException e) {
                Log.e("dyd","errortrans fail");
            }
        }
        return results;
    }

    public static Set<String> integerSetToStringSet(Set<Integer> set) {
        Set<String> results = new HashSet<>();
        for (Integer item : set) {
            results.add(String.valueOf(item));
        }
        return results;
    }

    public static int getWidgetTime(String widgetName) {
        // Widget-level time under "<name>.time", 0 when never set.
        return sharedPreferences.getInt(widgetName + ".time", 0);
    }

    public static int getWidgetTime(String widgetName, int appWidgetId) {
        // Looks up the per-widget key, e.g. "W.time.5"; when absent it falls back to the
        // widget-level "W.time", then to 0.
        return sharedPreferences.getInt(getWidgetTimeKey(widgetName, appWidgetId), getWidgetTime(widgetName));
    }

    public static void setWidgetTime(String widgetName, int time) {
        editor.putInt(widgetName + ".time", time);
        editor.commit();
    }

    public static void setWidgetTime(String widgetName, int appWidgetId, int time) {
        editor.putInt(getWidgetTimeKey(widgetName, appWidgetId), time);
        editor.commit();
    }

    public static void saveWidgetShowData(String widgetName, ReminderDataBean data) {
        // The record is stored as Gson JSON under "<name>.data"; the per-id overload below uses
        // "<name>.data.<id>".
        editor.putString(widgetName + ".data", GsonUtil.GSON.toJson(data));
        editor.commit();
    }

    public static void saveWidgetShowData(String widgetName, int appWidgetId, ReminderDataBean data) {
        editor.putString(getWidgetDataKey(widgetName, appWidgetId), GsonUtil.GSON.toJson(data));
        editor.commit();
    }

    public static ReminderDataBean loadWidgetShowData(String widgetName) {
        String json = sharedPreferences.getString(widgetName + ".data", "");
        return GsonUtil.fromJson(json, ReminderDataBean.class);
    }

    public static ReminderDataBean loadWidgetShowData(String widgetName, int appWidgetId) {
        String json = sharedPreferences.getString(getWidgetDataKey(widgetName, appWidgetId), "");
        ReminderDataBean data = GsonUtil.fromJson(json, ReminderDataBean.class);
        // When the per-widget entry is missing or parses to null, whatever the widget-level read
        // returns is used instead.
        if (data == null) {
            return loadWidgetShowData(widgetName);
        }
        return data;
    }

    public static void clearWidgetShowData(String widgetName) {
        editor.remove(widgetName + ".data");
        editor.commit();
    }

    public static void clearWidgetShowData(String widgetName, int appWidgetId) {
        // Clears the displayed record and the ended flag together for that widget; its time,
        // index, list and theme keys remain.
        editor.remove(getWidgetDataKey(widgetName, appWidgetId));
        editor.remove(widgetMedicineEndedKey(widgetName, appWidgetId));
        editor.commit();
    }

    public static boolean isWidgetMedicineEnded(String widgetName, int appWidgetId) {
        // Returns false before init instead of failing on the null reader.
        if (sharedPreferences == null) {
            return false;
        }
        return sharedPreferences.getBoolean(widgetMedicineEndedKey(widgetName, appWidgetId), false);
    }

    public static void setWidgetMedicineEnded(String widgetName, int appWidgetId, boolean ended) {
        // false removes the key rather than storing false; since the reader defaults to false,
        // both read the same and no key lingers.
        if (ended) {
            editor.putBoolean(widgetMedicineEndedKey(widgetName, appWidgetId), true);
        } else {
            editor.remove(widgetMedicineEndedKey(widgetName, appWidgetId));
        }
        editor.commit();
    }

    private static String widgetMedicineEndedKey(String widgetName, int appWidgetId) {
        // Note the order differs from the other per-id keys: "W.5.ended" puts the id before the
        // suffix, while data uses "W.data.5".
        return widgetName + "." + appWidgetId + ".ended";
    }

    public static void savePendingWidgetMedicine(ReminderDataBean data) {
        // A single pending record is shared across all widget names, so each save replaces the
        // previous one.
        editor.putString(PENDING_WIDGET_MEDICINE, GsonUtil.GSON.toJson(data));
        editor.commit();
    }

    public static ReminderDataBean loadPendingWidgetMedicine() {
        String json = sharedPreferences.getString(PENDING_WIDGET_MEDICINE, "");
        return GsonUtil.fromJson(json, ReminderDataBean.class);
    }

    public static void clearPendingWidgetMedicine() {
        editor.remove(PENDING_WIDGET_MEDICINE);
        editor.commit();
    }

    public static void saveWidgetIdSnapshot(String widgetName, Set<Integer> widgetIds) {
        // Stored under "<name>.pinSnapshot", apart from the live id set under the bare name, so
        // clearWidgetId leaves the snapshot in place.
        editor.putStringSet(widgetName + ".pinSnapshot", integerSetToStringSet(widgetIds));
        editor.commit();
    }

    public static Set<Integer> loadWidgetIdSnapshot(String widgetName) {
        Set<String> values = sharedPreferences.getStringSet(widgetName + ".pinSnapshot", new HashSet<String>());
        return stringSetToIntegerSet(values);
    }

    public static void saveIndexFromWidget(String widgetName, int currentIndex) {
        editor.putInt(widgetName + ".index", currentIndex);
        editor.commit();
    }

    public static void saveIndexFromWidget(String widgetName, int appWidgetId, int currentIndex) {
        editor.putInt(getWidgetIndexKey(widgetName, appWidgetId), currentIndex);
        editor.commit();
    }

    public static int getIndexFromWidget(String widgetName) {
        return sharedPreferences.getInt(widgetName + ".index", 0);
    }

    public static int getIndexFromWidget(String widgetName, int appWidgetId) {
        // The per-widget index falls back to the widget-level index, then to 0.
        return sharedPreferences.getInt(getWidgetIndexKey(widgetName, appWidgetId), getIndexFromWidget(widgetName));
    }

    public static void saveWidgetListData(String widgetName, int appWidgetId, List<ReminderDataBean> list) {
        // The list and today's date are written in the same commit, so the date always marks the
        // day that list was saved; clearWidgetListData removes both together.
        editor.putString(getWidgetListKey(widgetName, appWidgetId), GsonUtil.GSON.toJson(list));
        editor.putString(getWidgetListDateKey(widgetName, appWidgetId), getNowDate());
        editor.commit();
    }

    public static List<ReminderDataBean> loadWidgetListData(String widgetName, int appWidgetId) {
        String json = sharedPreferences.getString(getWidgetListKey(widgetName, appWidgetId), "");
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the generic element type, so Gson builds ReminderDataBean objects
        // rather than generic maps.
        Type type = new TypeToken<List<ReminderDataBean>>() {}.getType();
        List<ReminderDataBean> list = GsonUtil.GSON.fromJson(json, type);
        // Together with the empty-string check, this means callers never receive null, only a
        // possibly empty list.
        return list == null ? new ArrayList<>() : list;
    }

    public static String loadWidgetListDate(String widgetName, int appWidgetId) {
        return sharedPreferences.getString(getWidgetListDateKey(widgetName, appWidgetId), "");
    }

    public static void clearWidgetListData(String widgetName, int appWidgetId) {
        editor.remove(getWidgetListKey(widgetName, appWidgetId));
        editor.remove(getWidgetListDateKey(widgetName, appWidgetId));
        editor.commit();
    }

    public static void saveWidgetPlantUrl(String widgetName, int appWidgetId, String germinate, String url) {
        // One URL per widget, id and germinate value, e.g. "W.plant.url.5.<germinate>", so
        // different germinate values never overwrite each other.
        editor.putString(getWidgetPlantUrlKey(widgetName, appWidgetId, germinate), url);
        editor.commit();
    }

    public static boolean isWidgetCheckInVibrateEnabled() {
        if (sharedPreferences == null) {
            return false;
        }
        return sharedPreferences.getBoolean(WIDGET_CHECKIN_VIBRATE, false);
    }

    public static void setWidgetCheckInVibrateEnabled(boolean enabled) {
        editor.putBoolean(WIDGET_CHECKIN_VIBRATE, enabled);
        editor.commit();
    }

    public static boolean isWidgetPlantEnabled(String widgetName) {
        // Defaults to true, so the plant stays enabled unless it was switched off explicitly.
        return sharedPreferences.getBoolean(widgetName + ".plant.enabled", true);
    }

    public static void setWidgetPlantEnabled(String widgetName, boolean enabled) {
        editor.putBoolean(widgetName + ".plant.enabled", enabled);
        editor.commit();
    }

    public static void saveWidgetAllusion(String widgetName, String title, String content) {
        // A null title or content is stored as "", so both loaders return "" rather than null.
        editor.putString(widgetName + ".allusion.title", title == null ? "" : title);
        editor.putString(widgetName + ".allusion.content", content == null ? "" : content);
        editor.commit();
    }

    public static String loadWidgetAllusionTitle(String widgetName) {
        return sharedPreferences.getString(widgetName + ".allusion.title", "");
    }

    public static String loadWidgetAllusionContent(String widgetName) {
        return sharedPreferences.getString(widgetName + ".allusion.content", "");
    }

    public static String loadWidgetPlantUrl(String widgetName, int appWidgetId, String germinate) {
        return sharedPreferences.getString(getWidgetPlantUrlKey(widgetName, appWidgetId, germinate), "");
    }

    public static void clearWidgetPlantUrl(String widgetName, int appWidgetId, String germinate) {
        editor.remove(getWidgetPlantUrlKey(widgetName, appWidgetId, germinate));
        editor.commit();
    }

    public static boolean isWidgetPlantRequesting(String widgetName) {
        return sharedPreferences.getBoolean(getWidgetPlantRequestingKey(widgetName), false);
    }

    public static void saveWidgetPlantRequesting(String widgetName, boolean requesting) {
        editor.putBoolean(getWidgetPlantRequestingKey(widgetName), requesting);
        editor.commit();
    }

    public static void saveWidgetThemeName(String widgetName, String themeName) {
        editor.putString(getWidgetThemeKey(widgetName), themeName);
        editor.commit();
    }

    public static String loadWidgetThemeName(String widgetName) {
        return sharedPreferences.getString(getWidgetThemeKey(widgetName), "");
    }

    public static void saveWidgetThemeName(String widgetName, int appWidgetId, String themeName) {
        // The per-widget theme "W.theme.5" has no fallback to the widget-level "W.theme"; an unset
        // value reads as "".
        editor.putString(widgetName + ".theme." + appWidgetId, themeName);
        editor.commit();
    }

    public static String loadWidgetThemeName(String widgetName, int appWidgetId) {
        return sharedPreferences.getString(widgetName + ".theme." + appWidgetId, "");
    }

    public static void savePendingWidgetTheme(String widgetName, String themeName) {
        // One pending theme per widget name, removed by clearPendingWidgetTheme.
        editor.putString(widgetName + ".pendingTheme", themeName);
        editor.commit();
    }

    public static String loadPendingWidgetTheme(String widgetName) {
        return sharedPreferences.getString(widgetName + ".pendingTheme", "");
    }

    public static void clearPendingWidgetTheme(String widgetName) {
        editor.remove(widgetName + ".pendingTheme");
        editor.commit();
    }

    private static String getWidgetDataKey(String widgetName, int appWidgetId) {
        return widgetName + ".data." + appWidgetId;
    }

    private static String getWidgetTimeKey(String widgetName, int appWidgetId) {
        return widgetName + ".time." + appWidgetId;
    }

    private static String getWidgetIndexKey(String widgetName, int appWidgetId) {
        return widgetName + ".index." + appWidgetId;
    }

    private static String getWidgetListKey(String widgetName, int appWidgetId) {
        return widgetName + ".list." + appWidgetId;
    }

    private static String getWidgetListDateKey(String widgetName, int appWidgetId) {
        return widgetName + ".list.date." + appWidgetId;
    }

    private static String getNowDate() {
        final Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1, so January is written as 01. The zero-padded
        // year-month-day pattern gives a fixed-width value, and Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static String getWidgetPlantUrlKey(String widgetName, int appWidgetId, String germinate) {
        return widgetName + ".plant.url." + appWidgetId + "." + germinate;
    }

    /**
     * Unlike the other keys, widgetName is a suffix here, after a fixed prefix.
     */
    private static String getWidgetPlantRequestingKey(String widgetName) {
        return "WidgetMedicatePlant.requesting." + widgetName;
    }

    private static String getWidgetThemeKey(String widgetName) {
        return widgetName + ".theme";
    }
}
