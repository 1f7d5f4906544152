/*
 * current() makes a new reading each time. The stored values are copied into final fields, so a
 * reading never changes afterwards. Two static flags, render priority applied and incognito, are
 * shared by every reading.
 */
package com.prisario.browser.module.web;

import android.webkit.WebSettings;

import app.ui.AppPreferences;

/**
 * The web settings at one moment, read from the settings store (the main version's keys and
 * defaults); CustomWebView compares two readings and applies what changed.
 */
public class BrowserSettings {
    /**
     * Set by markRenderPriorityApplied and never cleared here, so it holds for the rest of the
     * process.
     */
    private static boolean renderPriorityApplied;
    /**
     * Static, so toggleIncognito on any reading changes it for all readings, past and new.
     */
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

    private final boolean javaScript;
    private final int textZoom;
    private final boolean saveFormData;
    private final boolean multipleWindows;
    private final boolean imageBlock;
    private final String userAgent;
    private final boolean zoom;

    private BrowserSettings() {
        // The fully qualified name is needed because that class shares this one's simple name. Its
        // defaults are used for keys that were never stored.
        settings.BrowserSettings.Config defaults = settings.BrowserSettings.getInstance().getDefaults();
        AppPreferences prefs = AppPreferences.getInstance();
        javaScript = prefs.getBoolean("prisario_js_enable", defaults.jsEnabled);
        textZoom = prefs.getInt("prisario_text_size_change", defaults.textSize);
        saveFormData = prefs.getBoolean("prisario_save_password", defaults.savePassword);
        multipleWindows = prefs.getBoolean("prisario_window_enable", defaults.windowEnable);
        // Any load image mode other than 0 blocks images.
        imageBlock = prefs.getInt("prisario_load_image_mode", defaults.loadImageMode) != 0;
        // "Windows" for the desktop agent (setting 1), else the default one.
        userAgent = prefs.getInt("prisario_web_view_agent", defaults.webViewAgent) == 1 ? "Windows" : "Android";
        zoom = prefs.getBoolean("prisario_web_support_zoom", defaults.webSupportZoom);
    }

    public boolean isJavaScriptEnabled() {
        return javaScript;
    }

    public int getTextZoom() {
        return textZoom;
    }

    public int getTextSizeLevel() {
        // Gives the same value as getTextZoom.
        return textZoom;
    }

    public WebSettings.TextSize getTextSize() {
        // 100 is normal: 120 gives LARGER and 90 gives SMALLER.
        return textZoom < 100 ? WebSettings.TextSize.SMALLER : textZoom > 100 ? WebSettings.TextSize.LARGER : WebSettings.TextSize.NORMAL;
    }

    public boolean isPluginEnabled() {
        return false;
    }

    public boolean isSaveFormDataEnabled() {
        return saveFormData;
    }

    public boolean isMultipleWindowsEnabled() {
        return multipleWindows;
    }

    public boolean isImageBlockEnabled() {
        return imageBlock;
    }

    public boolean isLoadImagesAutomatically() {
        return !imageBlock;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isZoomSupported() {
        return zoom;
    }

    public boolean isIncognito() {
        return incognito;
    }

    public void toggleIncognito() {
        incognito = !incognito;
    }
}
