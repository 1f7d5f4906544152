/*
 * Chooses which city search event to post from the success flag; on failure the cities list is
 * dropped.
 */
package event;

import java.util.List;

import model.CityInfo;

public class CityEventFactory {

    /**
     * The event a city search posts: its cities, or the error.
     */
    public static Object create(List<CityInfo> cities, boolean success) {
        return success ? new SearchResultEvent(cities) : new SearchErrorEvent();
    }
}
