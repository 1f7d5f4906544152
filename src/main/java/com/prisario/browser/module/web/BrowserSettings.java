package com.prisario.browser.module.web;

import android.webkit.WebSettings;

import app.ui.AppPreferences;

/**
 * The web settings at one moment, read from the settings store (the main version's keys and
 * defaults); CustomWebView compares two readings and applies what changed.
 */
public class BrowserSettings {
    private static boolean renderPriorityApplied;
    private static boolean incognito;

    public static BrowserSettings current() {
        return new BrowserSettings();
    }

    public static boolean isRenderPriorityApplied() {
        return renderPriorityApplied;
    }

    public static void markRenderPriorityApplied() {
        renderPriorityApplied = true;
    }

    private static settings.BrowserSettings.Config defaults() {
        return settings.BrowserSettings.getInstance().getDefaults();
    }

    public boolean isJavaScriptEnabled() {
        return AppPreferences.getInstance().getBoolean("prisario_js_enable", defaults().jsEnabled);
    }

    public int getTextZoom() {
        return AppPreferences.getInstance().getInt("prisario_text_size_change", defaults().textSize);
    }

    public int getTextSizeLevel() {
        return getTextZoom();
    }

    public WebSettings.TextSize getTextSize() {
        int zoom = getTextZoom();
        return zoom < 100 ? WebSettings.TextSize.SMALLER : zoom > 100 ? WebSettings.TextSize.LARGER : WebSettings.TextSize.NORMAL;
    }

    public boolean isPluginEnabled() {
        return false;
    }

    public boolean isSaveFormDataEnabled() {
        return AppPreferences.getInstance().getBoolean("prisario_save_password", defaults().savePassword);
    }

    public boolean isMultipleWindowsEnabled() {
        return AppPreferences.getInstance().getBoolean("prisario_window_enable", defaults().windowEnable);
    }

    public boolean isImageBlockEnabled() {
        return AppPreferences.getInstance().getInt("prisario_load_image_mode", defaults().loadImageMode) != 0;
    }

    public boolean isLoadImagesAutomatically() {
        return !isImageBlockEnabled();
    }

    /**
     * "Windows" for the desktop agent (setting 1), else the default one.
     */
    public String getUserAgent() {
        return AppPreferences.getInstance().getInt("prisario_web_view_agent", defaults().webViewAgent) == 1 ? "Windows" : "Android";
    }

    public boolean isZoomSupported() {
        return AppPreferences.getInstance().getBoolean("prisario_web_support_zoom", defaults().webSupportZoom);
    }

    public boolean isIncognito() {
        return incognito;
    }

    public void toggleIncognito() {
        incognito = !incognito;
    }
}
