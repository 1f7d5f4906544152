/*
 * One instance, made at class load, holds a medium-weight sans-serif typeface. The first init call
 * creates it, and later calls keep the one already made.
 */
package util;

import android.graphics.Typeface;

/**
 * Loads the typefaces the screens use for titles and buttons once, at app start, and keeps them
 * loaded, so the first dialog or list does not pay for the font lookup.
 */
public class FontManager {
    private static final FontManager instance = new FontManager();

    private Typeface medium;

    private FontManager() {
    }

    public static FontManager getInstance() {
        return instance;
    }

    public void init() {
        if (medium == null) {
            medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
    }
}
