/*
 * A plain holder with getters and setters; every field is null until it is set.
 */
package com.weather.model;

/**
 * A place found by auto-locate: the city's name and its coordinates as text.
 */
public class LocationInfo {
    private String cityName;
    /**
     * Coordinates are kept as text, the same way CityDatabase stores them.
     */
    private String latitude;
    private String longitude;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
