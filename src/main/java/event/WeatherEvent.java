/*
 * An immutable weather request result: the forecast list, the requested city and a success flag,
 * all stored as given.
 */
package event;

import java.util.List;

import model.CityInfo;
import model.WeatherInfo;

/**
 * A weather request answered for a city: the current condition then one entry a day, when it
 * succeeded.
 */
public class WeatherEvent {
    private final List<WeatherInfo> weathers;
    /**
     * The city is kept even when success is false, so a receiver can tell which request failed.
     */
    private final CityInfo city;
    private final boolean success;

    public WeatherEvent(List<WeatherInfo> weathers, CityInfo city, boolean success) {
        this.weathers = weathers;
        this.city = city;
        this.success = success;
    }

    public List<WeatherInfo> getWeathers() {
        return weathers;
    }

    public CityInfo getCity() {
        return city;
    }

    public boolean isSuccess() {
        return success;
    }
}
