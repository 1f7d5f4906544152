/*
 * Builds GradientDrawable shapes with a fill color and one corner radius in pixels, and combines
 * them into a state list for pressed and normal.
 */
package util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Rounded backgrounds built in code.
 */
public class Drawables {

    public static GradientDrawable createRounded(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * The normal color, with the pressed color laid over it while pressed.
     */
    public static Drawable createSelector(int normalColor, int pressedColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry comes first because a state list uses the first entry that matches,
        // and DEFAULT matches every state. In that entry the pressed shape lies over the normal
        // one, so a translucent pressed color tints the normal color.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new LayerDrawable(new Drawable[]{createRounded(radius, normalColor), createRounded(radius, pressedColor)}));
        drawable.addState(ThemeStates.DEFAULT, createRounded(radius, normalColor));
        return drawable;
    }

    public static Drawable createRoundedSelector(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }
}
