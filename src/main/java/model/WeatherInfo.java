/*
 * Wraps a HashMap of text fields. getValues hands out that same map, so changes made through it,
 * and release, are seen by every holder of the entry.
 */
package model;

import java.util.HashMap;
import java.util.Map;

/**
 * One weather entry (the current condition or one day) as the server's field names and text
 * values.
 */
public class WeatherInfo {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public Map<String, String> getValues() {
        return values;
    }

    /**
     * Drops the values once the entry is no longer shown.
     */
    public void release() {
        // After this, get returns null for every key.
        values.clear();
    }
}
