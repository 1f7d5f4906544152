/*
 * Reads the system brightness setting and overrides the brightness of one activity window, both on
 * the 0-255 scale. It only changes that window's attributes and never writes the system setting.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness on the 0-255 scale of the system setting.
 */
public class BrightnessUtils {

    /**
     * The system brightness level, 0-255 (128 when it cannot be read).
     */
    public static int getBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 128;
        }
    }

    /**
     * Gives the same result as getBrightness.
     */
    public static int getSystemBrightness(Context context) {
        return getBrightness(context);
    }

    /**
     * Sets the window's brightness to a 0-255 level; a negative level follows the system again.
     */
    public static void setBrightness(Activity activity, float level) {
        // The attributes are edited and then handed back, because changes to the returned object
        // do not reach the window until setAttributes runs.
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        if (level < 0) {
            attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // Level 0 would turn the screen black, so 1 is the lowest.
            attributes.screenBrightness = Math.max(level, 1f) / 255f;
        }
        // The window wants a value from 0 to 1, so a level of 128 becomes 128/255, about 0.5, and
        // a level of 0 becomes 1/255.
        activity.getWindow().setAttributes(attributes);
    }
}
