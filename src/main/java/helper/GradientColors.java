/*
 * The gradient starts at the current theme colour and ends at that colour blended 25 percent
 * toward opaque black.
 */
package helper;

import androidx.core.graphics.ColorUtils;

import theme.ThemeManager;

/**
 * The two ends of the gradient on the feedback form's button: the theme colour, darkening.
 */
public class GradientColors {
    public static int getStartColor() {
        return ThemeManager.getInstance().getThemeColor();
    }

    public static int getEndColor() {
        return ColorUtils.blendARGB(getStartColor(), 0xFF000000, 0.25f);
    }
}
