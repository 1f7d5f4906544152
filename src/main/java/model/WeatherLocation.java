/*
 * The name is fixed at construction and is only read afterwards.
 */
package model;

/**
 * The place the weather screen shows, by its name.
 */
public class WeatherLocation {
    private final String name;

    public WeatherLocation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
