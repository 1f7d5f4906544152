/*
 * Reads and writes the desk app's settings in one private SharedPreferences file. The static
 * getters build a fresh PrefStore through AppContext on every call, so AppContext must be
 * initialised first, which GAPP does in onCreate. The setters are instance methods on a PrefStore
 * made from any context. Each getter returns its default when the key was never written.
 */
package com.weather.data;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * The desk app's settings, in the preferences "desk_weather". The getters are static and read the
 * application's store.
 */
public class PrefStore {
    private final SharedPreferences prefs;

    public PrefStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("desk_weather", Context.MODE_PRIVATE);
    }

    public static PrefStore getInstance() {
        // Returns a new object on every call; the preferences file behind it is the same each
        // time.
        return new PrefStore(AppContext.getInstance().getContext());
    }

    private static SharedPreferences prefs() {
        return getInstance().prefs;
    }

    public static boolean isNotifyEnabled() {
        // Off until turned on.
        return prefs().getBoolean("notify", false);
    }

    public static int getNotifyHour() {
        return prefs().getInt("notify_hour", 8);
    }

    public static boolean isDarkTheme() {
        return prefs().getBoolean("dark_theme", false);
    }

    public static boolean isDarkModeActive() {
        return isDarkTheme();
    }

    public static boolean isThemeChanged() {
        return prefs().getBoolean("theme_changed", false);
    }

    public static int getSelectedPosition() {
        // -1 means no selection is kept, and callers then use getDefaultPosition.
        return prefs().getInt("selected_position", -1);
    }

    /** The page shown when no selection is kept: the current city's. */
    public static int getDefaultPosition() {
        // Reads the stored city_index, not GAPP's in-memory value, which GAPP.setCityIndex does
        // not write back.
        return getCityIndex();
    }

    public static int getCityIndex() {
        return prefs().getInt("city_index", 0);
    }

    public static int getDisplayMode() {
        return prefs().getInt("display_mode", 0);
    }

    public static boolean isAutoUpdateEnabled() {
        return prefs().getBoolean("auto_update", false);
    }

    /** Hours between automatic updates. */
    public static int getUpdateInterval() {
        // Defaults to 3 hours.
        return prefs().getInt("update_interval", 3);
    }

    public static int getRefreshInterval() {
        return getUpdateInterval();
    }

    public static String getFirstTime() {
        // Times are stored as "HH:mm" text and read back with TimeUtil.getTimeField.
        return prefs().getString("first_time", "07:00");
    }

    public static String getSecondTime() {
        return prefs().getString("second_time", "18:00");
    }

    public void setSelectedPosition(int position) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        prefs.edit().putInt("selected_position", position).apply();
    }

    public void setSelectedIndex(int index) {
        setSelectedPosition(index);
    }

    public void setCityIndex(int index) {
        // Changes only the stored value. GAPP reads its copy at startup and changes it only
        // through GAPP.setCityIndex.
        prefs.edit().putInt("city_index", index).apply();
    }

    public void setDarkTheme(boolean dark) {
        prefs.edit().putBoolean("dark_theme", dark).apply();
    }

    public void setThemeChanged(boolean changed) {
        prefs.edit().putBoolean("theme_changed", changed).apply();
    }

    public void setNotifyEnabled(boolean enabled) {
        prefs.edit().putBoolean("notify", enabled).apply();
    }

    public void setNotifyHour(int hour) {
        prefs.edit().putInt("notify_hour", hour).apply();
    }

    public void setAutoUpdateEnabled(boolean enabled) {
        prefs.edit().putBoolean("auto_update", enabled).apply();
    }

    public void setUpdateInterval(int hours) {
        prefs.edit().putInt("update_interval", hours).apply();
    }

    public void setFirstTime(String time) {
        prefs.edit().putString("first_time", time).apply();
    }

    public void setSecondTime(String time) {
        prefs.edit().putString("second_time", time).apply();
    }
}
