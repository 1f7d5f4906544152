/*
 * Holds one Config of default values and a list of SettingsChangeListener objects, reached through
 * a lazily created singleton. The first addListener call registers a single
 * OnSharedPreferenceChangeListener on the default SharedPreferences. From then on, each change
 * passes the changed key to every listener registered so far. The listener list is guarded by the
 * instance lock. The fan-out runs on a copy taken under that lock, so callbacks run without the
 * lock held and a listener may add another during a callback without disturbing the loop.
 */
package settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import listener.SettingsChangeListener;
import util.AppContext;

/**
 * The browser's default setting values, and the hub that tells listeners when a stored setting
 * changes. The values themselves live in PreferenceStore; these defaults apply while a key is unset.
 */
public class BrowserSettings {

    /**
     * Default values, read when a preference has never been written.
     */
    public static class Config {
        // Text zoom in percent (prisario_text_size_change).
        public int textSize = 100;
        // Swipe left/right on a page to go forward/back (prisario_side_slip_back_forward).
        public boolean sideSlipBackForward = false;
        // Quick page flip (prisario_quick_page_flip_enable / _index). Index 0 close, 1 volume keys,
        // 2 left side, 3 right side.
        public boolean quickFlipEnabled = false;
        public int quickFlipIndex = 1;
        // Search engine index (prisario_search_engine): 0 Google, 1 Bing, 2 Yahoo, 3 Startpage,
        // 4 DuckDuckGo, 5 Baidu, 6 Yandex, 7 DuckDuckGo Lite.
        public int searchEngine = 0;
        // JavaScript on (prisario_js_enable).
        public boolean jsEnabled = true;
        // User agent (prisario_web_view_agent): 0 mobile, 1 desktop.
        public int webViewAgent = 0;
        // The button that scrolls a page back to its top (prisario_flip_top_on_off).
        public boolean flipTopOnOff = true;
        // Pages may open new windows, as new tabs (prisario_window_enable).
        public boolean windowEnable = false;
        // Reopen the last session's tabs, and the incognito ones, at the next start
        // (prisario_restore_trace_web / prisario_restore_no_trace_web).
        public boolean restoreTraceWeb = false;
        public boolean restoreNoTraceWeb = false;
        // 0 loads images, any other mode loads none (prisario_load_image_mode).
        public int loadImageMode = 0;
        // Pinch zoom on pages (prisario_web_support_zoom).
        public boolean webSupportZoom = true;
        // Forms and passwords are remembered (prisario_save_password); cookies are kept
        // (prisario_cookies_enable).
        public boolean savePassword = true;
        public boolean cookiesEnabled = true;
    }

    /**
     * volatile makes the double-checked locking in getInstance hand out only a fully built object.
     */
    private static volatile BrowserSettings instance;
    /**
     * getConfig and getDefaults return this same mutable object, so a change made through either
     * one is seen by both.
     */
    private final Config config = new Config();
    private final List<SettingsChangeListener> listeners = new ArrayList<>();
    /**
     * Created once and held in this field, which gives SharedPreferences' weak reference a strong
     * one that keeps it alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public static BrowserSettings getInstance() {
        // The unlocked first check keeps the usual path free of locking; the second check inside
        // the lock stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (BrowserSettings.class) {
                if (instance == null) {
                    instance = new BrowserSettings();
                }
            }
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public Config getDefaults() {
        return config;
    }

    /**
     * The listener is kept here; SharedPreferences itself holds its listeners only weakly.
     */
    public synchronized void addListener(SettingsChangeListener listener) {
        // Null and repeated registrations are ignored, so a listener hears each change once.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // Registered only on the first listener; later calls just add to the list.
        if (preferenceListener == null) {
            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    List<SettingsChangeListener> copy;
                    synchronized (BrowserSettings.this) {
                        copy = new ArrayList<>(listeners);
                    }
                    for (SettingsChangeListener l : copy) {
                        // On Android 11 and later the key can be null when the preferences are
                        // cleared, and listeners receive it as it is.
                        l.onSettingChanged(key);
                    }
                }
            };
            PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance().getContext())
                    .registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }
}
