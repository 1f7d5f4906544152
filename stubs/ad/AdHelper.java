/*
 * Stand-in for the ad service's exit hook (ad.AdHelper): it shows no ad and runs the exit action
 * at once.
 */
package ad;

import android.app.Activity;

public class AdHelper {

    public static void showOnExit(Activity activity, boolean force, Runnable onExit) {
        onExit.run();
    }
}
