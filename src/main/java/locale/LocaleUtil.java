/*
 * Reports the device's default locale, read again on each call.
 */
package locale;

import java.util.Locale;

public class LocaleUtil {

    /**
     * The language the weather server answers in.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
