/*
 * Gives a window's status bar either a color or transparency with the content laid out beneath it,
 * and switches the bar icons between light and dark. Every activity method and alias ends in
 * applyTranslucent, setBarColor or setLightStatusBar.
 */
package util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar color and icon style for an activity or a dialog window.
 */
public class StatusBarUtils {

    /**
     * Lays the content out under a transparent status bar.
     */
    public static void applyTranslucent(Window window) {
        // The translucent status flag would make the system draw its own shade and hide the color
        // set below, so it is cleared first. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window
        // paint the bar itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // The new flags are OR-ed into the current ones, so an existing light-bar setting stays.
        // LAYOUT_STABLE keeps the insets fixed when the bars hide.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void setTranslucent(Window window) {
        applyTranslucent(window);
    }

    public static void applyTransparentStatus(Activity activity) {
        applyTranslucent(activity.getWindow());
    }

    public static void setTranslucentStatus(Activity activity) {
        applyTranslucent(activity.getWindow());
    }

    /**
     * lightBar asks for dark icons, for a light bar color (API 23 and up).
     */
    public static void setBarColor(Window window, int color, boolean lightBar) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // Layout flags are left as they are, so a window made translucent earlier still draws
        // under the bar.
        setLightStatusBar(window, lightBar);
    }

    public static void setStatusBarColor(Window window, int color, boolean lightBar) {
        setBarColor(window, color, lightBar);
    }

    public static void setStatusBarColor(Activity activity, int color, boolean lightBar) {
        setBarColor(activity.getWindow(), color, lightBar);
    }

    public static void setLightStatusBar(Activity activity, boolean lightBar) {
        setLightStatusBar(activity.getWindow(), lightBar);
    }

    public static void setStatusBarLightMode(Activity activity, boolean lightBar) {
        setLightStatusBar(activity.getWindow(), lightBar);
    }

    private static void setLightStatusBar(Window window, boolean lightBar) {
        // Below API 23 this does nothing, and the icons stay light.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (lightBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Only the light-bar bit changes; the other visibility flags stay as they are.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
