/*
 * Drives ActivityMain under Robolectric: its home page, address and voice input, back and forward,
 * drawer, search and tab overlays, full screen, night and auto-night modes, weather header,
 * progress bar, tab closing, settings and file picker. open launches the main intent first, then
 * starts ActivityMain by class and idles so its start-up work finishes. Pages are loaded through
 * the activity and also pushed into the shadow web view's history, so back and forward have
 * entries to move between. A class-wide WeatherServer answers the weather header's requests. Most
 * steps click by visible text through tap, which fails with that text as its message when nothing
 * matches.
 */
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
import com.prisario.browser.event.BrowserEvent;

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
 * The older main screen, ActivityMain, started by its class once the program has started.
 */
@RunWith(RobolectricTestRunner.class)
public class OldMainTest extends ScreenTest {
    /**
     * Shared by every test of the class: started once before them all and stopped once after.
     */
    private static WeatherServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getUrl gives the address the weather test hands
        // to WeatherCache.
        server = new WeatherServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private ActivityMain open() {
        // The main intent is launched first and ActivityMain is started by class afterwards. The
        // idle lets work posted during its start run before the test looks.
        launch(new Intent(Intent.ACTION_MAIN));
        ActivityMain main = start(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(ActivityMain main) {
        // The last address the shadow web view was asked to load, which includes the bundled home
        // page.
        return shadowOf(main.getWebController().getCustomWebView()).getLastLoadedUrl();
    }

    /** Loads each page; the engine records each page it shows in its history. */
    private static void visit(ActivityMain main, String... urls) {
        for (String url : urls) {
            main.loadUrl(url);
            // Without this entry the shadow's history stays empty, and back and forward would have
            // nowhere to go.
            shadowOf(main.getWebController().getCustomWebView()).pushEntryToHistory(url);
        }
    }

    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the text view showing text under root. */
    private static void tap(View root, String text) {
        TextView view = find(root, text);
        // The text is the assertion message, so a missing label names itself in the failure.
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    /** Lets the drawer's slide run to its end. */
    private static boolean drawerOpen(ActivityMain main) {
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // Runs twenty steps of 50 ms, one second in all. computeScroll advances the drawer's
        // settling slide on each step, since idling alone does not move it.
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
        // Before any page is loaded, the web view is hidden and the bundled home page is loaded.
        assertEquals("file:///android_asset/home/home_page.html", shown(main));
        ((AutoCompleteTextView) main.findViewById(R.id.main_title_url)).setText("red cats");
        main.findViewById(R.id.main_icon_go).performClick();
        // A query that is not an address becomes a Google search, with the space sent as a plus.
        assertEquals("https://www.google.com/search?q=red+cats", shown(main));
        assertFalse(main.isWebHidden());
    }

    @Test
    public void backAndForwardMoveThroughThePages() {
        ActivityMain main = open();
        visit(main, "https://a.example/", "https://b.example/");
        // Back moves to a.example; tapping the Forward label returns to b.example.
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
        // The bookmarks-and-history item opens the left drawer on its page fragment. Picking
        // history swaps in the detail fragment, and back then closes the whole drawer.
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
        // The tab button's text is the tab count 1, which is what is tapped. Adding a new tab
        // closes the overlay, and the navigation bar then shows 2.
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
        // Full screen sets FLAG_FULLSCREEN on the window and hides the title bar. Recovering
        // clears both and stores full screen as off.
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
        // The app bar and the web view background both take fixed night colours.
        assertEquals(0xFF22252A, ((android.graphics.drawable.ColorDrawable) main.appBarLayout.getBackground()).getColor());
        assertEquals(0xFF1E1E1E, shadowOf(main.getWebController().getCustomWebView()).getBackgroundColor());
    }

    @Test
    public void weatherHeaderShowsTheServersWeather() throws Exception {
        // The cache is pointed at the local server and a city is set before open, so the header's
        // first request asks for that city's weather.
        WeatherCache.getInstance().setServerUrl(server.getUrl());
        CityInfo city = new CityInfo();
        city.setName("Munich");
        city.setLatitude("48.150");
        city.setLongitude("11.583");
        WeatherDataManager.getInstance().setCity(city);
        ActivityMain main = open();
        View header = main.findViewById(R.id.home_weather_layout);
        // Makes up to 1500 tries of 20 ms, about 30 seconds, for the reply to reach the header.
        for (int i = 0; i < 1500 && find(header, "Clear") == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(find(header, "Munich"));
        assertNotNull(find(header, "Clear"));
        // Clicking the header opens WeatherActivity.
        header.performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void voiceSearchLoadsWhatWasSaid() {
        ActivityMain main = open();
        main.findViewById(R.id.main_icon_mic).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // A recognized URL loads as it is, while the second round's phrase becomes a Google
        // search.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("https://said.example/"))));
        assertEquals("https://said.example/", shown(main));
        main.findViewById(R.id.main_icon_mic).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("humpback whale song"))));
        assertEquals("https://www.google.com/search?q=humpback+whale+song", shown(main));
    }

    @Test
    public void onlyItsOwnEventsReachIt() {
        ActivityMain main = open();
        visit(main, "https://a.example/", "https://b.example/");
        // The weather's "location answered" and the main version's clear of tabs and cache are not its events.
        main.findViewById(R.id.home_weather_layout).performClick();
        WeatherActivity weather = start(WeatherActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        // Answers the weather screen's fine-location request with a denial (-1); the main screen
        // must not react to anything that follows.
        weather.onRequestPermissionsResult(3050, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        ClearDataActivity clear = start(ClearDataActivity.class, new Intent(main, ClearDataActivity.class));
        // Each box is clicked only if it is not already checked, since a click toggles it.
        for (int id : new int[]{R.id.open_tabs, R.id.clear_data_cache}) {
            if (!((android.widget.Checkable) clear.findViewById(id)).isChecked()) {
                clear.findViewById(id).performClick();
            }
        }
        clear.findViewById(R.id.clear_data_btn).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.confirm));
        // After confirming, the main screen still shows b.example, because the newer screen's
        // clear did not close its tabs; that screen also shows no downloaded item.
        assertEquals("https://b.example/", main.getWebController().getCustomWebView().getUrl());
        assertNull(find(clear.getWindow().getDecorView(), main.getString(R.string.downloaded)));
        // Its own clear-data screen still closes its tabs.
        main.getWebController().loadUrl("https://c.example/", true);
        ActivityClearCache old = start(ActivityClearCache.class, new Intent(main, ActivityClearCache.class));
        old.findViewById(R.id.clear_data_btn).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.confirm));
        // ActivityClearCache does close the tabs: of the two open, one home tab remains with the
        // page hidden.
        assertEquals(1, main.getWebController().getTabs().size());
        assertTrue(main.isWebHidden());
    }

