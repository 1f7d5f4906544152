/*
 * Forwards to PendingFlags.get, passing remove through as given.
 */
package tools;

import util.PendingFlags;

/**
 * Reads the process-wide map of {@link PendingFlags}.
 */
public class SharedCache {

    public static Object get(String key, boolean remove) {
        return PendingFlags.get(key, remove);
    }
}
