/*
 * Formats epoch milliseconds with a pattern. A new SimpleDateFormat is made on each call, in the
 * default locale and time zone, so no formatter is shared between threads.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a time in milliseconds.
 */
public class TimeFormats {

    /**
     * A null pattern gives "yyyy-MM-dd HH:mm:ss".
     */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern, Locale.getDefault()).format(new Date(time));
    }
}
