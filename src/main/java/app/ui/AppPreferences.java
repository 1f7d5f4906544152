/*
 * Wraps the app's default SharedPreferences in one lazily created instance, giving typed getters
 * and setters over fixed string keys plus generic get and put calls for any key. Every write opens
 * its own editor and calls apply, so the in-memory value changes at once while the disk write
 * happens later. When a key is absent, each getter supplies a fallback, either a literal here or a
 * BrowserSettings default. Removing a key is therefore how a setting returns to its default, and
 * resetAll and preferenceReset work by removing listed keys rather than writing values.
 */
package app.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import settings.BrowserSettings;
import util.AppContext;

public class AppPreferences {
    /**
     * Keys removed by resetAll, and so also by preferenceReset. Keys missing from this list, such
     * as the tab size, the full-screen flag or the English switch, are not touched by resetAll. A
     * key added here reverts to whatever fallback its getter supplies.
     */
    private final String[] preferenceKeys = {
            "LockWindowStyle",
            "WindowSlide",
            "clear_search_history",
            "clear_user_history",
            "clear_cookies",
            "clear_cache",
            "prisario_mBrightnessBySys",
            "prisario_mBrightness",
            "prisario_hide_tool_bar_mode",
            "prisario_auto_night_on_off",
            "prisario_night_on_time",
            "prisario_day_on_time",
            "prisario_notification_on_off",
            "prisario_notification_type",
            "prisario_auto_delete_apk_after_installed",
            "clear_open_tabs",
            "clear_location_access",
            "clear_downloads",
            "clear_open_tabs_on_exit",
            "clear_user_history_on_exit",
            "clear_search_history_on_exit",
            "clear_cookies_on_exit",
            "clear_cache_on_exit",
            "clear_location_access_on_exit",
            "clear_downloads_on_exit"
    };

    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * unlocked first check of getInstance.
     */
    private volatile static AppPreferences instance = null;
    private final SharedPreferences preferences;

