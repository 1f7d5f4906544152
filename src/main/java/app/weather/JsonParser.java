/*
 * Static parsers that turn JSON text from the weather and IP services into CityInfo objects,
 * WeatherInfo lists or IP strings, chosen by JsonConverter's type code. Failures are handled
 * differently in each method: the list parsers return whatever entries parsed, possibly none, and
 * the single-value parsers return null. parseWeather returns null unless the current conditions
 * and every daily entry parse in full. The two weather helpers copy named fields into a
 * WeatherInfo with put, and each returns false as soon as a required field is missing.
 */
package app.weather;

import android.text.TextUtils;

import model.CityInfo;
import model.WeatherInfo;
import geo.GeoHashUtil;
import com.explore.web.browser.R;
import util.AppContext;
import util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Expects a top-level array and skips entries with no GeoPosition. An exception, for example
     * from an element that is not an object, is logged and ends the loop, but the cities added
     * before it are still returned.
     */
    public static List<CityInfo> parseLocations(String input) {

        List<CityInfo> locations = new ArrayList<CityInfo>();
        try {
            JSONArray arr = new JSONArray(input);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                JSONObject p = o.optJSONObject("GeoPosition");
                if (p != null) {
                    CityInfo info = new CityInfo();
                    // optDouble gives NaN for a missing or non-numeric value, so such a coordinate
                    // is stored as the string "NaN".
                    float lat = (float) p.optDouble("Latitude");
                    float lon = (float) p.optDouble("Longitude");
                    info.setLatitude(String.valueOf(lat));
                    info.setLongitude(String.valueOf(lon));
                    info.setGeoHash(GeoHashUtil.encode(lat, lon));
                    String name = o.optString("LocalizedName");
                    // The name falls back from LocalizedName to EnglishName, and then to the
                    // localized "current location" string. If there is no context, it uses an
                    // English literal.
                    if (TextUtils.isEmpty(name)) {
                        name = o.optString("EnglishName");
                    }
                    if (TextUtils.isEmpty(name)) {
                        name = AppContext.getInstance().getContext() == null ? "Current location" : AppContext.getInstance().getContext().getString(R.string.current_location);
                    }
                    info.setName(name);
                    JSONObject country = o.optJSONObject("Country");
                    if (country != null) {
                        // The country's ID goes into the country code, and its name uses the same
                        // localized-then-English fallback.
                        info.setCountryCode(country.optString("ID"));
                        String countryName = country.optString("LocalizedName");
                        if (TextUtils.isEmpty(countryName)) {
                            countryName = country.optString("EnglishName");
                        }
                        info.setCountry(countryName);
                    }
                    JSONObject area = o.optJSONObject("AdministrativeArea");
                    if (area != null) {
                        String areaName = area.optString("LocalizedName");
                        if (TextUtils.isEmpty(areaName)) {
                            areaName = area.optString("EnglishName");
                        }
                        info.setAdminArea(areaName);
                    }
                    locations.add(info);
                }
            }
        } catch (Exception e) {
            LogUtils.error("JsonUtil", e);
        }
        return locations;
    }


    /**
     * Expects {"search_api":{"result":[...]}} and reads name, country and region from the "value"
     * of the first element of each array. Null input or a malformed outer structure gives an empty
     * list.
     */
    public static ArrayList<CityInfo> parseSearchResults(String input) {
        ArrayList<CityInfo> locations = new ArrayList<CityInfo>();
        if (input != null) {
            try {

                JSONObject object = new JSONObject(input).getJSONObject("search_api");
                JSONArray arr = object.getJSONArray("result");
                for (int i = 0; i < arr.length(); i++) {

                    // A failure in one entry drops only that entry. Its CityInfo may already have
                    // some fields set, but it is never added.
                    try {
                        CityInfo location = new CityInfo();

                        JSONObject result = arr.getJSONObject(i);
                        location.setName(result.getJSONArray("areaName").getJSONObject(0).getString("value"));
                        location.setCountry(result.getJSONArray("country").getJSONObject(0).getString("value"));
                        location.setRegion(result.getJSONArray("region").getJSONObject(0).getString("value"));
                        String latitude = result.getString("latitude");
                        location.setLatitude(latitude);
                        String longitude = result.getString("longitude");
                        location.setLongitude(longitude);
                        // A coordinate that is not numeric throws here, so the entry is dropped
                        // even though both coordinate strings were already set on it.
                        float lat = Float.parseFloat(latitude);
                        float lon = Float.parseFloat(longitude);
                        location.setGeoHash(GeoHashUtil.encode(lat, lon));
                        locations.add(location);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
        return locations;
    }


    /**
     * Copies 15 current-condition fields, renaming temp_C and temp_F to tempC and tempF. The first
     * missing field makes it return false, leaving earlier puts on ctx, which the caller then
     * discards.
     */
    private static boolean fillCurrentCondition(WeatherInfo ctx, JSONObject object) {
        try {
            ctx.put("observation_time", object.getString("observation_time"));
            ctx.put("tempC", object.getString("temp_C"));
            ctx.put("tempF", object.getString("temp_F"));
            ctx.put("weatherCode", object.getString("weatherCode"));
            ctx.put("windspeedMiles", object.getString("windspeedMiles"));
            ctx.put("windspeedKmph", object.getString("windspeedKmph"));
            ctx.put("winddirDegree", object.getString("winddirDegree"));
            ctx.put("winddir16Point", object.getString("winddir16Point"));
            ctx.put("precipMM", object.getString("precipMM"));
            ctx.put("humidity", object.getString("humidity"));
            ctx.put("visibility", object.getString("visibility"));
            ctx.put("pressure", object.getString("pressure"));
            ctx.put("cloudcover", object.getString("cloudcover"));
            ctx.put("FeelsLikeC", object.getString("FeelsLikeC"));
            ctx.put("FeelsLikeF", object.getString("FeelsLikeF"));
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }


    /**
     * Returns only the latitude and longitude of the first search result. It returns null for null
     * input, an empty result array or any parse error.
     */
    public static CityInfo parseFirstLocation(String input) {
        if (input != null) {
            try {
                JSONObject object = new JSONObject(input).getJSONObject("search_api");
                JSONArray arr = object.getJSONArray("result");
                if (arr.length() != 0) {
                    CityInfo location = new CityInfo();
                    JSONObject result = arr.getJSONObject(0);
                    location.setLatitude(result.getString("latitude"));
                    location.setLongitude(result.getString("longitude"));
                    return location;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }


    public static String parseClientIp(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                // Cuts from the first '{' through the first '}', so text around the object is
                // ignored. For example, x = {"cip":"v"}; gives "v". With no '{', or with a nested
                // object, the substring or parse fails and the method returns null.
                int beginIndex = result.indexOf("{");
                int endIndex = result.indexOf("}") + 1;

                String clientip = result.substring(beginIndex, endIndex);
                return new JSONObject(clientip).optString("cip");
            }
        } catch (Exception ignored) {
        }
        return null;

    }

    public static String parseIpData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            // Only a code of "0" is accepted. optString returns an empty string, not null, when
            // data has no ip.
            if (code.equals("0")) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    return data.optString("ip");
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Item 0 of the list is the current conditions, followed by one item per daily "weather"
     * entry, so five forecast days give six items. Null input returns an empty list. Any missing
     * or failing part returns null: no current condition, incomplete fields, an empty weather
     * array, a bad daily entry or a JSON error.
     */
    public static List<WeatherInfo> parseWeather(String input) {
        ArrayList<WeatherInfo> weathers = new ArrayList<>();
        if (input != null) {
            try {
                JSONObject output = new JSONObject(input).getJSONObject("data");

                JSONArray arr = output.getJSONArray("current_condition");
                if (arr.length() != 0) {
                    WeatherInfo currentWeather = new WeatherInfo();
                    if (fillCurrentCondition(currentWeather, arr.getJSONObject(0))) {
                        weathers.add(currentWeather);
                        arr = output.getJSONArray("weather");
                        if (arr.length() != 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                WeatherInfo weatherItem = new WeatherInfo();
                                if (!fillDailyWeather(weatherItem, arr.getJSONObject(i))) {
                                    weathers.clear();
                                    return null;
                                }
                                weathers.add(weatherItem);
                            }
                        } else {
                            weathers.clear();
                            weathers = null;
                        }
                    } else {
                        weathers = null;
                    }
                } else {
                    weathers = null;
                }
            } catch (Exception e) {
                // If the exception comes from the first JSONObject call, weathers is still the
                // empty list, so clear() cannot fail before it is set to null.
                weathers.clear();
                weathers = null;
            }
        }
        return weathers;
    }

    /**
     * date and the four min/max temperatures are required. The astronomy and hourly arrays must
     * exist but may be empty, in which case their fields are skipped. Only the first hourly entry
     * is copied, and any missing key in it fails the whole day.
     */
    private static boolean fillDailyWeather(WeatherInfo weatherItem, JSONObject object) {
        try {
            weatherItem.put("date", object.getString("date"));

            JSONArray arr = object.getJSONArray("astronomy");
            if (arr.length() != 0) {
                JSONObject astronomy = arr.getJSONObject(0);
                weatherItem.put("sunrise", astronomy.getString("sunrise"));
                weatherItem.put("sunset", astronomy.getString("sunset"));
                weatherItem.put("moonrise", astronomy.getString("moonrise"));
                weatherItem.put("moonset", astronomy.getString("moonset"));
            }

            weatherItem.put("maxtempC", object.getString("maxtempC"));
            weatherItem.put("mintempC", object.getString("mintempC"));
            weatherItem.put("maxtempF", object.getString("maxtempF"));
            weatherItem.put("mintempF", object.getString("mintempF"));

            arr = object.getJSONArray("hourly");
            if (arr.length() != 0) {
                JSONObject hourly = arr.getJSONObject(0);
                weatherItem.put("tempC", hourly.getString("tempC"));
                weatherItem.put("tempF", hourly.getString("tempF"));
                weatherItem.put("weatherCode", hourly.getString("weatherCode"));
                weatherItem.put("windspeedMiles", hourly.getString("windspeedMiles"));
                weatherItem.put("windspeedKmph", hourly.getString("windspeedKmph"));
                weatherItem.put("winddirDegree", hourly.getString("winddirDegree"));
                weatherItem.put("winddir16Point", hourly.getString("winddir16Point"));
                weatherItem.put("precipMM", hourly.getString("precipMM"));
                weatherItem.put("humidity", hourly.getString("humidity"));
                weatherItem.put("visibility", hourly.getString("visibility"));
                weatherItem.put("pressure", hourly.getString("pressure"));
                weatherItem.put("cloudcover", hourly.getString("cloudcover"));
                weatherItem.put("FeelsLikeC", hourly.getString("FeelsLikeC"));
                weatherItem.put("FeelsLikeF", hourly.getString("FeelsLikeF"));
                weatherItem.put("chanceofrain", hourly.getString("chanceofrain"));
            }

            return true;
        } catch (Exception ignored) {
        }
        return false;
    }
}
