/*
 * The English check is supplied from outside through setLocaleCheck, and until it is set
 * applyLocale does nothing.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the app in English when the user's English switch is on, whatever the system language.
 */
public class LocaleHelper {

    public interface LocaleCheck {
        boolean isEnglish();
    }

    private static LocaleCheck localeCheck;

    public static void setLocaleCheck(LocaleCheck check) {
        localeCheck = check;
    }

    /**
     * With the switch on, sets English into the configuration and the context's resources; with
     * it off, the configuration's own (system) locale stays.
     */
    public static void applyLocale(Context context, Configuration configuration) {
        // With no check set, or with the switch off, neither the configuration nor the resources
        // are touched.
        if (localeCheck == null || !localeCheck.isEnglish()) {
            return;
        }
        // Changes the caller's configuration object in place before it is written into the
        // context's resources.
        configuration.setLocale(Locale.ENGLISH);
        Resources resources = context.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
