/*
 * Builds a plain-text send intent with the app name as subject, and as text the app name followed
 * by the store page address for this package, then shows it in a chooser.
 */
package util;

import android.app.Activity;
import android.content.Intent;

import com.explore.web.browser.R;

/**
 * Shares this app: a text with its name and store link, through the system's share chooser.
 */
public class ShareUtils {

    public static void share(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        try {
            // Any failure to start the chooser is dropped, so nothing happens.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
        } catch (Exception ignored) {
        }
    }
}
