/*
 * Checks the weather rules without a server by feeding hand-built JSON to JsonParser and fixed
 * inputs to UnitConverter and WeatherCodeHelper. The constant and the two string builders put
 * together a weather answer: a current_condition object followed by per-day objects, each with
 * astronomy and hourly arrays. Each test alters one field of that shape to show what is kept, what
 * is dropped, and when the whole answer is rejected.
 */
package com.prisario.browser.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.ui.UnitConverter;
import app.weather.JsonParser;
import model.CityInfo;
import model.WeatherInfo;
import weathericon.WeatherCodeHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the weather features rest on: what the parser keeps and drops, unit conversion, day and
 * night.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {
    /**
     * Current conditions with every field the parser requires; the tests derive hourly entries and
     * broken answers from it by string replacement.
     */
    private static final String CURRENT = "{\"observation_time\":\"02:00 PM\",\"temp_C\":\"20\",\"temp_F\":\"68\",\"weatherCode\":\"113\","
            + "\"windspeedMiles\":\"6\",\"windspeedKmph\":\"10\",\"winddirDegree\":\"90\",\"winddir16Point\":\"E\",\"precipMM\":\"0.0\","
            + "\"humidity\":\"50\",\"visibility\":\"10\",\"pressure\":\"1013\",\"cloudcover\":\"0\",\"FeelsLikeC\":\"19\",\"FeelsLikeF\":\"66\"}";

    /**
     * Builds one day with fixed temperatures; the astronomy and hourly arguments are inlined into
     * their arrays, so passing empty strings gives empty arrays.
     */
    private static String day(String astronomy, String hourly) {
        return "{\"date\":\"2026-12-15\",\"astronomy\":[" + astronomy + "],\"maxtempC\":\"24\",\"mintempC\":\"16\",\"maxtempF\":\"75\","
                + "\"mintempF\":\"60\",\"hourly\":[" + hourly + "]}";
    }

    /**
     * Joins the days with commas, so passing no days gives an empty weather array.
     */
    private static String weather(String current, String... days) {
        return "{\"data\":{\"current_condition\":[" + current + "],\"weather\":[" + String.join(",", days) + "]}}";
    }

    @Test
    public void searchResultsDropOnlyTheBrokenEntries() {
        String good = "{\"areaName\":[{\"value\":\"Rome\"}],\"country\":[{\"value\":\"Italy\"}],\"region\":[{\"value\":\"Lazio\"}],"
                + "\"latitude\":\"41.900\",\"longitude\":\"12.483\"}";
        // The second entry has a latitude that is not a number and the third has no region key,
        // because it was renamed to area; only the first entry survives.
        List<CityInfo> cities = JsonParser.parseSearchResults("{\"search_api\":{\"result\":[" + good + ","
                + good.replace("41.900", "north") + "," + good.replace("\"region\"", "\"area\"") + "]}}");
        assertEquals(1, cities.size());
        assertEquals("Rome", cities.get(0).getName());
        assertEquals("Lazio", cities.get(0).getRegion());
        // The server's "no match" answer and text that is no JSON give an empty list, not null.
        assertTrue(JsonParser.parseSearchResults("{\"data\":{\"error\":[{\"msg\":\"Unable to find\"}]}}").isEmpty());
        assertTrue(JsonParser.parseSearchResults("<html>").isEmpty());
        // A null input also gives an empty list, so callers never receive null from the search
        // parser.
        assertTrue(JsonParser.parseSearchResults(null).isEmpty());
    }

    @Test
    public void weatherIsTheCurrentConditionThenOneEntryADay() {
        // Turns the current conditions into an hourly entry by renaming temp_C and temp_F to tempC
        // and tempF, dropping observation_time and adding chanceofrain before the closing brace.
        String hourly = CURRENT.replace("temp_C", "tempC").replace("temp_F", "tempF").replace("\"observation_time\":\"02:00 PM\",", "")
                .replace("}", ",\"chanceofrain\":\"30\"}");
        List<WeatherInfo> list = JsonParser.parseWeather(weather(CURRENT,
                day("{\"sunrise\":\"07:00 AM\",\"sunset\":\"05:00 PM\",\"moonrise\":\"01:00 AM\",\"moonset\":\"02:00 PM\"}", hourly), day("", "")));
        // One entry for the current condition and one for each of the two days; the hourly fields
        // show up in the first day's entry, so chanceofrain is read at index 1.
        assertEquals(3, list.size());
        assertEquals("20", list.get(0).get("tempC"));
        assertEquals("30", list.get(1).get("chanceofrain"));
        // Empty astronomy and hourly arrays are allowed; the day keeps its temperatures.
        assertEquals("24", list.get(2).get("maxtempC"));
        assertNull(list.get(2).get("sunrise"));
    }

    @Test
    public void weatherWithAMissingFieldOrABrokenDayIsNoWeather() {
        // Any missing field, whether humidity in the current conditions or maxtempC in a later
        // day, rejects the whole answer with null rather than dropping a single entry.
        assertNull(JsonParser.parseWeather(weather(CURRENT.replace("\"humidity\":\"50\",", ""), day("", ""))));
        assertNull(JsonParser.parseWeather(weather(CURRENT, day("", ""), day("", "").replace("\"maxtempC\":\"24\",", ""))));
        assertNull(JsonParser.parseWeather(weather(CURRENT)));
        assertNull(JsonParser.parseWeather(weather("", day("", ""))));
        assertNull(JsonParser.parseWeather("{\"data\":{\"error\":[{\"msg\":\"No data\"}]}}"));
        // Unlike the broken answers above, which give null, a null input gives an empty list.
        assertTrue(JsonParser.parseWeather(null).isEmpty());
    }

    @Test
    public void unitsConvertFromCelsiusMillibarsAndKilometresAnHour() {
        // 20 ℃ times 1.8 plus 32 is 68; without the unit flag, only the bare number comes back.
        assertEquals("68", UnitConverter.formatTemperature("20", "℉", false));
        assertEquals("20℃", UnitConverter.formatTemperature("20", "℃", true));
        assertEquals("n/a", UnitConverter.formatTemperature("n/a", "℉", false));
        // 1013 mbar converts to 1.000 atm and 759.8 mmHg, both rounded to the decimals shown; in
        // the speed lines, 36 km/h becomes 10.0 m/s.
        assertEquals("1.000atm", UnitConverter.formatPressure("1013", "atm"));
        assertEquals("759.8mmHg", UnitConverter.formatPressure("1013", "mmHg"));
        assertEquals("10.0m/s", UnitConverter.formatSpeed("36", "m/s"));
        assertEquals("62.0miles/h", UnitConverter.formatSpeed("100", "miles/h"));
        // A speed that is not a number comes back unchanged with the km/h suffix, whatever unit
        // was asked for.
        assertEquals("xkm/h", UnitConverter.formatSpeed("x", "m/s"));
    }

    @Test
    public void theDayRunsFromSixInTheMorningToSixInTheEvening() {
        WeatherInfo info = new WeatherInfo();
        // Edge cases of the 12-hour clock: 12:30 AM falls in the midnight hour, so it is night,
        // and 12:30 PM is noon, so it is day; 06:00 PM is the first minute of night.
        for (String[] time : new String[][]{{"06:00 AM", "true"}, {"05:59 PM", "true"}, {"06:00 PM", "false"}, {"12:30 AM", "false"}, {"12:30 PM", "true"}}) {
            info.put("observation_time", time[0]);
            // The time is passed as the assertion message, so a failure names the case that broke.
            assertEquals(time[0], Boolean.parseBoolean(time[1]), WeatherCodeHelper.isDaytime(info));
        }
        // The same condition code must give different icons for day and night.
        assertFalse(WeatherCodeHelper.getWeatherIconRes(113, false) == WeatherCodeHelper.getWeatherIconRes(113, true));
    }
}
