/*
 * Static helpers for screens. start opens the given activity class with a plain explicit intent,
 * and end finishes the given activity. init stores its two arguments in static fields that last
 * for the life of the process.
 */
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * Screen starts and ends for the library's users, and the application it was set up with.
 */
public class AndroidUtil {
    private static Application application;
    private static int appKey;

    /**
     * Keeps the application and the caller's key as given.
     */
    public static void init(Application app, int key) {
        application = app;
        appKey = key;
    }

    public static void start(Activity activity, Class<?> activityClass) {
        activity.startActivity(new Intent(activity, activityClass));
    }

    public static void end(Activity activity) {
        activity.finish();
    }
}
