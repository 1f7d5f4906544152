package yong.desk.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weather.data.CityDatabase;
import com.weather.data.PrefStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.weather.WeatherCache;
import host.AppRunner;
import wwo.WeatherServer;
import yong.desk.weather.db.SavedCityDao;
import yong.desk.weather.service.UpdateDeskWidgetService;
import yong.desk.weather.service.UpdateWeatherByWidgetService;
import yong.desk.weather.service.UpdateWidgetOneTimeService;
import yong.desk.weather.widget.WeatherWidget4x1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The desk weather app's jobs, in its own program (AppRunner gives it its manifest and resources),
 * against the stand-in weather server started here on 127.0.0.1.
 */
@RunWith(AppRunner.class)
public class DeskWeatherTest {
    /**
     * Shared by all tests; started before the first and stopped after the last.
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

    @Before
    public void pointAtServer() {
        // Set before every test, so a test that pointed the client elsewhere cannot affect the
        // next.
        WeatherCache.getInstance().setServerUrl(server.getUrl());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times with a 50 ms sleep, about 20 s. The main looper is idled each turn
        // so posted results arrive. The test fails if the condition is still false afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void addCities(String... names) {
        for (String name : names) {
            // London gets its own coordinates; any other name gets the Paris pair.
            String[] place = name.equals("London") ? new String[]{"51.517", "-0.106"} : new String[]{"48.867", "2.333"};
            CityDatabase.getInstance(context).addCity(name, place[0], place[1]);
        }
    }

    /**
     * The Activity overload returns the text itself.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The View overload returns the TextView, so the caller can read its text or use it further.
     */
    private static TextView text(View view, int id) {
        return view.findViewById(id);
    }

    private static void clickItem(AdapterView<?> view, int position) {
        // Builds the item view from the adapter with no view to reuse and passes the position as
        // the id. This works even when the AdapterView has laid out no children.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    private ActivityController<MainActivity> launch() throws InterruptedException {
        // A launcher intent, as the home screen would send.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // setup() runs create, start and resume. The test then waits until frame_layout is
        // visible, taken as the sign that the screen has finished loading.
        waitFor(() -> controller.get().findViewById(R.id.frame_layout).getVisibility() == View.VISIBLE);
        return controller;
    }

    @Test
    public void mainScreenShowsOnePagePerCitySwipesAndShares() throws Exception {
        addCities("London", "Paris");
        MainActivity main = launch().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("London", text(main, R.id.tv_title));
        // The first page shows a temperature in °C and a five-line forecast taken from the
        // server's answer.
        assertTrue(text((View) main.pageViews.get(0), R.id.page_weather).getText().toString().contains("°C"));
        assertEquals(5, text((View) main.pageViews.get(0), R.id.page_forecast).getText().toString().split("\n").length);
        // Swiping updates the title to the new city and moves the page dot to index 1.
        pager.setCurrentItem(1);
        assertEquals("Paris", text(main, R.id.tv_title));
        assertEquals(R.drawable.dot, shadowOf(((android.view.ViewGroup) main.findViewById(R.id.viewGroup)).getChildAt(1).getBackground()).getCreatedFromResId());

        ((View) main.pageViews.get(1)).findViewById(R.id.page_share).performClick();
        // The started intent carries the send intent under EXTRA_INTENT. Its text starts with the
        // name of the page's city.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Paris: "));
    }

