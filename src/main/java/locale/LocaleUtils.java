/*
 * Updates both the application's resources and the activity's own, since each holds its own
 * configuration.
 */
package locale;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.ui.AppPreferences;

/**
 * Applies the English switch at once: English while it is on, the system's language otherwise.
 * The screen is recreated so its texts are read again.
 */
public class LocaleUtils {

    public static void applyLocale(Activity activity) {
        Locale locale = AppPreferences.getInstance().getSwitchEnglish() ? Locale.ENGLISH
                : Resources.getSystem().getConfiguration().getLocales().get(0);
        for (Resources resources : new Resources[]{activity.getApplicationContext().getResources(), activity.getResources()}) {
            // A copy is changed, so the configuration the resources returned is not altered in
            // place.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        // Recreating comes last, so the new screen reads its texts in the locale just set.
        activity.recreate();
    }
}
