/*
 * Starts an activity from an intent. When no installed app handles the intent, the error is logged
 * and dropped.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Starts screens; an intent nothing handles does nothing.
 */
public class IntentUtils {
    public static void startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(e.getMessage());
        }
    }
}
