/*
 * Stand-in for the World Weather Online server (premium/v1 search.ashx and weather.ashx), which
 * this project cannot use. It answers from the small city file beside it (cities.txt), computing
 * each answer from the query: search.ashx?q=NAME&lang=L lists the cities whose name in language L
 * (its English name when it has none in L) contains NAME; weather.ashx?q=LAT,LON gives the
 * nearest city's current condition and num_of_days days from today, in the JSON shapes of the
 * real server. Start it with `java -cp target/classes wwo.WeatherServer [port]` from the project
 * folder; it prints the base URL to give the browser (the weather_server setting).
 */
package wwo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private final List<String[]> cities = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public WeatherServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/wwo/cities.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                cities.add(line.split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/premium/v1/", this::handle);
        server.start();
    }

    /** The base URL of the two paths, for the weather_server setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/premium/v1/";
    }

    /** The path and query of each request answered so far. */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // Only q, lang and num_of_days are read; key and format are ignored, so this stub answers
        // without a key and always in JSON, where the real server rejects a request lacking a key
        // and answers XML unless format=json is given.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String q = query.getOrDefault("q", "").trim();
        String body;
        int status = 200;
        if (path.endsWith("/search.ashx")) {
            body = search(q, query.getOrDefault("lang", "en"));
        } else if (path.endsWith("/weather.ashx")) {
            // q must be LAT,LON here; a place name or postcode, which the real weather.ashx also
            // accepts, fails to parse and gets an error.
            body = weather(q, Integer.parseInt(query.getOrDefault("num_of_days", "1")));
        } else {
            status = 404;
            body = error("Unknown request");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String message) {
        return "{\"data\":{\"error\":[{\"msg\":\"" + message + "\"}]}}";
    }

    private static String value(String text) {
        return "[{\"value\":\"" + text + "\"}]";
    }

    /** The city's name in the language: given for it, else the English name. */
    private static String nameIn(String[] city, String lang) {
        for (String local : city[1].split(",")) {
            if (local.startsWith(lang + ":")) {
                return local.substring(lang.length() + 1);
            }
        }
        return city[0];
    }

    private String search(String q, String lang) {
        StringBuilder results = new StringBuilder();
        for (String[] city : cities) {
            String name = nameIn(city, lang);
            if (!q.isEmpty() && name.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                results.append(results.length() == 0 ? "" : ",").append("{\"areaName\":").append(value(name))
                        .append(",\"country\":").append(value(city[3])).append(",\"region\":").append(value(city[2]))
                        .append(",\"latitude\":\"").append(city[4]).append("\",\"longitude\":\"").append(city[5]).append("\"}");
            }
        }
        return results.length() == 0 ? error("Unable to find any matching weather location to the query submitted!")
                : "{\"search_api\":{\"result\":[" + results + "]}}";
    }

    private String weather(String q, int days) {
        String[] latLon = q.split(",");
        double lat, lon;
        try {
            lat = Double.parseDouble(latLon[0]);
            lon = Double.parseDouble(latLon[1]);
        } catch (RuntimeException e) {
            return error("There is no weather data available for the date provided. Past data is not available.");
        }
        String[] city = null;
        double best = Double.MAX_VALUE;
        for (String[] c : cities) {
            double dLat = Math.toRadians(Double.parseDouble(c[4]) - lat);
            double dLon = Math.toRadians(Double.parseDouble(c[5]) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < best) {
                best = distance;
                city = c;
            }
        }
        int mean = Integer.parseInt(city[6]), code = Integer.parseInt(city[7]), wind = Integer.parseInt(city[10]);
        double cityLat = Double.parseDouble(city[4]);
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        LocalDate today = now.toLocalDate();
        // The day swings 4 degrees about the mean: warmest at 14:00, coolest at 02:00.
        int tempC = (int) Math.round(mean + 4 * Math.cos((now.getHour() - 14) * Math.PI / 12));
        StringBuilder json = new StringBuilder("{\"data\":{\"current_condition\":[{");
        json.append(String.format(Locale.ROOT, "\"observation_time\":\"%s\",", time(now.getHour() + now.getMinute() / 60.0)));
        conditions(json, tempC, code, wind, city, cityLat, lon);
        json.append("}],\"weather\":[");
        for (int i = 0; i < days; i++) {
            LocalDate date = today.plusDays(i);
            // Each day is one or two degrees off the mean, and every third day brings rain.
            int max = mean + 4 + (date.getDayOfYear() % 3) - 1, min = max - 8;
            int dayCode = date.getDayOfYear() % 3 == 0 ? 296 : code;
            double declination = 23.44 * Math.sin(Math.toRadians(360.0 * (284 + date.getDayOfYear()) / 365));
            double cosHour = -Math.tan(Math.toRadians(cityLat)) * Math.tan(Math.toRadians(declination));
            double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHour)))) / 15;
            double moonrise = (18 + date.getDayOfYear() * 0.84) % 24;
            json.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"date\":\"%s\",\"astronomy\":[{\"sunrise\":\"%s\",\"sunset\":\"%s\",\"moonrise\":\"%s\",\"moonset\":\"%s\"}],"
                            + "\"maxtempC\":\"%d\",\"maxtempF\":\"%d\",\"mintempC\":\"%d\",\"mintempF\":\"%d\",\"hourly\":[{",
                    date, time(12 - halfDay), time(12 + halfDay), time(moonrise), time((moonrise + 12.4) % 24),
                    max, fahrenheit(max), min, fahrenheit(min)));
            // Each day gets a single hourly entry with no time field, while the real server gives
            // three-hourly entries by default, each with its time.
            conditions(json, (max + min) / 2, dayCode, wind + i, city, cityLat, lon);
            json.append(String.format(Locale.ROOT, ",\"chanceofrain\":\"%d\"}]}", dayCode == 296 ? 80 : dayCode == 113 ? 0 : 20));
        }
        return json.append("]}}").toString();
    }

    /** The fields the current condition and each day's hour share. */
    private static void conditions(StringBuilder json, int tempC, int code, int wind, String[] city, double lat, double lon) {
        int degree = (int) Math.abs(Math.round(lat * 7 + lon * 3)) % 360;
        boolean wet = code != 113 && code != 116 && code != 119 && code != 122 && code != 143;
        // No weatherDesc or weatherIconUrl arrays are written, though the real server puts both in
        // the current condition and in every hourly entry.
        json.append(String.format(Locale.ROOT, "\"temp_C\":\"%d\",\"temp_F\":\"%d\",\"tempC\":\"%1$d\",\"tempF\":\"%2$d\","
                        + "\"weatherCode\":\"%d\",\"windspeedMiles\":\"%d\",\"windspeedKmph\":\"%d\",\"winddirDegree\":\"%d\",\"winddir16Point\":\"%s\","
                        + "\"precipMM\":\"%s\",\"humidity\":\"%s\",\"visibility\":\"%d\",\"pressure\":\"%s\",\"cloudcover\":\"%d\",\"FeelsLikeC\":\"%d\",\"FeelsLikeF\":\"%d\"",
                tempC, fahrenheit(tempC), code, Math.round(wind * 0.621), wind, degree, POINTS[(int) Math.round(degree / 22.5) % 16],
                wet ? "1.2" : "0.0", city[8], code == 143 ? 2 : 10, city[9], code == 113 ? 0 : code == 116 ? 40 : 90,
                tempC - wind / 10, fahrenheit(tempC - wind / 10)));
    }

    private static int fahrenheit(int celsius) {
        return Math.round(celsius * 9 / 5f + 32);
    }

    /** Hours from midnight as "hh:mm AM". */
    private static String time(double hours) {
        int minutes = (int) Math.round(hours * 60) % (24 * 60);
        int hour = minutes / 60 % 12;
        return String.format(Locale.ROOT, "%02d:%02d %s", hour == 0 ? 12 : hour, minutes % 60, minutes < 12 * 60 ? "AM" : "PM");
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = new WeatherServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Weather server at " + server.getUrl());
    }
}
