package store;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import util.AppContext;

/**
 * Browser settings over the default SharedPreferences, so every screen reads and writes the same
 * prisario_* keys.
 */
public class PreferenceStore {

    private static volatile PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore() {
        preferences = PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext());
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Removes the keys in one edit, so they read back their defaults afterwards.
     */
    public void removeKeys(String[] keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    // Tab the bookmark/history screen opens on; -1 means none chosen.
    public void setStartTab(int index) {
        putInt("prisario_start_tab", index);
    }

    public boolean isWebDarkMode() {
        return getBoolean("prisario_web_dark_mode", false);
    }

    public void setWebDarkMode(boolean enabled) {
        putBoolean("prisario_web_dark_mode", enabled);
    }

    // Strength of the dark filter laid over web pages at night, 0-100.
    public int getFilterAlpha() {
        return getInt("prisario_filter_alpha", 50);
    }

    public void setFilterAlpha(int alpha) {
        putInt("prisario_filter_alpha", alpha);
    }
}
