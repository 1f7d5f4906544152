/*
 * Lazily created singleton over the "http_preference" SharedPreferences. It holds a last-update
 * time for each city, keyed by "key_weather_" plus the city key, and the weather server's base
 * URL. The prefs field is filled when the instance is constructed, so AppContext must already have
 * a context before the first getInstance call.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import model.CityInfo;
import util.AppContext;

public class WeatherCache {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile WeatherCache instance;
    private SharedPreferences prefs = AppContext.getInstance().getContext().getSharedPreferences("http_preference", Context.MODE_PRIVATE);

    private WeatherCache() {
    }

    public static WeatherCache getInstance() {
        if (instance == null) {
            synchronized (WeatherCache.class) {
                if (instance == null) {
                    instance = new WeatherCache();
                }
            }
        }
        return instance;
    }

    // 上次更新时间
    public long getLastUpdate(CityInfo city) {
        // Returns 0 for a city never stored, which WeatherApi's age check treats as long expired.
        return prefs.getLong("key_weather_" + city.getKey(), 0);
    }

    public void setLastUpdate(CityInfo city, long time) {
        prefs.edit().putLong("key_weather_" + city.getKey(), time).apply();
    }

    /**
     * The weather server's base URL (the setting "weather_server", ending in '/'), to which
     * search.ashx and weather.ashx are added.
     */
    public String getServerUrl() {
        return prefs.getString("weather_server", "https://api.worldweatheronline.com/premium/v1/");
    }

    public void setServerUrl(String url) {
        // apply() writes to disk asynchronously, but later reads through prefs see the new value
        // at once.
        prefs.edit().putString("weather_server", url).apply();
    }

}
