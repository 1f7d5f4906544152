/*
 * Has one method, applyTheme, which is called without any details of the change.
 */
package com.prisario.browser.module.theme;

/**
 * A screen that ThemeManager tells of each change of style or night mode.
 */
public interface ThemeObserver {
    void applyTheme();
}
