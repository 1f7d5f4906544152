/*
 * Builds state lists that pick a drawable or color from the enabled, selected and pressed states.
 * The drawable methods share one private builder that adds pressed first, then one special state,
 * then a catch-all entry.
 */
package util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawables and colour lists that follow a view's state.
 */
public class ThemeUtils {
    /**
     * A rounded left-to-right gradient, faded while the view is disabled.
     */
    public static Drawable createGradientBackground(int startColor, int endColor) {
        GradientDrawable enabled = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        enabled.setCornerRadius(1000);
        // Masking with 0x66FFFFFF keeps only some alpha bits: an opaque color's alpha goes from
        // 0xFF to 0x66, about 40 percent.
        GradientDrawable disabled = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor & 0x66FFFFFF, endColor & 0x66FFFFFF});
        disabled.setCornerRadius(1000);
        // The negative state id matches when the view is not enabled, so the faded gradient shows
        // while disabled and the full one otherwise.
        return createStateDrawable(disabled, null, enabled, -android.R.attr.state_enabled);
    }

    public static ColorStateList createTextColor(int enabledColor, int disabledColor) {
        // The disabled color comes first because the empty set after it matches any state.
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{disabledColor, enabledColor});
    }

    public static ColorStateList createTextColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selectedColor, normalColor});
    }

    /**
     * normal when not selected, selected when selected; pressed, if given, while pressed.
     */
    public static Drawable createStateDrawable(Drawable normal, Drawable selected, Drawable pressed) {
        // Pressed is added first, so it wins even over selected.
        return createStateDrawable(selected, pressed, normal, android.R.attr.state_selected);
    }

    private static Drawable createStateDrawable(Drawable special, Drawable pressed, Drawable normal, int specialState) {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        drawable.addState(new int[]{specialState}, special);
        drawable.addState(new int[0], normal);
        return drawable;
    }
}
