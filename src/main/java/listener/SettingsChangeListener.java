/*
 * Filters changed setting keys. Only a key in the fixed list of web-page settings makes
 * BrowserController apply its settings again; any other key, null included, does nothing.
 */
package listener;

import java.util.Arrays;
import java.util.List;

import search.BrowserController;

/**
 * Applies a changed web-page setting to the open tabs at once, wherever it was changed.
 */
public class SettingsChangeListener {
    /**
     * The keys must equal the stored preference names exactly; a key left out of this list never
     * reaches the open tabs through this path.
     */
    private static final List<String> WEB_SETTING_KEYS = Arrays.asList(
            "prisario_text_size_change",
            "prisario_web_view_agent",
            "prisario_load_image_mode",
            "prisario_js_enable",
            "prisario_cookies_enable",
            "prisario_save_password",
            "prisario_web_support_zoom");

    public void onSettingChanged(String key) {
        if (WEB_SETTING_KEYS.contains(key)) {
            BrowserController.getInstance().applySettings();
        }
    }
}
