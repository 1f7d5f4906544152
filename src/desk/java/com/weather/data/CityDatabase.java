/*
 * Keeps the city list in SQLite and mirrors it in a static in-memory list that every read goes
 * through. Writes (addCity, deleteCity, refresh) change the table and then call reload, which
 * swaps in a fresh list, so positions follow the order cities were added. refresh and search block
 * on Answer, which registers on the EventBus, fires a WeatherApi request and waits for the
 * matching event, so they must run off the main thread. getInstance must run before the static
 * readers, since it is what first fills the list.
 */
package com.weather.data;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.weather.model.CityInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.weather.WeatherApi;
import event.SearchErrorEvent;
import event.SearchResultEvent;
import event.WeatherEvent;
import model.WeatherInfo;
import yong.desk.weather.GAPP;
import yong.desk.weather.R;

/**
 * The desk app's cities (table city) and the cities picked before (table saved, see SavedCityDao),
 * in the database desk_weather.db. The cities are read into memory by reload(); their weather comes
 * from the weather server through app.weather.WeatherApi (search and refresh wait for its answer,
 * so they run off the main thread).
 */
public class CityDatabase extends SQLiteOpenHelper {
    /**
     * The shared store. It is rebuilt when getInstance is called with a different application
     * context.
     */
    private static CityDatabase instance;
    /**
     * reload replaces this list and never changes it in place, so the static readers see whichever
     * list was last assigned.
     */
    private static ArrayList<CityInfo> cities = new ArrayList<>();
    private final Context context;

    private CityDatabase(Context context) {
        // Database version 1. onUpgrade is empty, so raising the version here would leave the
        // existing tables as they are.
        super(context, "desk_weather.db", null, 1);
        this.context = context;
    }

    /** One store per application, read once when it is made. */
    public static synchronized CityDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing against the application context means a later call from any activity of the
        // same app reuses the instance.
        if (instance == null || instance.context != app) {
            instance = new CityDatabase(app);
            // The first reload fills the static list, which getCity and the other static readers
            // depend on.
            instance.reload();
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, latitude TEXT, longitude TEXT, weather TEXT, forecast TEXT)");
        // name is the primary key, so each saved name is stored once.
        db.execSQL("CREATE TABLE saved (name TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds the new list completely before assigning it, so readers never see a half-filled list.
     * ORDER BY _id keeps the order in which cities were added.
     */
    public synchronized void reload() {
        ArrayList<CityInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT name, latitude, longitude, weather, forecast FROM city ORDER BY _id", null)) {
            while (c.moveToNext()) {
                list.add(new CityInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
            }
        }
        cities = list;
    }

    public static CityInfo getCity(int index) {
        return cities.get(index);
    }

    public static int getCityCount() {
        return cities.size();
    }

    /**
     * Returns the list object itself. After the next reload, a caller holding it still has the
     * older list.
     */
    public static ArrayList getCities() {
        return cities;
    }

    /** The name of the city at the application's city index (the last one past the end), or null. */
    public static String getCurrentCity() {
        ArrayList<CityInfo> list = cities;
        // Clamps the index to the last city: index 5 with three cities gives city 2.
        return list.isEmpty() ? null : list.get(Math.min(GAPP.getCityIndex(), list.size() - 1)).getName();
    }

    public static String getCurrentCityName() {
        return getCurrentCity();
    }

    /** The city's weather and forecast as text, or null before its weather came. */
    public static String getShareText(int position) {
        CityInfo city = cities.get(position);
        // A city that was added but not yet refreshed has null weather and forecast.
        if (city.getWeather() == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(city.getName()).append(": ").append(city.getWeather());
        // Each forecast day is "date max min", so "d1 30 21" becomes the line "d1: 30°C / 21°C".
        for (String day : city.getForecast().split(";")) {
            String[] f = day.split(" ");
            text.append("\n").append(f[0]).append(": ").append(f[1]).append("°C / ").append(f[2]).append("°C");
        }
        return text.toString();
    }

    /** Adds the city (unless one of that name is kept) and returns its position. */
    public int addCity(String name, String latitude, String longitude) {
        // Names are matched ignoring case, so "paris" returns the position of an existing "Paris"
        // without inserting a new row.
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        getWritableDatabase().insert("city", null, values);
        // After reload the new row is last because the list is ordered by _id. With three cities,
        // the new one is at position 3.
        reload();
        return cities.size() - 1;
    }

    public void deleteCity(int position) {
        // Deletes by name, so every row with that name is removed.
        getWritableDatabase().delete("city", "name = ?", new String[]{cities.get(position).getName()});
        reload();
    }

    /**
     * Asks the weather server for the city's weather and keeps it; false when no weather came.
     */
    public boolean refresh(CityInfo city) {
        // The weather client works on its own model.CityInfo, so the place is copied into one
        // field by field.
        model.CityInfo place = new model.CityInfo();
        place.setName(city.getName());
        place.setLatitude(city.getLatitude());
        place.setLongitude(city.getLongitude());
        Answer answer = new Answer(place);
        // Answer matches the reply against this exact place object, so the same instance must be
        // the one passed to fetchWeather.
        List<WeatherInfo> weathers = ((WeatherEvent) answer.await(() -> WeatherApi.fetchWeather(place, false))).getWeathers();
        // Needs the current weather plus at least one forecast day; otherwise nothing is written.
        if (weathers == null || weathers.size() < 2) {
            return false;
        }
        WeatherInfo now = weathers.get(0);
        StringBuilder forecast = new StringBuilder();
        // Joins the remaining days as "date max min" separated by ';'. Two days give "d1 30 21;d2
        // 28 20", which getShareText and PageView split back apart.
        for (WeatherInfo day : weathers.subList(1, weathers.size())) {
            forecast.append(forecast.length() == 0 ? "" : ";").append(day.get("date")).append(' ')
                    .append(day.get("maxtempC")).append(' ').append(day.get("mintempC"));
        }
        ContentValues values = new ContentValues();
        // The weather text is the weather_now string resource filled with temperature, humidity
        // and wind speed.
        values.put("weather", context.getString(R.string.weather_now, now.get("tempC"), now.get("humidity"), now.get("windspeedKmph")));
        values.put("forecast", forecast.toString());
        // Updates by name, then reloads, because the in-memory CityInfo has no setters and must be
        // replaced.
        getWritableDatabase().update("city", values, "name = ?", new String[]{city.getName()});
        reload();
        return true;
    }

    /** The cities the weather server finds for the name; empty when none or on an error. */
    public static List<model.CityInfo> search(String name) {
        // With no place, Answer takes the first search result or search error event. A timeout
        // leaves the event null, which produces the empty list.
        Object event = new Answer(null).await(() -> WeatherApi.searchCities(name));
        return event instanceof SearchResultEvent ? ((SearchResultEvent) event).getCities() : new ArrayList<>();
    }

    /** Shows the current city's weather in the status bar. */
    public void enableNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = getCurrentCity();
        // Nothing is posted when there are no cities.
        if (name == null) {
            return;
        }
        CityInfo city = findCity(name);
        // Notification channels exist only from Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("weather", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Id 1 is shared with disableNotification, so a new post replaces the old one and
        // cancel(1) removes it. setOngoing keeps the notification from being swiped away.
        manager.notify(1, new androidx.core.app.NotificationCompat.Builder(context, "weather")
                .setSmallIcon(R.drawable.dot).setContentTitle(name).setContentText(city.getWeather()).setOngoing(true).build());
    }

    public void disableNotification() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
    }

