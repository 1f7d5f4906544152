/*
 * DefaultThemeOverlay implements it by keeping only the flag.
 */
package com.prisario.browser.module.web;

/**
 * Whether a web view draws its night shade over the page.
 */
public interface ThemeOverlay {
    void setNightMode(boolean night);

    boolean isNightMode();
}
