/*
 * A static factory that forwards its arguments unchanged to the WeatherEvent constructor, adding
 * no checks.
 */
package event;

import java.util.List;

import model.CityInfo;
import model.WeatherInfo;

public class WeatherEventFactory {

    public static WeatherEvent create(List<WeatherInfo> weathers, CityInfo city, boolean success) {
        return new WeatherEvent(weathers, city, success);
    }
}
