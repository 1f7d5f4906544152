/*
 * Wraps android.util.Log so every call checks the enabled switch first. The many method names map
 * onto three levels: debug, info and error.
 */
package util;

import android.util.Log;

/**
 * Logging behind one switch. App turns {@link #enabled} off at start. The other flags are the
 * debug switches some callers read; they stay off in this build.
 */
public class LogUtils {
    public static boolean enabled = true;
    public static boolean logEnabled = false;
    public static boolean DEBUG = false;
    public static boolean debug = false;
    public static boolean debugMode = false;
    public static boolean debugToastEnabled = false;

    public static void log(String tag, String message) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(message));
        }
    }

    /**
     * Same as log, at debug level.
     */
    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void print(String tag, String message) {
        log(tag, message);
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void error(String message) {
        if (enabled) {
            // Messages without a tag all go under the tag "LogUtils".
            Log.e("LogUtils", String.valueOf(message));
        }
    }

    public static void error(String tag, Throwable e) {
        if (enabled) {
            // The message is the throwable's own toString, and Log.e adds the stack trace after
            // it.
            Log.e(tag, String.valueOf(e), e);
        }
    }

    public static void logError(String tag, Throwable e) {
        error(tag, e);
    }

    public static void logException(String tag, Throwable e) {
        error(tag, e);
    }
}
