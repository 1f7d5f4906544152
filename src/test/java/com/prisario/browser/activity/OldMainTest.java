package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.explore.web.browser.R;
import com.prisario.browser.activity.fragment.FragmentMenuLeft;
import com.prisario.browser.activity.fragment.FragmentMenuPage;
import com.prisario.browser.activity.fragment.FragmentSearch;
import com.prisario.browser.activity.fragment.TabManagerFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.weather.WeatherCache;
import model.CityInfo;
import theme.ThemeManager;
import weather.WeatherDataManager;
import wwo.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1 of the older screens: ActivityMain, started by its class once the program has started.
 */
@RunWith(RobolectricTestRunner.class)
public class OldMainTest extends ScreenTest {
    private static WeatherServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WeatherServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private ActivityMain open() {
        launch(new Intent(Intent.ACTION_MAIN));
        ActivityMain main = start(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(ActivityMain main) {
        return shadowOf(main.getWebController().getCustomWebView()).getLastLoadedUrl();
    }

    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the text view showing text under root. */
    private static void tap(View root, String text) {
        TextView view = find(root, text);
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    /** Lets the drawer's slide run to its end. */
    private static boolean drawerOpen(ActivityMain main) {
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void homeShowsAndATypedQueryLoads() {
        ActivityMain main = open();
        assertTrue(main.isWebHidden());
        assertEquals("file:///android_asset/home/home_page.html", shown(main));
        ((AutoCompleteTextView) main.findViewById(R.id.main_title_url)).setText("red cats");
        main.findViewById(R.id.main_icon_go).performClick();
        assertEquals("https://www.google.com/search?q=red+cats", shown(main));
        assertFalse(main.isWebHidden());
    }

    @Test
    public void backAndForwardMoveThroughThePages() {
        ActivityMain main = open();
        // The engine records each page it shows in its history.
        for (String url : new String[]{"https://a.example/", "https://b.example/"}) {
            main.loadUrl(url);
            shadowOf(main.getWebController().getCustomWebView()).pushEntryToHistory(url);
        }
        main.onBackPressed();
        idle();
        assertEquals("https://a.example/", main.getWebController().getCustomWebView().getUrl());
        tap(main, main.getString(R.string.forward));
        assertEquals("https://b.example/", main.getWebController().getCustomWebView().getUrl());
    }

    @Test
    public void drawerOpensFromTheMenuWithItsPagesAndBackClosesIt() {
        ActivityMain main = open();
        main.loadUrl("https://visited.example/");
        tap(main, main.getString(R.string.menu));
        tap(main, main.getString(R.string.bookmarks_history));
        assertTrue(drawerOpen(main));
        FragmentMenuLeft menu = (FragmentMenuLeft) main.getSupportFragmentManager().findFragmentByTag("FragmentMenuLeft");
        assertTrue(menu.getCurrentFragment() instanceof FragmentMenuPage);
        tap(main, main.getString(R.string.history));
        assertEquals("com.prisario.browser.activity.fragment.FragmentMenuDetail", menu.getCurrentFragment().getClass().getName());
        main.onBackPressed();
        idle();
        assertFalse(drawerOpen(main));
    }

    @Test
    public void searchAndTabOverlaysOpenAndClose() {
        ActivityMain main = open();
        main.findViewById(R.id.main_icon_search).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.search_view) instanceof FragmentSearch);
        main.onBackPressed();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.search_view));
        tap(main, "1");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_view) instanceof TabManagerFragment);
        tap(main, "+ " + main.getString(R.string.new_tab));
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.tab_view));
        assertEquals(2, main.getWebController().getTabs().size());
        assertNotNull(find(main.findViewById(R.id.layout_navigation_bar), "2"));
    }

    @Test
    public void fullScreenHidesTheBarsUntilRecovered() {
        ActivityMain main = open();
        main.loadUrl("https://a.example/");
        tap(main, main.getString(R.string.menu));
        tap(main, main.getString(R.string.full_screen));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, main.findViewById(R.id.layout_main_title).getVisibility());
        main.findViewById(R.id.recover_menu).performClick();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_main_title).getVisibility());
        assertFalse(app.ui.AppPreferences.getInstance().isFullScreen());
    }

    @Test
    public void nightModeFromTheMenuDarkensTheScreen() {
        ActivityMain main = open();
        tap(main, main.getString(R.string.menu));
        tap(main, main.getString(R.string.night_mode));
        assertTrue(ThemeManager.getInstance().isNightMode());
        assertEquals(0xFF22252A, ((android.graphics.drawable.ColorDrawable) main.appBarLayout.getBackground()).getColor());
        assertEquals(0xFF1E1E1E, shadowOf(main.getWebController().getCustomWebView()).getBackgroundColor());
    }

    @Test
    public void weatherHeaderShowsTheServersWeather() throws Exception {
        WeatherCache.getInstance().setServerUrl(server.getUrl());
        CityInfo city = new CityInfo();
        city.setName("Munich");
        city.setLatitude("48.150");
        city.setLongitude("11.583");
        WeatherDataManager.getInstance().setCity(city);
        ActivityMain main = open();
        View header = main.findViewById(R.id.home_weather_layout);
        for (int i = 0; i < 250 && find(header, "Clear") == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(find(header, "Munich"));
        assertNotNull(find(header, "Clear"));
        header.performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void voiceSearchLoadsWhatWasSaid() {
        ActivityMain main = open();
        main.findViewById(R.id.main_icon_mic).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("https://said.example/"))));
        assertEquals("https://said.example/", shown(main));
    }

    @Test
    public void backOnTheHomePageAsksAndExits() {
        ActivityMain main = open();
        main.onBackPressed();
        idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.exit));
        assertTrue(main.isFinishing());
    }
}
