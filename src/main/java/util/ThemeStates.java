/*
 * Named state sets for ColorStateList and StateListDrawable entries, plus a ripple drawable and a
 * selected/normal color list built from them.
 */
package util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

/**
 * View state sets for color state lists and state drawables, and small drawables built from them.
 */
public class ThemeStates {
    /** Matches any state; put it last. */
    public static final int[] DEFAULT = new int[0];
    /**
     * The same array object as DEFAULT.
     */
    public static final int[] defaultState = DEFAULT;
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] SELECTED = {android.R.attr.state_selected};
    public static final int[] CHECKED = {android.R.attr.state_checked};

    /**
     * The normal color, with a ripple of the pressed color kept inside the view's bounds.
     */
    public static Drawable createRippleDrawable(int normalColor, int pressedColor) {
        // The white ColorDrawable is the ripple's mask. Because it is opaque and fills the bounds,
        // it confines the ripple to them, while the normal color stays the content.
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), new ColorDrawable(normalColor), new ColorDrawable(Color.WHITE));
    }

    /**
     * The selected color while selected, the normal color otherwise.
     */
    public static ColorStateList getStateColor(int normalColor, int selectedColor) {
        // SELECTED comes before DEFAULT because the first matching set wins.
        return new ColorStateList(new int[][]{SELECTED, DEFAULT}, new int[]{selectedColor, normalColor});
    }
}
