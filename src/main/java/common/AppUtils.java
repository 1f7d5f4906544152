/*
 * Keeps a static flag about the settings screen. Opens the app's store listing through a view
 * intent, falling back from the store app's scheme to the store web page.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * App-wide small actions of the settings screen.
 */
public class AppUtils {
    private static boolean settingsOpened;

    // Set once the settings screen has been opened in this process.
    public static void setSettingsOpened(boolean opened) {
        settingsOpened = opened;
    }

    /**
     * Opens this app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because context may not be an activity, and starting an activity from any other
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            // Same package name on the web scheme, for a browser to open when nothing handles the
            // store scheme.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        try {
            // A failure to start, for example when nothing can open either address, is ignored.
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
