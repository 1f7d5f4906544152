/*
 * Returns a new GradientDrawable on each call, so changing one background never changes another;
 * the radius is in pixels and rounds all four corners.
 */
package util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Plain shapes for backgrounds.
 */
public class ShapeUtils {
    /**
     * A rectangle with rounded corners, shading from startColor at the top to endColor.
     */
    public static Drawable createRoundRect(int startColor, int endColor, float radius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
