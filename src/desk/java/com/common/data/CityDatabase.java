package com.common.data;

/**
 * The services' name for the desk app's city store (com.weather.data.CityDatabase).
 */
public class CityDatabase extends com.weather.data.CityDatabase {
    private CityDatabase() {
        super(null);
    }
}
