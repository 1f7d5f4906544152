/*
 * Maps a stored lock style number to an activity's requested orientation. It applies the new
 * orientation only when it differs from the one already requested, so repeated calls with the same
 * style change nothing.
 */
package c2;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Applies the stored screen lock ("LockWindowStyle"): 1 locks portrait, 2 landscape, anything
 * else follows the sensor.
 */
public class WindowStyleUtils {

    public static void apply(Activity activity, int style) {
        int orientation;
        if (style == 1) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (style == 2) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
