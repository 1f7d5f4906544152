package skin;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * Look-and-feel values (colour style, night mode, wallpaper) in their own preference file, apart
 * from the browser settings.
 */
public class SkinPreferences {

    private static volatile SkinPreferences instance;
    private final SharedPreferences preferences;

    private SkinPreferences() {
        preferences = AppContext.getInstance().getContext().getSharedPreferences("skin_preferences", Context.MODE_PRIVATE);
    }

    public static SkinPreferences getInstance() {
        if (instance == null) {
            synchronized (SkinPreferences.class) {
                if (instance == null) {
                    instance = new SkinPreferences();
                }
            }
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
