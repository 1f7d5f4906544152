/*
 * Reads size and orientation from the current display metrics and configuration, works out pixel
 * widths from a ratio, and passes orientation locks on to WindowStyleUtils.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import c2.WindowStyleUtils;

/**
 * Screen size and orientation.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A share of the screen width, e.g. 0.9f of 1080 px is 972 px.
     */
    public static int getScreenWidthByRatio(Context context, float ratio) {
        // The cast truncates: 0.333f of 1080 px is 359.64, which gives 359.
        return (int) (getScreenWidth(context) * ratio);
    }

    public static int getScaledScreenWidth(Context context, float ratio) {
        return getScreenWidthByRatio(context, ratio);
    }

    /**
     * A share of the width the given configuration has, for use while it is being applied.
     */
    public static int getScaledWidthForConfiguration(Context context, Configuration configuration, float ratio) {
        // Uses the new width in dp with the current density: 411 dp at density 2.625 with ratio
        // 0.9 is 971.1, which gives 971.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (configuration.screenWidthDp * density * ratio);
    }

    public static boolean isLandscape(Context context) {
        // Reads the orientation from the context's current configuration.
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A screen whose shorter side is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        // The smallest width is the same in portrait and landscape, so the result does not change
        // when the screen rotates.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The stored screen lock: 1 portrait, 2 landscape, anything else follows the sensor.
     */
    public static void setOrientation(Activity activity, int style) {
        // The style goes on to WindowStyleUtils.apply unchanged.
        WindowStyleUtils.apply(activity, style);
    }
}