    @Test
    public void theFirstStartWithNoCityLocatesAndThePickedCityShows() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class);
        // With no city stored, the main screen finishes at once and opens SetCityActivity instead.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetCityActivity.class.getName(), next.getComponent().getClassName());
        SetCityActivity screen = Robolectric.buildActivity(SetCityActivity.class, next).setup().get();
        // It locates at once; no place is known here, so it offers to try again.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // Dismisses the offer to try again, so the grid below can be used.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        // Item 1 of the grid adds Paris and returns to the main screen.
        clickItem(screen.findViewById(R.id.auto_add_grid), 1);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        MainActivity shown = launch().get();
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("Paris", text(shown, R.id.tv_title));

        // Copies the first-start intent but sets isFirst to false. In that case back simply closes
        // the screen.
        SetCityActivity again = Robolectric.buildActivity(SetCityActivity.class, new Intent(next).putExtra("isFirst", false)).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void searchListsMatchesAndAPickIsAddedAfterConfirming() throws Exception {
        SetCityActivity screen = Robolectric.buildActivity(SetCityActivity.class).setup().get();
        EditText keyword = screen.findViewById(R.id.keyword);
        // Two letters start no search; the result list stays hidden.
        keyword.setText("Pa");
        screen.findViewById(R.id.search_btn).performClick();
        assertEquals(View.GONE, screen.resultList.getVisibility());

        // Three letters do start a search. The list shows once the server's answer arrives.
        keyword.setText("Par");
        screen.findViewById(R.id.search_btn).performClick();
        waitFor(() -> screen.resultList.getVisibility() == View.VISIBLE);
        assertEquals("Paris, France", screen.resultList.getAdapter().getItem(0));
        clickItem(screen.resultList, 0);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Picking a result first asks for confirmation, naming the city without its country.
        assertEquals("Add Paris?", text(dialog, R.id.dialog_message).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Confirming adds the city, makes it current, opens the main screen and records it in
        // SavedCityDao.
        assertEquals("Paris", CityDatabase.getCurrentCity());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Paris", new SavedCityDao(context).getCities().get(0).getName());
    }

    @Test
    public void autoLocateWithoutAPlaceOffersToTryAgain() throws Exception {
        SetCityActivity screen = Robolectric.buildActivity(SetCityActivity.class).setup().get();
        // No place is known, so locating fails and shows a dialog.
        screen.findViewById(R.id.auto_locate).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        android.app.Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("Your place could not be found.", text(failed.getWindow().getDecorView(), R.id.dialog_message).getText().toString());
        // OK closes the failure dialog and starts locating again, which opens a new dialog
        // distinct from the first.
        failed.findViewById(R.id.dialog_ok).performClick();
        assertFalse(failed.isShowing());
        waitFor(() -> ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }

    @Test
    public void aHotCityIsAddedInOneTapAndListedAsSaved() {
        SetCityActivity screen = Robolectric.buildActivity(SetCityActivity.class).setup().get();
        // With nothing saved, the empty-list text shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_record_text).getVisibility());
        // A grid tap adds the city without a confirmation step and closes the screen.
        clickItem(screen.findViewById(R.id.auto_add_grid), 1);
        assertEquals(1, CityDatabase.getCityCount());
        assertEquals("Paris", CityDatabase.getCity(0).getName());
        assertTrue(screen.isFinishing());

        SetCityActivity again = Robolectric.buildActivity(SetCityActivity.class).setup().get();
        // The next screen lists the saved city and hides the empty-list text. clear empties that
        // list.
        assertEquals(1, again.savedCityAdapter.getCount());
        assertEquals(View.GONE, again.findViewById(R.id.no_record_text).getVisibility());
        again.findViewById(R.id.clear).performClick();
        assertEquals(0, again.savedCityAdapter.getCount());
    }

    @Test
    public void asTheWidgetsConfigureScreenItReturnsTheWidgetShowingThePickedCity() {
        // Creates a widget; its id is put on the configure intent under appWidgetId.
        int widget = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WeatherWidget4x1.class, R.layout.widget_4x1);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra("appWidgetId", widget);
        SetCityActivity screen = Robolectric.buildActivity(SetCityActivity.class, configure).setup().get();
        clickItem(screen.findViewById(R.id.auto_add_grid), 0);
        // As a configure screen, picking a city returns RESULT_OK with the same widget id and
        // draws that city on the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(widget, shadowOf(screen).getResultIntent().getIntExtra("appWidgetId", 0));
        assertEquals("London", text(shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget), R.id.widget_city).getText().toString());

        // With a city kept, the configure screen answers at once.
        SetCityActivity direct = Robolectric.buildActivity(SetCityActivity.class, configure).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(direct).getResultCode());
        assertTrue(direct.isFinishing());
    }

    @Test
    public void cityListDeletesInEditModeRefreshesAndThePagerFollows() throws Exception {
        addCities("London", "Paris");
        ActivityController<MainActivity> main = launch();
        // Opens CityListActivity; the intent is kept to deliver its result later.
        main.get().findViewById(R.id.btn_add_1).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        CityListActivity list = Robolectric.buildActivity(CityListActivity.class, open).setup().get();
        AdapterView<?> grid = list.findViewById(R.id.city_grid);

        // Refreshing fetches weather for every city. The test waits until the adapter reports
        // changes, then reads the second city's temperature.
        list.findViewById(R.id.city_refresh).performClick();
        waitFor(() -> list.adapter.hasChanges());
        assertTrue(((com.weather.model.CityInfo) grid.getAdapter().getItem(1)).getWeather().contains("°C"));

        // In edit mode, a click on item 0 deletes London. The grid count asserted next stays 2.
        list.findViewById(R.id.city_edit).performClick();
        clickItem(grid, 0);
        assertEquals(2, grid.getAdapter().getCount());
        // The first back only leaves edit mode. The second closes the list with result code 255.
        list.onBackPressed();
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertEquals(255, shadowOf(list).getResultCode());

        // Hands that result to the main screen, then cycles it through pause, stop and restart. On
        // resume the pager is rebuilt with Paris alone.
        shadowOf(main.get()).receiveResult(open, 255, null);
        main.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("Paris", text(main.get(), R.id.tv_title));
    }

    @Test
    public void aCityAddedFromTheListShowsInThePagerAndADeletedOneLeavesItInRange() throws Exception {
        addCities("London");
        ActivityController<MainActivity> main = launch();
        main.get().findViewById(R.id.btn_add_1).performClick();
        CityListActivity list = Robolectric.buildActivity(CityListActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // With one city, item 1 adds no city; it opens SetCityActivity.
        clickItem(list.findViewById(R.id.city_grid), 1);
        assertEquals(1, CityDatabase.getCityCount());
        SetCityActivity add = Robolectric.buildActivity(SetCityActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.keyword)).setText("Par");
        add.findViewById(R.id.search_btn).performClick();
        waitFor(() -> add.resultList.getVisibility() == View.VISIBLE);
        clickItem(add.resultList, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // The one main screen comes back to the front with the new city.
        main.pause().stop().newIntent(shadowOf(add).getNextStartedActivity()).restart().start().resume();
        // The pager grows to two pages and shows the new city, index 1.
        waitFor(() -> ((ViewPager) main.get().findViewById(R.id.viewPager)).getAdapter().getCount() == 2);
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.viewPager)).getCurrentItem());

        main.get().findViewById(R.id.btn_add_1).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        CityListActivity again = Robolectric.buildActivity(CityListActivity.class, open).setup().get();
        again.findViewById(R.id.city_edit).performClick();
        // Deletes London, the first city, in edit mode; the two backs close the list with its
        // result code.
        clickItem(again.findViewById(R.id.city_grid), 0);
        again.onBackPressed();
        again.onBackPressed();
        shadowOf(main.get()).receiveResult(open, shadowOf(again).getResultCode(), null);
        main.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The current index, which pointed at page 1, stays in range. The pager shows its only
        // page, Paris.
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("Paris", text(main.get(), R.id.tv_title));
    }

    @Test
    public void settingsKeepDarkThemeNotificationAndItsHour() {
        addCities("London");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View theme = screen.findViewById(R.id.theme_switch);
        // Marked pressed before the click, as a touch would leave it.
        theme.setPressed(true);
        theme.performClick();
        assertTrue(PrefStore.isDarkTheme());
        assertTrue(PrefStore.isThemeChanged());

        View notify = screen.findViewById(R.id.auto_update_switch);
        notify.setPressed(true);
        notify.performClick();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning notifications on posts one with id 1, titled with the current city.
        assertEquals("London", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
        // Turning them off again cancels it.
        notify.performClick();
        assertEquals(0, shadowOf(notifications).size());

        screen.findViewById(R.id.notify_time).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((cn.voilet.ui.wheel.WheelView) dialog.findViewById(R.id.wheelview)).setCurrentItem(6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Wheel index 6 is kept as hour 7.
        assertEquals(7, PrefStore.getNotifyHour());
        // A new screen reads the theme label back from the store.
        assertEquals("Dark theme on", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.tv_theme));
    }

    @Test
    public void autoUpdateKeepsSwitchIntervalAndTwoTimes() {
        AutoUpdateActivity screen = Robolectric.buildActivity(AutoUpdateActivity.class).setup().get();
        // The time rows show only while auto update is on.
        assertEquals(View.GONE, screen.findViewById(R.id.time_layout).getVisibility());
        screen.findViewById(R.id.auto_update_switch).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_layout).getVisibility());

        screen.findViewById(R.id.update_interval_item).performClick();
        AlertDialog intervals = (AlertDialog) ShadowDialog.getLatestDialog();
        android.view.ViewGroup rows = intervals.findViewById(R.id.intervalContainer);
        // Row 3 of the interval dialog is chosen, which closes the dialog. The screen reopened
        // below shows it as "6 hours".
        rows.getChildAt(3).findViewById(R.id.intervalCheckBox).performClick();
        assertFalse(intervals.isShowing());

        screen.findViewById(R.id.time_item_second).performClick();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 21:05 as the second update time.
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A new screen reads every value back from the store. The first time, untouched, keeps
        // 07:00.
        AutoUpdateActivity again = Robolectric.buildActivity(AutoUpdateActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.time_layout).getVisibility());
        assertEquals("6 hours", text(again, R.id.interval_text));
        assertEquals("21:05", text(again, R.id.time_text_second));
        assertEquals("07:00", text(again, R.id.time_text_first));
    }

    @Test
    public void autoUpdateAlarmsRefreshTheWidgetAndTheNotificationComesAtItsHour() throws Exception {
        addCities("London");
        // Creating the widget starts an update service, which runStartedService runs.
        int widget = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WeatherWidget4x1.class, R.layout.widget_4x1);
        runStartedService();
        AutoUpdateActivity screen = Robolectric.buildActivity(AutoUpdateActivity.class).setup().get();
        screen.findViewById(R.id.auto_update_switch).performClick();
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Switching on schedules three alarms: one repeating and two daily.
        assertEquals(3, alarms.getScheduledAlarms().size());
        // Every three hours (the interval kept), and daily at the two times.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm every = null;
        // Keeps the alarm repeating every three hours. If none matches, every stays null and
        // firing it fails.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            every = alarm.getIntervalMs() == 3 * android.app.AlarmManager.INTERVAL_HOUR ? alarm : every;
        }
        // The alarm starts a service; running it fetches weather and redraws the widget with a
        // temperature.
        alarms.fireAlarm(every);
        runStartedService();
        waitFor(() -> text(shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget), R.id.widget_weather).getText().toString().contains("°C"));
        screen.findViewById(R.id.auto_update_switch).performClick();
        // Switching off cancels all three alarms.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View notify = settings.findViewById(R.id.auto_update_switch);
        notify.setPressed(true);
        notify.performClick();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The next alarm is the daily notification; it is set for the stored notify hour.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(daily.getTriggerAtMs());
        assertEquals(PrefStore.getNotifyHour(), at.get(java.util.Calendar.HOUR_OF_DAY));
        alarms.fireAlarm(daily);
        runStartedService();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals("London", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
    }

    private void runStartedService() {
        // A service must have been started before this is called; otherwise started is null and
        // the next line throws.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Chooses the service class by the end of the started component's name. Any name not
        // ending in OneTimeService or ByWidgetService runs UpdateDeskWidgetService.
        Class<? extends android.app.Service> type = started.getComponent().getClassName().endsWith("OneTimeService") ? UpdateWidgetOneTimeService.class
                : started.getComponent().getClassName().endsWith("ByWidgetService") ? UpdateWeatherByWidgetService.class : UpdateDeskWidgetService.class;
        // Runs the service with the intent it was started with, flags 0 and start id 1.
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    @Test
    public void widgetShowsTheCityAndItsTapsRefreshAndSwitchCity() throws Exception {
        addCities("London", "Paris");
        int widget = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WeatherWidget4x1.class, R.layout.widget_4x1);
        runStartedService();
        View view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget);
        assertEquals("London", text(view, R.id.widget_city).getText().toString());

        // The widget's refresh tap starts a service, which toasts and then redraws the weather
        // once the server answers.
        view.findViewById(R.id.widget_refresh).performClick();
        runStartedService();
        assertEquals("Refreshing the weather…", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget), R.id.widget_weather).getText().toString().contains("°C"));

        // The next tap switches the widget to Paris and stores index 1 as the current city.
        shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget).findViewById(R.id.widget_next).performClick();
        runStartedService();
        assertEquals("Paris", text(shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widget), R.id.widget_city).getText().toString());
        assertEquals(1, PrefStore.getCityIndex());
    }
}
