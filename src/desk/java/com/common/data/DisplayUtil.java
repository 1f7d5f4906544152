/*
 * Converts sizes in dp and sp into whole pixels for views, using the screen's density factors.
 */
package com.common.data;

import android.content.Context;

/**
 * Sizes in pixels for the desk app's views.
 */
public class DisplayUtil {
    public static int dipToPx(Context context, int dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10dp at density 1.5
        // gives 15.5, which becomes 15.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The chart's text size: 12sp in pixels. */
    public static int getTextSize(Context context) {
        return (int) (12 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
