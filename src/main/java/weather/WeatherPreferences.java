/*
 * Provides one shared PrefStore, named weather_preference, that the weather code and unit settings
 * read and write.
 */
package weather;

import app.prefs.PrefStore;

/**
 * The weather settings: the unit indexes (temperature_unit, wind_speed_unit, pressure_unit) and
 * the chosen city with its last weather (WeatherDataManager).
 */
public class WeatherPreferences extends PrefStore {
    /**
     * Volatile, so every thread in getInstance sees the lazily created instance fully built.
     */
    private static volatile WeatherPreferences instance;

    private WeatherPreferences() {
        super("weather_preference");
    }

    public static WeatherPreferences getInstance() {
        if (instance == null) {
            synchronized (WeatherPreferences.class) {
                if (instance == null) {
                    instance = new WeatherPreferences();
                }
            }
        }
        return instance;
    }
}
