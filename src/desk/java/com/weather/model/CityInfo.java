/*
 * Holds one city's values as read from the city table. There are no setters, so changing a value
 * means writing the table and reloading.
 */
package com.weather.model;

/**
 * A city of the desk weather app: its name and place, the current weather as text and the forecast
 * ("date max min" per day, days split by ';'), both null until the weather server answered.
 */
public class CityInfo {
    private String name;
    private String latitude;
    private String longitude;
    /**
     * Ready-made text built from the weather_now resource.
     */
    private String weather;
    /**
     * Parsed by splitting on ';' and then on spaces, so a date inside it must not contain a space.
     */
    private String forecast;

    public CityInfo(String name, String latitude, String longitude, String weather, String forecast) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.weather = weather;
        this.forecast = forecast;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getWeather() {
        return weather;
    }

    public String getForecast() {
        return forecast;
    }
}
