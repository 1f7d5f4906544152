/*
 * Drives the weather screens, the home card and the city search against a WeatherServer that runs
 * on a free local port for the whole class. Before each test, the weather cache is pointed at that
 * server, the three unit preferences are reset to index 0, and the test registers on the EventBus
 * so that CommandEvent codes are collected in codes. The helpers set a city through
 * WeatherDataManager, count the server's weather requests and poll with await, which runs the main
 * looper between checks so that posted results arrive. The tests then read the visible texts and
 * compare them against the server's answers and the request log.
 */
package com.prisario.browser.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.weather.WeatherCache;
import event.CommandEvent;
import model.CityInfo;
import weather.WeatherDataManager;
import weather.WeatherPreferences;
import wwo.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather features against the stand-in weather server, started here on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest extends ScreenTest {
    /**
     * Shared by all tests; created once before the class and stopped after it.
     */
    private static WeatherServer server;
    /**
     * Codes of every CommandEvent posted while this test is registered, in arrival order.
     */
    private final List<Integer> codes = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; getUrl is what the cache is pointed at.
        server = new WeatherServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        WeatherCache.getInstance().setServerUrl(server.getUrl());
        // Index 0 for each unit, so every test starts from the same display units whatever an
        // earlier test chose.
        for (String key : new String[]{"temperature_unit", "wind_speed_unit", "pressure_unit"}) {
            WeatherPreferences.getInstance().putInt(key, 0);
        }
        // Must be paired with the unregister in stopListening, or a later test's instance would
        // also receive events and the bus would keep this one.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(CommandEvent event) {
        codes.add(event.getCode());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1500 times with 20 ms sleeps, which gives about 30 seconds; idling the
        // main looper lets callbacks posted from background threads run.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold when time runs out.
        assertTrue(done.getAsBoolean());
    }

    /** Makes the city the weather's city, which fetches its weather, and may wait for that. */
    private static void chooseCity(String name, String lat, String lon, boolean wait) throws InterruptedException {
        CityInfo city = new CityInfo();
        city.setName(name);
        city.setLatitude(lat);
        city.setLongitude(lon);
        // Setting the city starts the fetch; with wait set, this returns only once current weather
        // is available.
        WeatherDataManager.getInstance().setCity(city);
        if (wait) {
            await(() -> WeatherDataManager.getInstance().getCurrentWeather() != null);
        }
    }

    private static int weatherRequests() {
        int count = 0;
        for (String request : server.getRequests()) {
            // Only weather.ashx requests are counted, so city searches on the same server do not
            // change the count.
            count += request.contains("weather.ashx") ? 1 : 0;
        }
        return count;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private WeatherActivity openWeather() {
        WeatherActivity weather = start(WeatherActivity.class, new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class));
        // Runs the work the activity posted during its start before the test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        return weather;
    }

    @Test
    public void homeCardShowsTheCitysWeatherAndOpensTheWeatherScreen() throws Exception {
        chooseCity("Munich", "48.150", "11.583", true);
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        // The card's description is filled once it reads a whole number of degrees, which may be
        // negative.
        await(() -> text(main, R.id.item_des).matches("-?\\d+°"));
        assertEquals("Clear", text(main, R.id.item_title));
        ((View) main.findViewById(R.id.item_des).getParent().getParent()).performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weatherScreenShowsTodayAndTheComingDaysAndTheCacheKeepsAFreshAnswer() throws Exception {
        // Does not wait here: the screen is opened while the fetch is still running.
        chooseCity("Tokyo", "35.690", "139.692", false);
        WeatherActivity weather = openWeather();
        // The screen fills in when the server's answer comes.
        await(() -> text(weather, R.id.current_weather_temp).length() > 0);
        // The request count is taken after the first answer has arrived, as a baseline for the
        // second opening.
        int requests = weatherRequests();
        assertEquals("Tokyo", ((Toolbar) weather.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Partly cloudy", text(weather, R.id.current_weather_phrase));
        assertTrue(text(weather, R.id.today_weather_humidity).endsWith("%"));
        // The recycler holds four items for the answer the server gives for this city.
        assertEquals(4, ((RecyclerView) weather.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Opening it again within the cache's window asks the server nothing.
        WeatherActivity again = openWeather();
        await(() -> text(again, R.id.current_weather_temp).length() > 0);
        // An unchanged count shows the second screen was filled from WeatherCache without a new
        // request.
        assertEquals(requests, weatherRequests());
    }

    @Test
    public void unitsChosenInTheSettingsShowConvertedOnReturn() throws Exception {
        chooseCity("Cairo", "30.050", "31.250", true);
        WeatherActivity weather = openWeather();
        await(() -> text(weather, R.id.current_weather_temp).length() > 0);
        // Read while the units are still at index 0, so this is the Celsius value as a bare
        // integer.
        int celsius = Integer.parseInt(text(weather, R.id.current_weather_temp));
        String pressure = text(weather, R.id.today_weather_pressure);
        UnitSettingActivity units = start(UnitSettingActivity.class, new Intent(weather, UnitSettingActivity.class));
        // For each row, opens its dialog, clicks the parent of the option's label (the clickable
        // row) and then confirms; temperature picks ℉ and air pressure picks kPa.
        for (int row : new int[]{R.id.temperature, R.id.air_pressure}) {
            units.findViewById(row).performClick();
            View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((View) find(content, row == R.id.temperature ? "℉" : "kPa").getParent()).performClick();
            find(content, units.getString(R.string.confirm)).performClick();
        }
        // Runs the posted updates so that the weather screen, which is still open, shows the new
        // units.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("℉", text(units, R.id.temperature_unit));
        // The int cast truncates toward zero, so for example 21 ℃ gives 69.8, which shows as 69.
        assertEquals(String.valueOf((int) (celsius * 1.8f + 32)), text(weather, R.id.current_weather_temp));
        float mbar = Float.parseFloat(pressure.replace("mbar", ""));
        // mbar to kPa divides by 10, so 1013mbar shows as 101.3kPa; format uses the default
        // locale, as the screen's text must too.
        assertEquals(String.format("%.1fkPa", mbar / 10), text(weather, R.id.today_weather_pressure));
    }

    @Test
    public void aNameFoundOnlyInEnglishIsListedAndPickingItShowsItsWeather() throws Exception {
        Locale locale = Locale.getDefault();
        // German as the device language, so the first search asks in German; the finally block
        // restores the previous locale.
        Locale.setDefault(Locale.GERMAN);
        try {
            AddCityActivity add = start(AddCityActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddCityActivity.class));
            EditText search = add.findViewById(R.id.search_text);
            search.setText("Munich");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            RecyclerView list = add.findViewById(R.id.search_city_list);
            await(() -> list.getAdapter().getItemCount() == 1);
            List<String> requests = server.getRequests();
            // The last two requests are the search in the device language and then the same search
            // with lang=en, which is where the single result comes from.
            assertTrue(requests.get(requests.size() - 2).contains("lang=de"));
            assertTrue(requests.get(requests.size() - 1).contains("lang=en"));
            // Measures and lays out the list so that it has a child view to click.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).performClick();
            // Picking a result finishes the search screen, opens the weather screen and makes the
            // picked city the current location.
            assertTrue(add.isFinishing());
            assertEquals(WeatherActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
            assertEquals("Munich", WeatherDataManager.getInstance().getLocation().getName());
            await(() -> WeatherDataManager.getInstance().getCurrentWeather() != null);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aSearchWithNoMatchShowsItsMessageAndAnUnreachableServerItsError() throws Exception {
        AddCityActivity add = start(AddCityActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddCityActivity.class));
        EditText search = add.findViewById(R.id.search_text);
        search.setText("Atlantis");
        add.findViewById(R.id.search_icon).performClick();
        // The server's no-match answer shows the empty hint.
        await(() -> add.findViewById(R.id.empty_hint).getVisibility() == View.VISIBLE);
        // Points the cache at an address where the request fails, so that the next search takes
        // its error path.
        WeatherCache.getInstance().setServerUrl("http://127.0.0.1:9/premium/v1/");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> add.getString(R.string.weather_network_error).equals(ShadowToast.getTextOfLatestToast()));
        // After a failed request, the empty hint from the previous search is hidden and the search
        // screen stays open.
        assertEquals(View.GONE, add.findViewById(R.id.empty_hint).getVisibility());
        assertFalse(add.isFinishing());
    }

    @Test
    public void theLocationPromptShowsUntilThePermissionIsAnsweredAndTellsTheHomePage() throws Exception {
        chooseCity("Paris", "48.867", "2.333", true);
        // The home page is started so that the weather screen's events have a receiver.
        launch(new Intent(Intent.ACTION_MAIN));
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        WeatherActivity refused = openWeather();
        assertEquals(View.VISIBLE, refused.findViewById(R.id.location).getVisibility());
        // Both permissions denied (-1 is PERMISSION_DENIED) under request code 3050; the screen
        // then shows a dialog with the permission title, hides the location prompt and posts event
        // code 106 as the last CommandEvent.
        refused.onRequestPermissionsResult(3050, location, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(find(dialog.getWindow().getDecorView(), refused.getString(R.string.m_permission_title)) != null);
        assertEquals(View.GONE, refused.findViewById(R.id.location).getVisibility());
        assertEquals(Integer.valueOf(106), codes.get(codes.size() - 1));

        // Granted in the system settings: the home page follows the device's place.
        WeatherActivity granted = openWeather();
        // The permissions are granted and a GPS fix is provided before the screen learns of the
        // result through onActivityResult with code 3051.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        Location vienna = new Location(LocationManager.GPS_PROVIDER);
        vienna.setLatitude(48.21);
        vienna.setLongitude(16.37);
        LocationManager manager = (LocationManager) granted.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(vienna);
        granted.onActivityResult(3051, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, granted.findViewById(R.id.location).getVisibility());
        // The location takes the current_location label in place of a city name.
        assertEquals(granted.getString(R.string.current_location), WeatherDataManager.getInstance().getLocation().getName());
        await(() -> WeatherDataManager.getInstance().getCurrentWeather() != null);
        // The coordinates are sent as the query, with the comma URL-encoded as %2C.
        assertTrue(server.getRequests().get(server.getRequests().size() - 1).contains("q=48.21%2C16.37"));
    }
}
