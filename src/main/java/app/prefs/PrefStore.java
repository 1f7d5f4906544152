/*
 * Wraps one SharedPreferences instance with typed getters and single-key setters, each setter
 * opening its own edit and applying it. The public constructor opens a private preferences file by
 * name through the app context; subclasses can hand in any instance through the protected one.
 * Batch writes go through putAllAndRemove, so many keys land in a single apply.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import util.AppContext;

/**
 * A SharedPreferences file, by default a named one. Writes use apply().
 */
public class PrefStore {
    /**
     * Shared with subclasses; every read and write goes through this one instance.
     */
    protected final SharedPreferences preferences;

    public PrefStore(String name) {
        this(AppContext.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    protected PrefStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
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

    /**
     * Writes every entry in one edit. Values may be Integer, Long, Float, Boolean or String.
     */
    public void putAll(Map<String, Object> values) {
        putAllAndRemove(values);
    }

    /**
     * Writes the entries and removes the given keys in one edit.
     */
    public void putAllAndRemove(Map<String, Object> values, String... removeKeys) {
        SharedPreferences.Editor editor = preferences.edit();
        // Dispatch on the boxed type: a Double or any other object is stored as its toString()
        // string, and a null value is skipped, leaving any old value in place.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value != null) {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        // Removals share the editor with the puts, so one apply covers both.
        for (String key : removeKeys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
