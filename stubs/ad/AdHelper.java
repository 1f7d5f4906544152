/*
 * Stand-in for the ad service (ad.AdHelper): it shows no ad; the exit hook runs the exit action at
 * once, and the interstitial and banner calls of the older theme screen show nothing.
 */
package ad;

import android.app.Activity;
import android.view.ViewGroup;

public class AdHelper {

    public static void showOnExit(Activity activity, boolean force, Runnable onExit) {
        onExit.run();
    }

    public static void showInterstitialAd(Activity activity) {
    }

    public static void showBannerAd(ViewGroup parent) {
    }
}
