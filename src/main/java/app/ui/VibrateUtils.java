/*
 * Vibrates the device for the given milliseconds through the system vibrator service.
 */
package app.ui;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
