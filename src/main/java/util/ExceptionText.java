/*
 * Turns a throwable into its full stack trace text, or into "null".
 */
package util;

import android.util.Log;

/**
 * An exception as text, for log lines.
 */
public class ExceptionText {

    public static String describe(Throwable e) {
        return e == null ? "null" : Log.getStackTraceString(e);
    }
}