    @Test
    public void backOnTheHomePageAsksAndExits() {
        ActivityMain main = open();
        main.onBackPressed();
        idle();
        // Back on the home page opens a dialog, and its Exit button finishes the screen.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.exit));
        assertTrue(main.isFinishing());
    }

    @Test
    public void autoNightFollowsItsTimesWithOrWithoutWrappingMidnight() {
        ActivityMain main = open();
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Minute of the day now, from 0 to 1439; every case time is this plus an offset, modulo
        // 1440.
        long minute = now.get(java.util.Calendar.HOUR_OF_DAY) * 60L + now.get(java.util.Calendar.MINUTE);
        app.ui.AppPreferences prefs = app.ui.AppPreferences.getInstance();
        prefs.putBoolean("prisario_auto_night_on_off", true);
        // night start, day start and whether it is night now
        long[][] cases = {{(minute + 1430) % 1440, (minute + 10) % 1440, 1}, {(minute + 10) % 1440, (minute + 20) % 1440, 0},
                {(minute + 1430) % 1440, (minute + 1430) % 1440, 0}};
        // At 00:05 (minute 5), the first case is night from 1435 (23:55) to 15 (00:15), wrapping
        // midnight, so it is night. The second case starts night ten minutes ahead, so it is day.
        // The third case has equal start times, which counts as not night.
        for (long[] times : cases) {
            // Written through the raw preferences with commit, so the values are stored before the
            // event is handled.
            prefs.getPreferences().edit().putLong("prisario_night_on_time", times[0]).putLong("prisario_day_on_time", times[1]).commit();
            BrowserEvent reload = new BrowserEvent();
            reload.setData(null, 103);
            // The event goes out on the default EventBus and the looper is idled; night mode must
            // then equal the case's flag.
            org.greenrobot.eventbus.EventBus.getDefault().post(reload);
            idle();
            assertEquals(times[2] == 1, ThemeManager.getInstance().isNightMode());
        }
        // Turning night off in the later cases leaves the night-off message as the latest toast.
        assertEquals(main.getString(R.string.night_off), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheTopLayerFirst() {
        ActivityMain main = open();
        main.showSearchFragment();
        main.openDrawer();
        assertTrue(drawerOpen(main));
        // The first back only closes the drawer and leaves search open; the second removes search
        // without finishing the screen.
        main.onBackPressed();
        assertFalse(drawerOpen(main));
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.search_view));
        main.onBackPressed();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.search_view));
        assertFalse(main.isFinishing());
    }

    @Test
    public void intentsOpenTheirAddressOrTheSearchOverlay() {
        launch(new Intent(Intent.ACTION_MAIN));
        ActivityMain main = start(ActivityMain.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://given.example/"))
                .setClass(RuntimeEnvironment.getApplication(), ActivityMain.class));
        idle();
        assertEquals("https://given.example/", shown(main));
        // A new intent carrying key_search_type set to text_type opens the search overlay on the
        // running screen.
        main.onNewIntent(new Intent().putExtra("key_search_type", "text_type"));
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.search_view) instanceof FragmentSearch);
    }

    @Test
    public void progressSwapsCancelForRefreshFromNinetyAndHidesTheBarAtTheEnd() {
        ActivityMain main = open();
        main.loadUrl("https://a.example/");
        // Below 90 the cancel icon shows. From 90, refresh replaces it while the bar stays. At 100
        // the bar becomes INVISIBLE rather than GONE.
        main.onProgressChanged(50);
        assertEquals(View.VISIBLE, main.cancelIcon.getVisibility());
        assertEquals(View.GONE, main.refreshIcon.getVisibility());
        main.onProgressChanged(90);
        assertEquals(View.GONE, main.cancelIcon.getVisibility());
        assertEquals(View.VISIBLE, main.refreshIcon.getVisibility());
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        main.onProgressChanged(100);
        assertEquals(View.INVISIBLE, main.progressBar.getVisibility());
    }

    @Test
    public void closingTabsKeepsOneHomeTabAndTheNeighbourShows() {
        ActivityMain main = open();
        com.prisario.browser.module.web.WebController tabs = main.getWebController();
        main.loadUrl("https://first.example/");
        tabs.loadUrl("https://second.example/", true);
        // Closing the second tab shows its neighbour, the first. Closing the last one still leaves
        // one home tab, with the page hidden.
        tabs.closeTab(1);
        assertEquals("https://first.example/", tabs.getCustomWebView().getUrl());
        tabs.closeTab(0);
        assertEquals(1, tabs.getTabs().size());
        assertTrue(main.isWebHidden());
    }

    @Test
    public void typedAddressesOpenAsTheyAreAndEmptyTextOpensNothing() {
        ActivityMain main = open();
        AutoCompleteTextView input = main.findViewById(R.id.main_title_url);
        input.setText("  ");
        main.findViewById(R.id.main_icon_go).performClick();
        assertTrue(main.isWebHidden());
        input.setText("example.com");
        main.findViewById(R.id.main_icon_go).performClick();
        assertEquals("http://example.com/", shown(main));
    }

    @Test
    public void flipTopFollowsThePageAndSettingsReachTheWebView() {
        ActivityMain main = open();
        main.loadUrl("https://a.example/");
        BrowserEvent show = new BrowserEvent();
        // Posting this event with View.VISIBLE shows the flip-top button.
        show.setData(View.VISIBLE, 102);
        org.greenrobot.eventbus.EventBus.getDefault().post(show);
        assertEquals(View.VISIBLE, main.findViewById(R.id.flip_top).getVisibility());
        // Settings are changed in the store first, and the result with PreferenceChanged then
        // applies them: JavaScript off, network images blocked under mode 2, and flip-top hidden.
        app.ui.AppPreferences.getInstance().putBoolean("prisario_js_enable", false);
        app.ui.AppPreferences.getInstance().putBoolean("prisario_flip_top_on_off", false);
        app.ui.AppPreferences.getInstance().putInt("prisario_load_image_mode", 2);
        tap(main, main.getString(R.string.menu));
        tap(main, main.getString(R.string.settings));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("PreferenceChanged", true));
        assertFalse(main.getWebController().getCustomWebView().getSettings().getJavaScriptEnabled());
        assertTrue(main.getWebController().getCustomWebView().getSettings().getBlockNetworkImage());
        assertEquals(View.GONE, main.findViewById(R.id.flip_top).getVisibility());
    }

    @Test
    public void aCancelledFilePickerAnswersThePage() {
        ActivityMain main = open();
        main.loadUrl("https://form.example/");
        android.webkit.WebView page = main.getWebController().getCustomWebView();
        boolean[] answeredEmpty = new boolean[1];
        // No params are passed; the picker is still started for a result.
        page.getWebChromeClient().onShowFileChooser(page, chosen -> answeredEmpty[0] = chosen == null, null);
        // A cancelled pick with no data answers the page's callback with null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(answeredEmpty[0]);
    }

    @Test
    public void aTextSizeChangedInTheSettingsShowsOnTheOpenPage() {
        ActivityMain main = open();
        main.loadUrl("https://a.example/");
        tap(main, main.getString(R.string.menu));
        tap(main, main.getString(R.string.settings));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        ActivitySetting settings = start(ActivitySetting.class, asked.intent);
        settings.findViewById(R.id.setting_text_size).performClick();
        ((android.widget.SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar)).setProgress(16);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.save));
        settings.finish();
        // The settings screen's own result intent is handed back, so the main screen reads what
        // that screen recorded.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(130, main.getWebController().getCustomWebView().getSettings().getTextZoom());
    }
}
