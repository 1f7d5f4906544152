/*
 * Applies the theme to the main screen's root and keeps that root in a static field until release
 * is called.
 */
package yong.desk.weather;

import android.view.ViewGroup;

import yong.desk.weather.util.ThemeStore;

/**
 * Gives the main screen's root the theme's background while the screen lives.
 */
class SkinHelper {
    private static ViewGroup root;

    static void apply(ViewGroup view) {
        root = view;
        ThemeStore.applyTheme(view);
    }

    static void release() {
        // Drops the static reference so the screen's views are no longer held.
        root = null;
    }
}
