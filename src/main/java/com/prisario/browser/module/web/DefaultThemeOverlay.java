/*
 * Keeps the night flag for a ThemeOverlay and draws nothing itself; it starts off.
 */
package com.prisario.browser.module.web;

public class DefaultThemeOverlay implements ThemeOverlay {
    private boolean night;

    @Override
    public void setNightMode(boolean night) {
        this.night = night;
    }

    @Override
    public boolean isNightMode() {
        return night;
    }
}
