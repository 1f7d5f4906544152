/*
 * Static getters and setters over several stores; each getter falls back to a default when its key
 * is unset. JavaScript, text size and search engine fall back to the browser configuration, and
 * the other keys fall back to fixed values. Text size is stored as a zoom percentage but handed
 * out as an index into TEXT_SIZES. Flash is stored as a boolean but handed out as 1 or 0. The
 * styling helpers take their colours from ThemeManager.
 */
package www.ijoysoft.browser.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CheckBox;

import com.android.webviewlib.entity.UserHistoryItem;

import app.ui.AppPreferences;
import data.HistoryManager;
import settings.BrowserSettings;
import store.PreferenceStore;
import theme.ThemeManager;
import www.ijoysoft.browser.databases.DatabaseHandler;

/**
 * The old screens' view of the browser's settings and data. The settings are the browser's own
 * (the prisario_* keys in PreferenceStore, the clear-on-exit choices in AppPreferences), the
 * history is data.HistoryManager's, and the visit counts of common history are DatabaseHandler's.
 */
public class Utils {
    // Text zoom in percent of each text size choice, largest first.
    public static final int[] TEXT_SIZES = {200, 150, 100, 75, 50};

    public static boolean getNight() {
        return ThemeManager.getInstance().isNightMode();
    }

    // Gives a title bar the theme's colour, or the night colour.
    public static void setStyle(View view) {
        // Night mode always uses the same fixed colour, whatever the theme.
        view.setBackgroundColor(getNight() ? 0xFF263238 : ThemeManager.getInstance().getPrimaryColor());
    }

    // Checked boxes take the theme's colour, unchecked ones grey.
    public static void ChangeCheckboxColor(Context context, CheckBox checkBox) {
        // The first matching state set wins, and the empty set matches every state, so the checked
        // entry must come first.
        checkBox.setButtonTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{ThemeManager.getInstance().getButtonColor(), 0xFF9E9E9E}));
    }

    public static boolean getJava() {
        // An unset key falls back to the configuration's JavaScript default.
        return PreferenceStore.getInstance().getBoolean("prisario_js_enable", BrowserSettings.getInstance().getConfig().jsEnabled);
    }

    public static void setJava(boolean enabled) {
        PreferenceStore.getInstance().putBoolean("prisario_js_enable", enabled);
    }

    public static boolean getWindow() {
        return PreferenceStore.getInstance().getBoolean("prisario_window_enable", false);
    }

    public static void setWindow(boolean enabled) {
        PreferenceStore.getInstance().putBoolean("prisario_window_enable", enabled);
    }

    // 1 on, 0 off.
    public static int getFlash() {
        return PreferenceStore.getInstance().getBoolean("prisario_web_flash", false) ? 1 : 0;
    }

    public static void setFlash(int flash) {
        // Any positive value turns flash on; zero or a negative value turns it off.
        PreferenceStore.getInstance().putBoolean("prisario_web_flash", flash > 0);
    }

    /**
     * The index in TEXT_SIZES of the stored text zoom, 0 largest to 4 smallest; a zoom between two
     * choices counts as the smaller one.
     */
    public static int getTextSize() {
        int zoom = PreferenceStore.getInstance().getInt("prisario_text_size_change", BrowserSettings.getInstance().getConfig().textSize);
        int index = 0;
        // Walks down the choices while the zoom is below each one: 120 passes 200 and 150 and
        // stops at 100, index 2; 30 stops at the last index, 4; 250 stays at 0.
        while (index < TEXT_SIZES.length - 1 && zoom < TEXT_SIZES[index]) {
            index++;
        }
        return index;
    }

    public static void setTextSize(int index) {
        // The index must be in 0 to 4, or the array access throws.
        PreferenceStore.getInstance().putInt("prisario_text_size_change", TEXT_SIZES[index]);
    }

    // 0 Google, 1 Bing, 2 Yahoo, 3 StartPage, 4 DuckDuckGo, 5 Baidu, 6 Yandex, 7 DuckDuckGo Lite.
    public static int getSearchEngine() {
        return PreferenceStore.getInstance().getInt("prisario_search_engine", BrowserSettings.getInstance().getConfig().searchEngine);
    }

    public static void setSearchEngine(int engine) {
        PreferenceStore.getInstance().putInt("prisario_search_engine", engine);
    }

    // Clear the cache when the browser exits.
    public static boolean getCache() {
        return AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false);
    }

    public static void setCeche(boolean clear) {
        AppPreferences.getInstance().putBoolean("clear_cache_on_exit", clear);
    }

    public static boolean getPassWord() {
        return PreferenceStore.getInstance().getBoolean("prisario_save_password", true);
    }

    public static void setPassWord(boolean save) {
        PreferenceStore.getInstance().putBoolean("prisario_save_password", save);
    }

    public static boolean getCookies() {
        return PreferenceStore.getInstance().getBoolean("prisario_cookies_enable", true);
    }

    public static void setCookies(boolean enabled) {
        PreferenceStore.getInstance().putBoolean("prisario_cookies_enable", enabled);
    }

    public static void createInformativeDialog(Context context, String title, String message) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    // Takes the page out of the common history: its visit count goes back to one.
    public static void UpdateNumToOne(Context context, String url) {
        // Opens a new DatabaseHandler on each call.
        new DatabaseHandler(context).updateNumToOne(url);
    }

    public static void deleteHistory(Context context, String url) {
        // Builds the entry to delete from the url alone, passed as both of create's arguments.
        HistoryManager.getInstance().deleteItem(UserHistoryItem.create(url, url));
    }
}
