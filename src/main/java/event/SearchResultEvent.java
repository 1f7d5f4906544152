/*
 * Holds the city list from a successful search; the list reference is stored as given, not copied,
 * so the poster and receivers share it.
 */
package event;

import java.util.List;

import model.CityInfo;

/**
 * A city search answered: the matching cities, empty when none matched.
 */
public class SearchResultEvent {
    private final List<CityInfo> cities;

    public SearchResultEvent(List<CityInfo> cities) {
        this.cities = cities;
    }

    public List<CityInfo> getCities() {
        return cities;
    }
}
