/*
 * Closes any Closeable, ignores null and drops whatever close throws.
 */
package util;

import java.io.Closeable;

/**
 * Closes streams without throwing.
 */
public class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
