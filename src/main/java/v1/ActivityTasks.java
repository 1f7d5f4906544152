/*
 * Static helpers for leaving the browser and for launch state. exit finishes every tracked screen,
 * and exitWithCallback runs the clean-up first. The filter is stored in two steps: setFilter keeps
 * it pending until applyFilter makes it current. handleIntent records the request of each intent
 * it is given.
 */
package v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import core.ActivityTracker;
import n4.ActivityFilter;

/**
 * Ends the browser, and keeps the launch rules of the app-open ad. This build shows no ads: the
 * filter (the screens such an ad could cover) and the launch's "HideEnterAd" request are kept,
 * and nothing is ever shown.
 */
public class ActivityTasks {
    private static ActivityFilter pendingFilter;
    private static ActivityFilter filter;
    private static boolean hideEnterAd;

    /**
     * Finishes every open screen of the app, this one included.
     */
    public static void exit(Activity activity) {
        ActivityTracker.getInstance().finishAll();
        // Finishes the given screen only if it is not already finishing, so a closing screen is
        // not asked again.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Runs the callback (the exit clean-up), then ends the browser.
     */
    public static void exitWithCallback(Activity activity, Runnable callback) {
        if (callback != null) {
            callback.run();
        }
        exit(activity);
    }

    public static void setFilter(Context context, ActivityFilter activityFilter) {
        pendingFilter = activityFilter;
    }

    public static void applyFilter(Context context) {
        filter = pendingFilter;
    }

    /**
     * Notes whether the launch asked to skip the app-open ad (launcher shortcuts do).
     */
    public static void handleIntent(Intent intent) {
        // A null intent, or one without the extra, counts as not asking.
        hideEnterAd = intent != null && intent.getBooleanExtra("HideEnterAd", false);
    }
}
