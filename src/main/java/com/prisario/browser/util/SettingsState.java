/*
 * One eagerly created shared instance holds a single unsynchronized boolean. The flag stays set
 * until some caller passes false to setTextZoomChanged.
 */
package com.prisario.browser.util;

/**
 * Marks a text size change, so each web view applies the new zoom once.
 */
public class SettingsState {
    private static final SettingsState instance = new SettingsState();
    private boolean textZoomChanged;

    public static SettingsState getInstance() {
        return instance;
    }

    public boolean isTextZoomChanged() {
        return textZoomChanged;
    }

    public void setTextZoomChanged(boolean changed) {
        textZoomChanged = changed;
    }
}
