/*
 * WindowHelper calls this each time a screen resumes. Because the preferences are read again on
 * every call, a changed setting shows on the next resume.
 */
package listener;

import android.app.Activity;

import app.ui.AppPreferences;
import c2.WindowStyleUtils;
import util.BrightnessUtils;
import window.WindowHelper;

/**
 * Applies the user's window settings to each screen as it comes to the front: the screen lock
 * ("LockWindowStyle") and the browser's own brightness, or the system's when it follows it.
 */
public class WindowSettingsListener implements WindowHelper.Listener {

    @Override
    public void onWindowResumed(Activity activity) {
        WindowStyleUtils.apply(activity, AppPreferences.getInstance().getInt("LockWindowStyle", 0));
        // Following the system is the default, and -1 is passed in that case. Otherwise the stored
        // level is used, falling back to the screen's current brightness when none is stored.
        if (AppPreferences.getInstance().getBoolean("prisario_mBrightnessBySys", true)) {
            BrightnessUtils.setBrightness(activity, -1f);
        } else {
            BrightnessUtils.setBrightness(activity, AppPreferences.getInstance().getInt("prisario_mBrightness", BrightnessUtils.getBrightness(activity)));
        }
    }
}
