/*
 * Robolectric tests, run under AppRunner, for the rules behind the desk weather app's jobs. They
 * cover the CityDatabase store and its current-city index, what a failing weather call leaves
 * behind, the city switch in UpdateWidgetOneTimeService, and how SetCityActivity handles a city
 * already kept. One WeatherServer is started for the class, and WeatherCache is pointed at its
 * URL. The server's request count shows whether a step reached it.
 */
package yong.desk.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.weather.data.CityDatabase;
import com.weather.data.PrefStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import app.weather.WeatherCache;
import host.AppRunner;
import wwo.WeatherServer;
import yong.desk.weather.service.UpdateWidgetOneTimeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the desk weather app's jobs rest on: the city store, the weather client's failures, the
 * city switch and the search of a kept city.
 */
@RunWith(AppRunner.class)
public class DeskWeatherRulesTest {
    /**
     * Shared by all tests in the class; created before the first test and stopped after the last.
     */
    private static WeatherServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WeatherServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs a call that waits for the weather client off the main thread, whose answers it idles in. */
    private static <T> T offMain(Supplier<T> call) throws Exception {
        // The supplier runs on its own thread, while the test thread keeps the main looper
        // turning.
        FutureTask<T> task = new FutureTask<>(call::get);
        new Thread(task).start();
        // Polls up to 400 times with a 50 ms sleep, about 20 s in all. The main looper is idled
        // each turn so answers posted to it are delivered to the waiting call.
        for (int i = 0; i < 400 && !task.isDone(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Throws a TimeoutException if the call has not finished within another second, and wraps
        // any exception the call threw in an ExecutionException.
        return task.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void cityStoreKeepsOneCityANameAndTheCurrentCityStaysInRange() {
        CityDatabase database = CityDatabase.getInstance(context);
        // With no city stored there is no current city.
        assertNull(CityDatabase.getCurrentCity());
        // addCity returns the index the city ends up at. "london" matches "London" regardless of
        // case, so it returns the existing index 0 and adds nothing; the count stays 2.
        assertEquals(0, database.addCity("London", "51.517", "-0.106"));
        assertEquals(1, database.addCity("Paris", "48.867", "2.333"));
        assertEquals(0, database.addCity("london", "0", "0"));
        assertEquals(2, CityDatabase.getCityCount());
        // Index 5 is past the end of a two-city list. The current city falls back to the last one,
        // index 1, Paris.
        GAPP.setCityIndex(5);
        assertEquals("Paris", CityDatabase.getCurrentCity());
        // After Paris is deleted, the current city falls back to London.
        database.deleteCity(1);
        assertEquals("London", CityDatabase.getCurrentCityName());
        // A city whose weather has not been fetched has no share text.
        assertNull(CityDatabase.getShareText(0));
    }

    @Test
    public void weatherThatDoesNotComeLeavesTheCityWithoutWeather() throws Exception {
        WeatherCache.getInstance().setServerUrl(server.getUrl());
        // An unknown name gives an empty result; "Lond" gives one match.
        assertTrue(offMain(() -> CityDatabase.search("Atlantis")).isEmpty());
        assertEquals(1, offMain(() -> CityDatabase.search("Lond")).size());
        CityDatabase database = CityDatabase.getInstance(context);
        database.addCity("London", "51.517", "-0.106");
        // Points the client at an address other than the server's, so the calls below fail.
        WeatherCache.getInstance().setServerUrl("http://127.0.0.1:1/premium/v1/");
        // A failed refresh returns false instead of throwing, and leaves the city's weather null.
        assertFalse(offMain(() -> database.refresh(CityDatabase.getCity(0))));
        // A search that cannot reach the server returns an empty list.
        assertTrue(offMain(() -> CityDatabase.search("London")).isEmpty());
        assertNull(CityDatabase.getCity(0).getWeather());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // Sharing a city with no weather shows a toast instead of starting a share.
        main.shareWeather(0);
        assertEquals("No weather to share yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextCityWrapsAroundAndOneCityHasNoNext() {
        CityDatabase database = CityDatabase.getInstance(context);
        database.addCity("London", "51.517", "-0.106");
        // With one city there is nothing to switch to, and the service says so.
        Robolectric.buildService(UpdateWidgetOneTimeService.class).create().startCommand(0, 1);
        assertEquals("There is only one city.", ShadowToast.getTextOfLatestToast());
        database.addCity("Paris", "48.867", "2.333");
        GAPP.setCityIndex(1);
        // Index 1 is the last of two cities, so the next city wraps to index 0.
        Robolectric.buildService(UpdateWidgetOneTimeService.class).create().startCommand(0, 1);
        assertEquals(0, GAPP.getCityIndex());
        assertEquals("Now showing London.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchingAKeptCitySelectsItInsteadOfAskingTheServer() {
        // Records the request count first, so the equality at the end shows that the search never
        // reached the server.
        int asked = server.getRequests().size();
        CityDatabase database = CityDatabase.getInstance(context);
        database.addCity("London", "51.517", "-0.106");
        database.addCity("Paris", "48.867", "2.333");
        SetCityActivity screen = Robolectric.buildActivity(SetCityActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.keyword)).setText(" paris ");
        // The keyword is trimmed and matched without case against kept cities, so " paris "
        // selects the stored Paris at position 1.
        screen.findViewById(R.id.search_btn).performClick();
        assertEquals(1, PrefStore.getSelectedPosition());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(asked, server.getRequests().size());
    }
}
