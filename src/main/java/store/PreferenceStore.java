/*
 * Wraps the app's default SharedPreferences in a lazily created singleton built on PrefStore, and
 * adds typed getters and setters for a few browser settings, each tied to one fixed key and
 * default. Every read and write goes through the inherited PrefStore methods, so all code holding
 * the instance sees the same values.
 */
package store;

import android.preference.PreferenceManager;

import app.prefs.PrefStore;

import java.util.HashMap;

import util.AppContext;

/**
 * Browser settings over the default SharedPreferences, so every screen reads and writes the same
 * prisario_* keys.
 */
public class PreferenceStore extends PrefStore {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built store.
     */
    private static volatile PreferenceStore instance;

    private PreferenceStore() {
        // AppContext.init must have run before the first getInstance call, since the context comes
        // from there.
        super(PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext()));
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a store.
                if (instance == null) {
                    instance = new PreferenceStore();
                }
            }
        }
        return instance;
    }

    /**
     * Removes the keys in one edit, so they read back their defaults afterwards.
     */
    public void removeKeys(String[] keys) {
        // The empty map means the call carries only the removals, with nothing written.
        putAllAndRemove(new HashMap<String, Object>(), keys);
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
        // Returns 50 until a value is stored; setFilterAlpha stores whatever int it is given.
        return getInt("prisario_filter_alpha", 50);
    }

    public void setFilterAlpha(int alpha) {
        putInt("prisario_filter_alpha", alpha);
    }

    /**
     * The SSL errors that pages may pass: bit 1 << SslError's primary error for each (1 not yet
     * valid, 2 expired, 4 host mismatch, 8 untrusted, 16 date invalid, 32 invalid).
     */
    public int getIgnoreSslErrorFlags() {
        // Returns 0 until set, so no SSL error is passed by default. Example: flags 6 (2 | 4) let
        // expired and host-mismatch certificates through.
        return getInt("prisario_ignore_ssl_error_flags", 0);
    }

    public void setIgnoreSslErrorFlags(int flags) {
        putInt("prisario_ignore_ssl_error_flags", flags);
    }
}
