/*
 * Plain place data filled field by field through setters. getKey is the one derived value, and any
 * field may be null because nothing is checked.
 */
package model;

/**
 * A place whose weather can be fetched: its name and where it lies. The coordinates are kept as
 * the text the server sent.
 */
public class CityInfo {
    private String name;
    private String latitude;
    private String longitude;
    private String geoHash;
    private String countryCode;
    private String country;
    private String adminArea;
    private String region;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getGeoHash() {
        return geoHash;
    }

    public void setGeoHash(String geoHash) {
        this.geoHash = geoHash;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Names the place in the weather cache: its geohash, or its coordinates when it has none.
     */
    public String getKey() {
        // When there is no geohash the coordinates are joined with a comma: latitude "52.5" and
        // longitude "13.4" give "52.5,13.4". With neither coordinate set the key is "null,null",
        // which every such place shares.
        return geoHash != null ? geoHash : latitude + "," + longitude;
    }
}
