/*
 * Drives the older settings screens under Robolectric: each test launches the browser through
 * ScreenTest.launch, starts one older screen, clicks its rows, boxes and dialog buttons, and then
 * checks the values left in PreferenceStore, AppPreferences, ThemeManager, HistoryManager and
 * CookieManager. Small helpers wrap a user tap (press state, click, looper idle), find a labelled
 * view in the latest dialog, and walk a view tree for a TimePicker. Every screen started here goes
 * through ScreenTest.start, so it is destroyed after its test. The preferences are cleared at that
 * point too, so each test begins from the defaults.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import com.explore.web.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import app.ui.AppPreferences;
import app.ui.BrowserUtils;
import data.HistoryManager;
import download.DownloadItem;
import download.DownloadEngine;
import storage.StorageConfig;
import store.PreferenceStore;
import theme.ThemeManager;
import util.AppContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older screens (ActivityBase family), each started by its class once the browser has started,
 * acted on as a user does, and checked where the main version reads what they keep.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest extends ScreenTest {

    /**
     * Launching MAIN first marks the browser as started; without it an older screen finishes at
     * once and hands off to WelcomeActivity, as the welcome-screen test shows. setClass replaces
     * any component already in the intent, so callers pass a bare Intent carrying only extras.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        launch(new Intent(Intent.ACTION_MAIN));
        return start(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Runs every task queued on the main looper, so posted clicks, dialog dismissals and view
     * updates are done before the next assertion reads them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A user's tap: the screens save only boxes that a press changed.
    private static void tap(View view) {
        // The pressed state is what marks the click as a user's. A bare performClick, used below
        // for plain rows, toggles a box without that mark.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle();
    }

    /**
     * Fails if the latest dialog is already closed or holds no view with exactly this text (case
     * ignored). A match is tapped like a user press, so the dialog's listeners and their posted
     * work run before returning.
     */
    private static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        tap(view);
    }

    /**
     * Labels are matched by their resource text, so the test finds the same words the screen
     * shows.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Depth-first search that returns the first TimePicker in child order, or null. The loop
     * condition fails at once for a view that is not a group, so a leaf that is not a picker
     * yields null.
     */
    private static TimePicker picker(View root) {
        if (root instanceof TimePicker) {
            return (TimePicker) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TimePicker found = picker(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Each call pops one recorded start from the screen's shadow, so a click followed by its check
     * must come in order. If nothing was started, getNextStartedActivity returns null and this
     * throws a NullPointerException rather than an assertion failure.
     */
    private static void assertStarted(Activity from, Class<?> type) {
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSaveTheirChoicesAndOpenTheirScreens() {
        // A choice row opens a single-choice dialog: tapping an option only selects it, and the
        // confirm button stores it and updates the row's text.
        ActivitySetting screen = open(ActivitySetting.class, new Intent());
        screen.findViewById(R.id.setting_search_engine).performClick();
        tapInDialog(string(R.string.setting_search_bing));
        tapInDialog(string(R.string.confirm));
        // Bing is kept as index 1 under the main version's key, and the row shows its label.
        assertEquals(1, PreferenceStore.getInstance().getInt("prisario_search_engine", 0));
        assertEquals(string(R.string.setting_search_bing), ((TextView) screen.findViewById(R.id.setting_search_engine_text)).getText().toString());

        screen.findViewById(R.id.setting_screen_orientation).performClick();
        tapInDialog(string(R.string.setting_screen_landscape));
        tapInDialog(string(R.string.confirm));
        // Landscape is kept as 2 in "LockWindowStyle".
        assertEquals(2, AppPreferences.getInstance().getInt("LockWindowStyle", 0));

        screen.findViewById(R.id.setting_text_size).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar)).setProgress(12);
        // The test expects bar progress 12 to be saved as 110 and shown as "110%", which pins the
        // dialog's scale from progress to percent.
        tapInDialog(string(R.string.save));
        assertEquals(110, PreferenceStore.getInstance().getInt("prisario_text_size_change", 100));
        assertEquals("110%", ((TextView) screen.findViewById(R.id.setting_text_size_text)).getText().toString());

        screen.findViewById(R.id.hide_tool_bar_mode).performClick();
        tapInDialog(string(R.string.hide_tool_bar_never));
        tapInDialog(string(R.string.confirm));
        assertEquals(2, AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0));

        // This is a box, so it needs a real tap to be saved. Turning it on also shows the row for
        // the night time.
        tap(screen.findViewById(R.id.auto_on_off_night_mode));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.auto_on_off_night_time_layout).getVisibility());
        assertTrue(AppPreferences.getInstance().isAutoNightOnOff());
        screen.findViewById(R.id.auto_on_night_layout).performClick();
        // The picker is reached by walking the dialog's window, because it is not looked up by id
        // here.
        TimePicker picker = picker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        picker.setHour(21);
        picker.setMinute(30);
        tapInDialog(string(R.string.confirm));
        // The time is kept as minutes since midnight: 21 * 60 + 30 = 1290, shown as "21:30".
        assertEquals(21 * 60 + 30, AppPreferences.getInstance().getNightOnTime());
        assertEquals("21:30", ((TextView) screen.findViewById(R.id.auto_on_night_time)).getText().toString());

        // Each row starts its own screen, and each assertStarted consumes that start before the
        // next click.
        screen.findViewById(R.id.setting_privacy).performClick();
        assertStarted(screen, ActivityPrivacy.class);
        screen.findViewById(R.id.setting_clear_data).performClick();
        assertStarted(screen, ActivityClearCache.class);
        screen.findViewById(R.id.setting_clear_data_exit).performClick();
        assertStarted(screen, ActivityClearExit.class);
        screen.findViewById(R.id.setting_default_browser_layout).performClick();
        assertStarted(screen, DefaultBrowserActivity.class);
        screen.findViewById(R.id.notification_search_bar).performClick();
        assertStarted(screen, NotificationActivity.class);

        // Finishing hands the caller a result carrying PreferenceChanged = true, because choices
        // were saved above.
        screen.finish();
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("PreferenceChanged", false));
    }

    @Test
    public void choiceDialogsKeepWhatTheMainVersionReads() {
        ActivitySetting screen = open(ActivitySetting.class, new Intent());
        // The agent is the main version's int, not the old text.
        screen.findViewById(R.id.setting_web_agent).performClick();
        tapInDialog(string(R.string.desktop_version));
        tapInDialog(string(R.string.confirm));
        // Desktop version is stored as 1.
        assertEquals(1, PreferenceStore.getInstance().getInt("prisario_web_view_agent", 0));
        // Quick page flip: "off" is the enable flag, the others its index.
        screen.findViewById(R.id.setting_quick_page_flip).performClick();
        tapInDialog(string(R.string.setting_quick_left));
        tapInDialog(string(R.string.confirm));
        assertTrue(PreferenceStore.getInstance().getBoolean("prisario_quick_page_flip_enable", false));
        // Choosing left sets the enable flag and stores index 2. Choosing close afterwards only
        // clears the flag, and the row then shows the close label.
        assertEquals(2, PreferenceStore.getInstance().getInt("prisario_quick_page_flip_index", 1));
        screen.findViewById(R.id.setting_quick_page_flip).performClick();
        tapInDialog(string(R.string.setting_quick_close));
        tapInDialog(string(R.string.confirm));
        assertFalse(PreferenceStore.getInstance().getBoolean("prisario_quick_page_flip_enable", true));
        assertEquals(string(R.string.setting_quick_close), ((TextView) screen.findViewById(R.id.setting_quick_page_flip_text)).getText().toString());
        // Cancel keeps the stored choice.
        screen.findViewById(R.id.setting_search_engine).performClick();
        tapInDialog(string(R.string.setting_search_yandex));
        tapInDialog(string(R.string.cancel));
        // The engine stays 0 because the choice was cancelled; 0 is also the default after the
        // previous test's preferences were cleared.
        assertEquals(0, AppPreferences.getInstance().getSearchEngine());
        // Reset brings every setting back to its default.
        screen.findViewById(R.id.setting_reset_default).performClick();
        tapInDialog(string(R.string.confirm));
        // After reset the agent is back to 0 and the row reads the mobile label.
        assertEquals(0, PreferenceStore.getInstance().getInt("prisario_web_view_agent", 0));
        assertEquals(string(R.string.mobile_version), ((TextView) screen.findViewById(R.id.setting_web_agent_text)).getText().toString());
    }

    @Test
    public void clearCacheClearsTheChosenKindsAndRefusesNone() {
        // A visit is recorded first so that the history holds something to clear.
        HistoryManager.getInstance().recordVisit("http://example.com/", "Example");
        ActivityClearCache screen = open(ActivityClearCache.class, new Intent());
        int[] boxes = {R.id.clear_data_search_history, R.id.clear_data_browser_history, R.id.clear_data_cookies, R.id.clear_data_cache};
        // All four boxes start checked; tapping each one unchecks it, leaving nothing chosen.
        for (int id : boxes) {
            assertTrue(((Checkable) screen.findViewById(id)).isChecked());
            tap(screen.findViewById(id));
        }
        screen.findViewById(R.id.clear_data_btn).performClick();
        // With nothing chosen, the button only shows the select_empty toast: no clear flag is set
        // and the history is left as it was.
        assertEquals(string(R.string.select_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.getInstance().isClearUserHistory());
        assertFalse(HistoryManager.getInstance().getHistoryItems().isEmpty());

        // Checking browser history again and confirming the dialog empties the history.
        tap(screen.findViewById(R.id.clear_data_browser_history));
        screen.findViewById(R.id.clear_data_btn).performClick();
        tapInDialog(string(R.string.confirm));
        assertTrue(HistoryManager.getInstance().getHistoryItems().isEmpty());
    }

    @Test
    public void clearOnExitChoicesAreKeptWhereTheExitClearReadsThem() {
        ActivityClearExit exit = open(ActivityClearExit.class, new Intent());
        // The cookies row is clicked and the cache box is tapped; both paths store their on-exit
        // flag.
        exit.findViewById(R.id.clear_data_cookies).performClick();
        tap(exit.findViewById(R.id.clear_data_cache_cb));
        assertTrue(AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false));
        assertTrue(AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false));

        // ActivityClearExite reads the same keys, so it opens with cookies checked. Tapping its
        // cache box switches the stored cache flag back off.
        ActivityClearExite exite = start(ActivityClearExite.class, new Intent(exit, ActivityClearExite.class));
        assertTrue(((Checkable) exite.findViewById(R.id.clear_data_cookies_cb)).isChecked());
        exite.findViewById(R.id.clear_data_browser_history).performClick();
        tap(exite.findViewById(R.id.clear_data_cache_cb));
        assertTrue(AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false));
        assertFalse(AppPreferences.getInstance().getBoolean("clear_cache_on_exit", true));
    }

    @Test
    public void downloadTabsListTheMainVersionsDownloadsAndOfflinePages() throws Exception {
        // An empty .mht file in the web folder stands as an offline page. An empty file in the
        // download path, registered as a finished DownloadItem through restore, appears in the
        // downloads list without any real download.
        File page = new File(BrowserUtils.webFolderPath, "recipe.mht");
        page.getParentFile().mkdirs();
        new FileOutputStream(page).close();
        File file = new File(StorageConfig.getInstance().getDownloadPath(), "alpha.txt");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        DownloadItem item = new DownloadItem();
        item.sourceName = "http://127.0.0.1/alpha.txt";
        item.fileName = "alpha.txt";
        item.status = DownloadItem.STATUS_FINISH;
        item.taskKey = "alpha.txt";
        item.filePath = file.getPath();
        DownloadEngine.getInstance().restore(Collections.singletonList(item));

        // key_show_download opens the screen on tab 1, the downloads tab.
        ActivityDownload screen = open(ActivityDownload.class, new Intent().putExtra("key_show_download", true));
        assertEquals(1, screen.getCurrentTabIndex());
        assertTrue(waitForText(screen, "alpha.txt"));
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(0);
        // Tab 0 lists the offline page by name without its extension; find needs the whole text,
        // so "recipe" matches only that shortened form.
        assertTrue(waitForText(screen, "recipe"));
        // Back closes the screen itself rather than only switching tab.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    private static boolean waitForText(Activity screen, String text) throws InterruptedException {
        // Polls up to 3000 times, 10 ms apart (about 30 seconds), for a shown view with this text.
        // The sleep gives background loading time to progress, and idle runs what it posted to the
        // main thread.
        for (int i = 0; i < 3000; i++) {
            idle();
            View root = screen.getWindow().getDecorView();
            if (find(root, text) != null && find(root, text).isShown()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void privacySwitchesAreKeptAndApplied() {
        ActivityPrivacy screen = open(ActivityPrivacy.class, new Intent());
        // JavaScript starts enabled; each tap below turns one switch off.
        assertTrue(((Checkable) screen.findViewById(R.id.setting_enable_js)).isChecked());
        tap(screen.findViewById(R.id.setting_enable_js));
        tap(screen.findViewById(R.id.setting_enable_cookies));
        tap(screen.findViewById(R.id.setting_save_password));
        assertFalse(PreferenceStore.getInstance().getBoolean("prisario_js_enable", true));
        assertFalse(PreferenceStore.getInstance().getBoolean("prisario_save_password", true));
        assertFalse(PreferenceStore.getInstance().getBoolean("prisario_cookies_enable", true));
        // Turning cookies off is also applied to the WebView CookieManager, not only stored.
        assertFalse(CookieManager.getInstance().acceptCookie());
        // A fresh instance reads the stored value, so the cookies switch opens unchecked.
        ActivityPrivacy again = start(ActivityPrivacy.class, new Intent(screen, ActivityPrivacy.class));
        assertFalse(((Checkable) again.findViewById(R.id.setting_enable_cookies)).isChecked());
        // The teardown clears only preferences and night mode, so the CookieManager state is put
        // back here.
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Test
    public void defaultBrowserScreenShowsTheStateAndOpensTheSystemSetting() {
        // Resolving an http VIEW intent to this package's MainActivity makes the screen treat the
        // browser as already the default.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.activityInfo.name = MainActivity.class.getName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")), info);
        ActivitySetDefaultBrower screen = open(ActivitySetDefaultBrower.class, new Intent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_imag).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.setTV).getVisibility());
        // The clear row opens the system app-details settings for the package in the resolved
        // activity, carried as a package URI whose scheme-specific part is the package name.
        screen.findViewById(R.id.clear_ll).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sent.getAction());
        assertEquals(info.activityInfo.packageName, sent.getData().getSchemeSpecificPart());
    }

    @Test
    public void withNoBrowserChosenTheDefaultBrowserScreenOffersToSetThisOne() {
        // A resolution to the system resolver means no browser is the default, so the screen
        // offers its set button instead of the clear row.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ResolverActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")), chooser);
        ActivitySetDefaultBrower screen = open(ActivitySetDefaultBrower.class, new Intent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.setTV).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.clear_ll).getVisibility());
        screen.findViewById(R.id.setTV).performClick();
        // The set button starts an activity with the string extra "defalutWrober" set to "true".
        assertEquals("true", shadowOf(screen).getNextStartedActivity().getStringExtra("defalutWrober"));
    }

    @Test
    public void pickingAThemeAppliesItAndWarnsInNightMode() {
        ActivityTheme screen = open(ActivityTheme.class, new Intent());
        GridView grid = screen.findViewById(R.id.theme_grid);
        // Outside night mode, tapping grid position 2 applies theme 2 at once.
        grid.performItemClick(null, 2, 2);
        assertEquals(2, ThemeManager.getInstance().getThemeIndex());

        ThemeManager.getInstance().setNightMode(true);
        // In night mode the tap does not apply the theme; it shows a warning dialog, and
        // confirming it leaves night mode and then applies theme 3.
        grid.performItemClick(null, 3, 3);
        assertEquals(2, ThemeManager.getInstance().getThemeIndex());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.theme_night_warning)));
        tapInDialog(string(R.string.confirm));
        assertFalse(ThemeManager.getInstance().isNightMode());
        assertEquals(3, ThemeManager.getInstance().getThemeIndex());
        // The theme index is not reset by the teardown, so it is set back to 0 here.
        ThemeManager.getInstance().setThemeIndex(0);

        ActivityQrcode qrcode = start(ActivityQrcode.class, new Intent(screen, ActivityQrcode.class));
        assertFalse(qrcode.isFinishing());
        // The QR screen stays open and asks for portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, qrcode.getRequestedOrientation());
    }

    @Test
    public void anOlderScreenBeforeTheBrowserStartedGoesThroughTheWelcomeScreen() {
        // AppContext outlives the test, so its flag is saved and restored in finally even if an
        // assertion fails.
        boolean started = AppContext.getInstance().isAppInitialized();
        AppContext.getInstance().setAppInitialized(false);
        try {
            ActivityPrivacy screen = start(ActivityPrivacy.class, new Intent(RuntimeEnvironment.getApplication(), ActivityPrivacy.class));
            assertTrue(screen.isFinishing());
            assertStarted(screen, WelcomeActivity.class);
        } finally {
            AppContext.getInstance().setAppInitialized(started);
        }
    }

    @Test
    public void aScreenRotatedAwayNoLongerFollowsThemeChanges() {
        launch(new Intent(Intent.ACTION_MAIN));
        // This screen is built directly rather than through start, so it is not on the teardown
        // list and is destroyed at the end of this test.
        org.robolectric.android.controller.ActivityController<ActivityPrivacy> rotated = org.robolectric.Robolectric.buildActivity(
                ActivityPrivacy.class, new Intent(RuntimeEnvironment.getApplication(), ActivityPrivacy.class)).setup();
        View oldBackground = rotated.get().findViewById(R.id.background);
        // recreate stands for a rotation: the old instance is destroyed and a new one is built.
        rotated.recreate();
        ThemeManager.getInstance().setNightMode(true);
        // The destroyed instance's view keeps the colour it had before night mode was turned on,
        // while the new instance takes the night background.
        assertEquals(0xffeeeeee, ((android.graphics.drawable.ColorDrawable) oldBackground.getBackground()).getColor());
        assertEquals(ThemeManager.getInstance().getBackgroundColor(),
                ((android.graphics.drawable.ColorDrawable) rotated.get().findViewById(R.id.background).getBackground()).getColor());
        rotated.pause().stop().destroy();
    }

    @Test
    public void openOlderScreensFollowThemeChanges() {
        // A screen that stays open recolours its background and text when night mode changes,
        // without being restarted.
        ActivityPrivacy screen = open(ActivityPrivacy.class, new Intent());
        ThemeManager.getInstance().setNightMode(true);
        assertEquals(ThemeManager.getInstance().getBackgroundColor(),
                ((android.graphics.drawable.ColorDrawable) screen.findViewById(R.id.background).getBackground()).getColor());
        assertEquals(ThemeManager.getInstance().getTextColor(),
                ((TextView) screen.findViewById(R.id.setting_enable_js)).getCurrentTextColor());
    }
}
