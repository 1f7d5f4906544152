/*
 * Applies ThemeStore's light or dark background and text colours to a screen's root.
 */
package yong.desk.weather;

import android.view.ViewGroup;

import yong.desk.weather.util.ThemeStore;

/**
 * Gives a screen's root the theme's background.
 */
class RootLayoutHelper {
    static void setup(ViewGroup root) {
        ThemeStore.applyTheme(root);
    }
}
