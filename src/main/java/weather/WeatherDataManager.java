/*
 * Keeps the chosen city and its stored weather in WeatherPreferences and handles fetch answers.
 * setCity and locate write the city's keys, and then refresh asks WeatherApi for the weather. The
 * answer comes back to onEvent as a WeatherEvent and is stored as a JSON array under weather_data.
 * getCurrentWeather and getForecast parse that array on every call. Answers are only stored once
 * getInstance has created the registered instance.
 */
package weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.explore.web.browser.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.weather.WeatherApi;
import app.weather.WeatherCache;
import event.CommandEvent;
import event.WeatherEvent;
import geo.GeoHashUtil;
import model.CityInfo;
import model.WeatherInfo;
import model.WeatherLocation;

/**
 * The city whose weather the browser shows and its last weather, kept in WeatherPreferences. A
 * fetch goes through WeatherApi (which skips it while WeatherCache holds a fresh answer); a new
 * answer for the city is stored, stamped in WeatherCache, and announced with event 400.
 */
public class WeatherDataManager {
    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile WeatherDataManager instance;

    private WeatherDataManager() {
        // From here on, the one instance hears every WeatherEvent posted; nothing in this class
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    public static WeatherDataManager getInstance() {
        if (instance == null) {
            synchronized (WeatherDataManager.class) {
                if (instance == null) {
                    instance = new WeatherDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * The chosen city, or null when there is none yet.
     */
    public CityInfo getCity() {
        WeatherPreferences prefs = WeatherPreferences.getInstance();
        // Only the name decides whether a city exists; the coordinates and the key may still come
        // back null.
        String name = prefs.getString("city_name", null);
        if (name == null) {
            return null;
        }
        CityInfo city = new CityInfo();
        city.setName(name);
        city.setLatitude(prefs.getString("city_latitude", null));
        city.setLongitude(prefs.getString("city_longitude", null));
        city.setGeoHash(prefs.getString("city_key", null));
        return city;
    }

    public WeatherLocation getLocation() {
        CityInfo city = getCity();
        return city == null ? null : new WeatherLocation(city.getName());
    }

    /**
     * Makes the city the chosen one and fetches its weather; another city's weather is dropped.
     */
    public void setCity(CityInfo city) {
        WeatherPreferences prefs = WeatherPreferences.getInstance();
        // A different key drops the old city's weather so it is never shown for the new one, and
        // sets the new city's last update to 0 before the fetch below.
        if (!city.getKey().equals(prefs.getString("city_key", null))) {
            prefs.putString("weather_data", null);
            WeatherCache.getInstance().setLastUpdate(city, 0);
        }
        // All four keys are written before refresh, because refresh reads the city back from the
        // preferences.
        prefs.putString("city_latitude", city.getLatitude());
        prefs.putString("city_longitude", city.getLongitude());
        prefs.putString("city_key", city.getKey());
        prefs.putString("city_name", city.getName());
        refresh();
    }

    /**
     * Fetches the chosen city's weather, unless WeatherCache holds a fresh answer.
     */
    public void refresh() {
        CityInfo city = getCity();
        if (city != null) {
            WeatherApi.fetchWeather(city, false);
        }
    }

    /**
     * With location permission, the device's last known place becomes the city; then its weather
     * is fetched.
     */
    public void locate(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Tries the enabled providers in order; the first with a last known place wins, and
            // the method returns there.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    CityInfo city = new CityInfo();
                    city.setName(context.getString(R.string.current_location));
                    // The coordinates are narrowed to float before being stored as text and
                    // hashed, so the stored and hashed values agree.
                    city.setLatitude(String.valueOf((float) location.getLatitude()));
                    city.setLongitude(String.valueOf((float) location.getLongitude()));
                    city.setGeoHash(GeoHashUtil.encode((float) location.getLatitude(), (float) location.getLongitude()));
                    setCity(city);
                    return;
                }
            }
        }
        // Without permission, a location manager or a known place, the city already chosen (if
        // any) is refreshed instead.
        refresh();
    }

    /**
     * The current condition, or null when no weather is stored.
     */
    public WeatherInfo getCurrentWeather() {
        List<WeatherInfo> all = load();
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * One entry a day, from today.
     */
    public List<WeatherInfo> getForecast() {
        List<WeatherInfo> all = load();
        // subList is a view over the fresh list from load; with three entries the forecast holds
        // entries 1 and 2.
        return all.isEmpty() ? all : all.subList(1, all.size());
    }

    /**
     * Each call reads new entries, so a screen may release the ones it was given.
     */
    private List<WeatherInfo> load() {
        List<WeatherInfo> list = new ArrayList<>();
        String json = WeatherPreferences.getInstance().getString("weather_data", null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    WeatherInfo info = new WeatherInfo();
                    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Every value is read as a string, whatever its JSON type.
                        info.put(key, object.getString(key));
                    }
                    list.add(info);
                }
            } catch (JSONException e) {
                // Malformed stored text gives an empty list, which callers treat as no weather
                // rather than as partial weather.
                list.clear();
            }
        }
        return list;
    }

    @Subscribe
    public void onEvent(WeatherEvent event) {
        CityInfo city = getCity();
        // Drops failed answers, answers that arrive with no city chosen, and answers for another
        // city, such as one fetched before a switch.
        if (!event.isSuccess() || city == null || !city.getKey().equals(event.getCity().getKey())) {
            return;
        }
        JSONArray array = new JSONArray();
        for (WeatherInfo info : event.getWeathers()) {
            // Each entry becomes one JSON object of its values, kept in the event's order, so load
            // gives entry 0 back as the current condition.
            array.put(new JSONObject(info.getValues()));
        }
        WeatherPreferences.getInstance().putString("weather_data", array.toString());
        // The stamp is set after the data is stored, and event 400 then tells listeners to read it
        // again.
        WeatherCache.getInstance().setLastUpdate(city, System.currentTimeMillis());
        EventBus.getDefault().post(new CommandEvent(400));
    }
}