    /**
     * Uses an exact, case-sensitive match and returns null when no city has the name.
     */
    private static CityInfo findCity(String name) {
        for (CityInfo city : cities) {
            if (city.getName().equals(name)) {
                return city;
            }
        }
        return null;
    }

    /**
     * Waits for the weather client's event: the weather for one place, or (place null) a search's
     * result or error.
     */
    public static class Answer {
        /**
         * Null for a search. Otherwise it is the object a weather event must carry to count as the
         * answer.
         */
        private final model.CityInfo place;
        /**
         * Released by the first matching event; await waits on it.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Set by the subscriber before countDown, which makes the value visible to the waiting
         * thread once await returns.
         */
        private Object event;

        Answer(model.CityInfo place) {
            this.place = place;
        }

        Object await(Runnable request) {
            // Registers before running the request, so an event posted while the request runs is
            // not missed.
            EventBus.getDefault().register(this);
            try {
                request.run();
                // Waits at most 30 seconds; on a timeout, event stays null.
                done.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            } finally {
                // Always unregisters, including after a timeout or interrupt, so the bus keeps no
                // reference to this Answer.
                EventBus.getDefault().unregister(this);
            }
            // A weather request always gets a WeatherEvent back, built with null and the place
            // when no answer came. A search may get null.
            return event == null && place != null ? new WeatherEvent(null, place, false) : event;
        }

        @Subscribe
        public void onWeather(WeatherEvent e) {
            // Compares by identity, so weather answers for other place objects are ignored, even
            // ones with the same name.
            if (e.getCity() == place) {
                event = e;
                done.countDown();
            }
        }

        @Subscribe
        public void onSearch(SearchResultEvent e) {
            answer(e);
        }

        @Subscribe
        public void onSearchError(SearchErrorEvent e) {
            answer(e);
        }

        private void answer(Object e) {
            // Search events count only when this Answer is waiting for a search.
            if (place == null) {
                event = e;
                done.countDown();
            }
        }
    }
}
