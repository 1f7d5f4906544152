/*
 * Keeps values by key in one static map guarded by its own lock, so any thread can put and take
 * them. Also builds the flag set for the app's PendingIntents.
 */
package util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide map for data too large for a saved-state bundle (lists kept across a
 * re-creation), and the flags every PendingIntent of the app uses.
 */
public class PendingFlags {
    private static final Map<String, Object> values = new HashMap<>();

    public static void put(String key, Object value) {
        synchronized (values) {
            values.put(key, value);
        }
    }

    public static void save(String key, Object value) {
        put(key, value);
    }

    /**
     * remove takes the value out, so it is handed back only once.
     */
    public static Object get(String key, boolean remove) {
        synchronized (values) {
            // A missing key and a stored null both give null; when remove is true, the key is gone
            // afterwards.
            return remove ? values.remove(key) : values.get(key);
        }
    }

    /**
     * Update-current, and immutable where the platform has the flag (API 23+).
     */
    public static int getFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE stops other apps from filling in the intent when they send it.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