    private AppPreferences() {
        // The context is whatever AppContext holds at the first getInstance call, and this
        // preferences object then stays fixed for the life of the instance.
        preferences = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext());
    }

    /**
     * Double-checked locking: the unsynchronised check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each building
     * one.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    public void setNightFollowSystem(boolean check) {
        preferences.edit().putBoolean("night_follow_the_system_enable", check).apply();
    }

    public void setNightOnTime(long time) {
        preferences.edit().putLong("prisario_night_on_time", time).apply();
    }

    public void setSwitchEnglish(Boolean check) {
        preferences.edit().putBoolean("prisario_switch_english", check).apply();
    }

    public void setTabSize(int size) {
        preferences.edit().putInt("prisario_tab_size", size).apply();
    }

    public void setClearCache(boolean clearCache) {
        preferences.edit().putBoolean("clear_cache", clearCache).apply();
    }

    public void setClearCookies(boolean clearCookies) {
        preferences.edit().putBoolean("clear_cookies", clearCookies).apply();
    }

    public void setClearSearchHistory(boolean clearSearchHistory) {
        preferences.edit().putBoolean("clear_search_history", clearSearchHistory).apply();
    }

    public void setClearUserHistory(boolean clearUserHistory) {
        preferences.edit().putBoolean("clear_user_history", clearUserHistory).apply();
    }

    public void setFirstShowBrightness(boolean check) {
        preferences.edit().putBoolean("prisario_first_showBrightness", check).apply();
    }

    public boolean isAutoNightOnOff() {
        return preferences.getBoolean("prisario_auto_night_on_off", false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * The clear_* choices default to true when never stored, while the matching *_on_exit flags
     * default to false.
     */
    public boolean isClearCache() {
        return preferences.getBoolean("clear_cache", true);
    }

    public boolean isClearCacheOnExit() {
        return preferences.getBoolean("clear_cache_on_exit", false);
    }

    public boolean isClearCookies() {
        return preferences.getBoolean("clear_cookies", true);
    }

    public boolean isClearCookiesOnExit() {
        return preferences.getBoolean("clear_cookies_on_exit", false);
    }

    public boolean isClearSearchHistory() {
        return preferences.getBoolean("clear_search_history", true);
    }

    public boolean isClearUserHistory() {
        return preferences.getBoolean("clear_user_history", true);
    }

    public boolean isClearUserHistoryOnExit() {
        return preferences.getBoolean("clear_user_history_on_exit", false);
    }

    // Minutes after midnight
    public long getDayOnTime() {
        // 420 minutes after midnight is 7 × 60, so the day starts at 07:00 until setDayOnTime
        // stores another value.
        return preferences.getLong("prisario_day_on_time", 420L);
    }

    public boolean isFirstShowBrightness() {
        return preferences.getBoolean("prisario_first_showBrightness", true);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean isNightFollowSystem() {
        return preferences.getBoolean("night_follow_the_system_enable", false);
    }

    // Minutes after midnight
    public long getNightOnTime() {
        // 1140 minutes is 19 × 60, so night begins at 19:00 by default.
        return preferences.getLong("prisario_night_on_time", 1140L);
    }

    /**
     * Hands out the shared instance itself, so callers can read keys that have no typed accessor
     * or register change listeners on it.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * The stored primitive is autoboxed, so this Boolean result is never null.
     */
    public Boolean getSwitchEnglish() {
        return preferences.getBoolean("prisario_switch_english", false);
    }

    public boolean isWindowSlide() {
        return preferences.getBoolean("WindowSlide", false);
    }

    /**
     * Generic writers that the typed setters below delegate to. Each call commits one key through
     * its own editor, so writing several keys this way issues several separate apply calls.
     */
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * All removals go through one editor and are committed by a single apply. Each removed key
     * then reads as its getter's fallback, so isClearCache, for example, returns true again.
     */
    public void resetAll() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferenceKeys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public void setAutoNightOnOff(boolean autoNight) {
        preferences.edit().putBoolean("prisario_auto_night_on_off", autoNight).apply();
    }

    public void setDayOnTime(long time) {
        preferences.edit().putLong("prisario_day_on_time", time).apply();
    }

    // ---- the older screens' settings (the keys the main version reads) ----

    public void setClearCacheOnExit(boolean clear) {
        putBoolean("clear_cache_on_exit", clear);
    }

    public void setClearCookiesOnExit(boolean clear) {
        putBoolean("clear_cookies_on_exit", clear);
    }

    public void setClearUserHistoryOnExit(boolean clear) {
        putBoolean("clear_user_history_on_exit", clear);
    }

    public boolean isFullScreen() {
        return preferences.getBoolean("prisario_is_full_sceen", false);
    }

    public void setFullscreen(boolean fullScreen) {
        putBoolean("prisario_is_full_sceen", fullScreen);
    }

    // 0 follows the sensor, 1 portrait, 2 landscape.
    public int getScreenOrientation() {
        // With nothing stored the fallback is 0, so the orientation follows the sensor. Stored
        // values outside 0 to 2 are returned as they are, unchecked.
        return preferences.getInt("LockWindowStyle", 0);
    }

    public void setScreenOrientation(int orientation) {
        putInt("LockWindowStyle", orientation);
    }

    public int getSearchEngine() {
        // The fallback comes from BrowserSettings defaults and is looked up on every call, even
        // when a value is stored, because Java evaluates the argument before getInt runs. The same
        // holds for every getter below that takes its default from BrowserSettings.
        return preferences.getInt("prisario_search_engine", BrowserSettings.getInstance().getDefaults().searchEngine);
    }

    public void setSearchEngine(int engine) {
        putInt("prisario_search_engine", engine);
    }

    // Text zoom in percent.
    public int getTextSize() {
        return preferences.getInt("prisario_text_size_change", BrowserSettings.getInstance().getDefaults().textSize);
    }

    public void setTextSize(int size) {
        putInt("prisario_text_size_change", size);
    }

    // 0 off, 1 volume keys, 2 left side, 3 right side: off is the enable flag, the rest its index.
    public int getQuickPageFlip() {
        BrowserSettings.Config defaults = BrowserSettings.getInstance().getDefaults();
        // Two keys encode one value, and the enable flag decides between 0 and the stored index.
        // With neither key stored, both parts come from BrowserSettings defaults, so a default
        // flag of false yields 0 whatever the default index is.
        return preferences.getBoolean("prisario_quick_page_flip_enable", defaults.quickFlipEnabled)
                ? preferences.getInt("prisario_quick_page_flip_index", defaults.quickFlipIndex) : 0;
    }

    /**
     * Index 0 only clears the enable flag and leaves the old index in place. For example,
     * setQuickPageFlip(2) followed by setQuickPageFlip(0) stores false and 2, and getQuickPageFlip
     * then returns 0.
     */
    public void setQuickPageFlip(int index) {
        putBoolean("prisario_quick_page_flip_enable", index != 0);
        if (index != 0) {
            putInt("prisario_quick_page_flip_index", index);
        }
    }

    public boolean isEnableWindow() {
        return preferences.getBoolean("prisario_window_enable", BrowserSettings.getInstance().getDefaults().windowEnable);
    }

    public void setEnableWindow(boolean enable) {
        putBoolean("prisario_window_enable", enable);
    }

    public boolean isRestoreLast() {
        return preferences.getBoolean("prisario_restore_trace_web", BrowserSettings.getInstance().getDefaults().restoreTraceWeb);
    }

    public void setRestoreLast(boolean restore) {
        putBoolean("prisario_restore_trace_web", restore);
    }

    public boolean isReopenPrivateTabs() {
        return preferences.getBoolean("prisario_restore_no_trace_web", BrowserSettings.getInstance().getDefaults().restoreNoTraceWeb);
    }

    public void setReopenPrivateTabs(boolean reopen) {
        putBoolean("prisario_restore_no_trace_web", reopen);
    }

    public void setWindowSlide(boolean slide) {
        putBoolean("WindowSlide", slide);
    }

    // Mode 0 loads images, 1 loads none.
    public boolean isLoadImage() {
        // Any stored mode other than 0 reads as false, so a value such as 2 written through putInt
        // also means images are off.
        return preferences.getInt("prisario_load_image_mode", BrowserSettings.getInstance().getDefaults().loadImageMode) == 0;
    }

    public void setLoadImage(boolean load) {
        putInt("prisario_load_image_mode", load ? 0 : 1);
    }

    public void setFlashEnabled(boolean enabled) {
        // Stored as an int, 1 or 0, not as a boolean. Reading this key with getBoolean would throw
        // ClassCastException, as SharedPreferences does on a type mismatch.
        putInt("prisario_web_flash", enabled ? 1 : 0);
    }

    public boolean isSavePassword() {
        return preferences.getBoolean("prisario_save_password", BrowserSettings.getInstance().getDefaults().savePassword);
    }

    public void setSavePassword(boolean save) {
        putBoolean("prisario_save_password", save);
    }

    public boolean isJavaScriptEnabled() {
        return preferences.getBoolean("prisario_js_enable", BrowserSettings.getInstance().getDefaults().jsEnabled);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        putBoolean("prisario_js_enable", enabled);
    }

    public boolean isCookiesEnabled() {
        return preferences.getBoolean("prisario_cookies_enable", BrowserSettings.getInstance().getDefaults().cookiesEnabled);
    }

    public void setCookiesEnabled(boolean enabled) {
        putBoolean("prisario_cookies_enable", enabled);
    }

    /**
     * Back to the defaults: the keys resetAll removes and the browser settings the settings screens
     * show.
     */
    public void preferenceReset() {
        // The two key sets are committed by separate apply calls, one inside resetAll and one
        // here. Afterwards getters such as getTextSize and getSearchEngine fall back to
        // BrowserSettings defaults. Keys in neither list, like the full-screen flag, keep their
        // values.
        resetAll();
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : new String[]{"prisario_text_size_change", "prisario_web_view_agent", "prisario_search_engine",
                "prisario_quick_page_flip_enable", "prisario_quick_page_flip_index", "prisario_load_image_mode",
                "prisario_web_support_zoom", "prisario_flip_top_on_off", "prisario_save_password", "prisario_js_enable",
                "prisario_cookies_enable", "prisario_window_enable", "prisario_restore_trace_web",
                "prisario_restore_no_trace_web", "prisario_side_slip_back_forward"}) {
            editor.remove(key);
        }
        editor.apply();
    }
}
