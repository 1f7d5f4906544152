/*
 * Drives each browser setting the way a user would and checks that both the settings screens and
 * the live browser honour it. openSettings must run before closeSettings: it records the request
 * that MainActivity sent and pauses the main screen. closeSettings then hands the settings
 * screen's result back to the main screen and resumes it, so page-level checks made after it see
 * what the browser applied. The tap, dialog, popup and waitFor helpers all drain the main looper,
 * so saves and redraws posted by the screens have run before the assertions read state. Screens
 * that settings opens are started through next, which first checks which class was asked for.
 */
package com.prisario.browser.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.explore.web.browser.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import app.ui.AppPreferences;
import data.HistoryManager;
import search.BrowserController;
import store.PreferenceStore;
import theme.ThemeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings, each started from SettingActivity as the main menu opens it (request 200),
 * acted on as a user does, and checked where the browser uses the setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTest {
    /**
     * Filled by openSettings and read by closeSettings and the page checks, so a test touches them
     * only after openSettings.
     */
    protected MainActivity main;
    protected SettingActivity settings;
    /**
     * The request that opened settings. closeSettings reuses its intent so the result reaches the
     * main screen against that same request.
     */
    private ShadowActivity.IntentForResult sent;

    protected SettingActivity openSettings() {
        main = launch(new Intent(Intent.ACTION_MAIN));
        main.toggleMenu();
        main.findViewById(R.id.menu_settings).performClick();
        // Opening settings must go through startActivityForResult with request code 200. A plain
        // start would leave no result request here.
        sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, sent.requestCode);
        // Pausing the main screen here pairs with the resume in closeSettings. This is the
        // lifecycle the main screen would see on a real device, so any work it does on resume runs
        // in the test.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        settings = start(SettingActivity.class, sent.intent);
        return settings;
    }

    protected void closeSettings() {
        settings.finish();
        // The main screen receives whatever result code and intent the settings screen set before
        // finishing, as if the system had returned them.
        shadowOf(main).receiveResult(sent.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
    }

    // What the screen started next, started as the system would.
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the screen started a different class than expected, rather than
        // starting the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A user's tap: switches and boxes save only taps that press them.
    protected static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle();
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so a dismissed dialog is never searched by
        // mistake.
        assertTrue(dialog.isShowing());
        // The decor view holds the dialog's whole window, so find can reach buttons outside the
        // content area.
        return dialog.getWindow().getDecorView();
    }

    // Taps the text in the dialog in front.
    protected static void tapInDialog(String text) {
        TextView view = find(dialogView(), text);
        // Naming the text in the failure message shows which label was missing from the dialog.
        assertNotNull(text, view);
        tap(view);
    }

    protected static void tapInPopup(String text) {
        // Popup windows are tracked on the application rather than the activity, so the latest one
        // is looked up there.
        tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // Waits for work the screens hand to background threads.
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for at most 3000 rounds, about 30 seconds, draining the main looper
        // each time so results posted back from background threads get delivered.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // On a timeout the latest toast becomes the failure message, which usually carries the
        // screen's own error text.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), done.getAsBoolean());
    }

    protected static WebSettings page() {
        return BrowserController.getInstance().getCurrentWebView().getSettings();
    }

    @Test
    public void switchesAreSavedAndTheBrowserUsesThem() {
        openSettings();
        tap(settings, R.id.setting_no_image);
        tap(settings, R.id.setting_enable_window);
        tap(settings, R.id.control_zoom);
        tap(settings, R.id.lock_portrait_screen);
        tap(settings, R.id.setting_restore_last);
        // The portrait lock takes effect on the settings screen at once, before any result goes
        // back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());
        // The default of true here means the false that is read can only come from the tap storing
        // it.
        assertFalse(PreferenceStore.getInstance().getBoolean("prisario_restore_trace_web", true));
        closeSettings();
        // These page settings are read only after closeSettings, so they show what the main screen
        // applied when it resumed.
        assertTrue(page().getBlockNetworkImage());
        assertTrue(page().supportMultipleWindows());
        assertFalse(page().supportZoom());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void theEnglishSwitchTurnsTheAppToEnglish() {
        openSettings();
        tap(settings, R.id.setting_switch_english);
        assertTrue(AppPreferences.getInstance().getSwitchEnglish());
        // The application's own resources now use English as their first locale, not only the
        // stored flag.
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).toString());
    }

    @Test
    public void choiceDialogsSaveTheirChoiceAndThePagesFollow() {
        openSettings();
        tap(settings, R.id.setting_text_size);
        ((SeekBar) dialogView().findViewById(R.id.seekbar)).setProgress(14);
        tapInDialog(string(R.string.save));
        // Slider position 14 is expected to show as 120% here and to give a page text zoom of 120
        // after closing.
        assertEquals("120%", text(settings, R.id.setting_text_size_text));

        tap(settings, R.id.setting_web_agent);
        tapInDialog(string(R.string.desktop_version));
        tapInDialog(string(R.string.confirm));
        assertEquals(string(R.string.desktop_version), text(settings, R.id.setting_web_agent_text));

        tap(settings, R.id.setting_search_engine);
        tapInDialog(string(R.string.setting_search_bing));
        tapInDialog(string(R.string.confirm));
        assertEquals(string(R.string.setting_search_bing), text(settings, R.id.setting_search_engine_text));
        closeSettings();

        assertEquals(120, page().getTextZoom());
        // The desktop user agent is recognised by the X11 platform token it contains.
        assertTrue(page().getUserAgentString().contains("X11"));
        AutoCompleteTextView bar = main.findViewById(R.id.main_title_url);
        bar.setText("cats");
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        // A plain word typed into the address bar becomes a search on the chosen engine, with the
        // word as the q parameter.
        assertEquals("https://www.bing.com/search?q=cats", loaded());
    }

    @Test
    public void popupsQuickFlipAndBrightnessSaveAndShowTheirChoice() {
        openSettings();
        tap(settings, R.id.hide_tool_bar_mode);
        tapInPopup(string(R.string.never));
        assertEquals(string(R.string.never), text(settings, R.id.hide_tool_bar_mode_text));
        // Each popup choice is checked twice: by its label on the screen and by the integer stored
        // under its key.
        assertEquals(2, AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0));

        tap(settings, R.id.layout_scroll_bar);
        tapInPopup(string(R.string.left));
        assertEquals(string(R.string.left), text(settings, R.id.text_scroll_bar));
        assertEquals(1, PreferenceStore.getInstance().getInt("key_scroll_bar_mode", 0));

        tap(settings, R.id.setting_screen_orientation);
        tapInPopup(string(R.string.orientation_landscape));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
        assertEquals(2, AppPreferences.getInstance().getInt("LockWindowStyle", 0));

        tap(settings, R.id.setting_quick_page_flip);
        ShadowActivity.IntentForResult flip = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(400, flip.requestCode);
        QuickFlipSettingActivity quickFlip = start(QuickFlipSettingActivity.class, flip.intent);
        // The option is clicked directly inside the quick flip screen's group, and that screen is
        // then finished without a result.
        find(quickFlip.findViewById(R.id.quick_flip_group), string(R.string.quick_flip_left)).performClick();
        quickFlip.finish();
        // The label still updates after a cancelled result with no data, so it cannot come from
        // the result intent.
        settings.onActivityResult(400, Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.quick_flip_left), text(settings, R.id.setting_quick_page_flip_text));

        tap(settings, R.id.setting_brightness);
        // Unticks follow-system, which starts ticked, so the slider value gets applied and saved.
        tap(dialogView().findViewById(R.id.checkbox));
        ((SeekBar) dialogView().findViewById(R.id.seekbar)).setProgress(51);
        tapInDialog(string(R.string.save));
        // Slider position 51 gives brightness 51 / 255 = 0.2. It applies to the settings window
        // first and, after closing, to the main window.
        assertEquals(0.2f, settings.getWindow().getAttributes().screenBrightness, 0.01f);
        assertFalse(AppPreferences.getInstance().getBoolean("prisario_mBrightnessBySys", true));
        closeSettings();
        assertEquals(0.2f, main.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void touchingTheBrightnessSliderInFollowSystemModeKeepsTheTouchedLevel() {
        openSettings();
        tap(settings, R.id.setting_brightness);
        SeekBar slider = dialogView().findViewById(R.id.seekbar);
        assertTrue(((Checkable) dialogView().findViewById(R.id.checkbox)).isChecked());
        // The finger goes down at the slider's low end: slider and screen show that level at once.
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -10, 1, 0));
        assertFalse(((Checkable) dialogView().findViewById(R.id.checkbox)).isChecked());
        assertEquals(0, slider.getProgress());
        // Level 0 is shown as 1/255 rather than 0, so the window never gets a zero brightness,
        // while level 0 itself is what gets saved.
        assertEquals(1f / 255, settings.getWindow().getAttributes().screenBrightness, 0.001f);
        slider.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, -10, 1, 0));
        tapInDialog(string(R.string.save));
        assertEquals(0, AppPreferences.getInstance().getInt("prisario_mBrightness", -1));
    }

    @Test
    public void privacyBoxesAreSavedAndCookiesFollow() {
        openSettings();
        tap(settings, R.id.setting_privacy);
        PrivacyActivity privacy = next(settings, PrivacyActivity.class);
        // Each box applies at once: cookies through the shared CookieManager and JavaScript
        // through the current page, without closing settings.
        tap(privacy, R.id.setting_enable_cookies);
        tap(privacy, R.id.setting_enable_js);
        assertFalse(CookieManager.getInstance().acceptCookie());
        assertFalse(page().getJavaScriptEnabled());
        // A second tap turns cookies back on, so the box toggles both ways.
        tap(privacy, R.id.setting_enable_cookies);
        assertTrue(CookieManager.getInstance().acceptCookie());
    }

    @Test
    public void clearDataClearsTheChosenKindsNowAndRefusesNothing() {
        HistoryManager.getInstance().addToHistory("http://example.com/");
        openSettings();
        tap(settings, R.id.setting_clear_data);
        ClearDataActivity clear = next(settings, ClearDataActivity.class);
        // First unticks every kind that starts ticked, so the clear button is pressed with nothing
        // chosen.
        for (int id : new int[]{R.id.open_tabs, R.id.clear_data_search_history, R.id.clear_data_browser_history,
                R.id.clear_data_cookies, R.id.clear_data_cache, R.id.location_access, R.id.downloads}) {
            if (((Checkable) clear.findViewById(id)).isChecked()) {
                tap(clear, id);
            }
        }
        tap(clear, R.id.clear_data_btn);
        // With nothing chosen, clearing shows the select_empty toast and no confirmation dialog
        // appears.
        assertEquals(string(R.string.select_empty), ShadowToast.getTextOfLatestToast());

        // A second tab gives clearing open tabs something to remove. Afterwards one tab is left,
        // not zero.
        BrowserController.getInstance().openUrl("http://example.com/", true);
        tap(clear, R.id.clear_data_browser_history);
        tap(clear, R.id.open_tabs);
        tap(clear, R.id.clear_data_cache);
        tap(clear, R.id.clear_data_btn);
        tapInDialog(string(R.string.confirm));
        assertEquals(string(R.string.clear_data_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(HistoryManager.getInstance().getHistoryItems().isEmpty());
        assertEquals(1, BrowserController.getInstance().getTabCount());
        // Cache clearing reaches the current web view itself.
        assertTrue(shadowOf(BrowserController.getInstance().getCurrentWebView()).wasClearCacheCalled());
    }

    @Test
    public void clearOnExitClearsTheChosenKindsWhenTheBrowserExits() {
        openSettings();
        tap(settings, R.id.clear_private_data_exit_layout);
        tapInDialog(string(R.string.browser_history));
        tapInDialog(string(R.string.confirm));
        // Choosing any kind in the clear-on-exit dialog turns its switch on.
        assertTrue(((Checkable) settings.findViewById(R.id.clear_private_data_exit_switch)).isChecked());
        closeSettings();

        HistoryManager.getInstance().addToHistory("http://example.com/");
        // Leaving the main screen with back counts as exiting, and the history added after
        // settings closed is cleared by it.
        main.onBackPressed();
        idle();
        assertTrue(HistoryManager.getInstance().getHistoryItems().isEmpty());
    }

    @Test
    public void defaultBrowserShowsItsStateAndOpensTheSystemsPage() {
        openSettings();
        tap(settings, R.id.setting_default_browser_layout);
        DefaultBrowserActivity defaultBrowser = next(settings, DefaultBrowserActivity.class);
        // The browser itself answers web links here, so it is the default: the page offers to
        // clear that in its app details.
        assertEquals(string(R.string.clear_default_settings_browser), text(defaultBrowser, R.id.hint_text));
        tap(defaultBrowser, R.id.hint_text_layout);
        ShadowActivity.IntentForResult details = shadowOf(defaultBrowser).getNextStartedActivityForResult();
        assertEquals(300, details.requestCode);
        // The system's app-details page is opened for this package: the URI's scheme-specific part
        // is the package name.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.intent.getAction());
        assertEquals(defaultBrowser.getPackageName(), details.intent.getData().getSchemeSpecificPart());
    }

    @Test
    public void theNotificationFollowsItsSwitchAndType() {
        openSettings();
        tap(settings, R.id.notification_search_bar);
        NotificationActivity notification = next(settings, NotificationActivity.class);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        tap(notification, R.id.notification_on_off);
        // The switch posts one notification and shows the type choices; turning it off later
        // removes it.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(View.VISIBLE, notification.findViewById(R.id.notification_type_layout).getVisibility());

        tap(notification, R.id.notification_search);
        assertEquals(View.VISIBLE, notification.findViewById(R.id.notification_search_indicator).getVisibility());
        // Choosing the search type shows its indicator and stores type 1.
        assertEquals(1, AppPreferences.getInstance().getInt("prisario_notification_type", 0));

        tap(notification, R.id.notification_on_off);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void nightModeSwitchesAtTheSetTimesAndDarkensPages() {
        openSettings();
        tap(settings, R.id.day_night_mode);
        ShadowActivity.IntentForResult sentNight = shadowOf(settings).getNextStartedActivityForResult();
        // Night mode opens for a result with request code 2000, which is handed back by hand after
        // the night screen finishes.
        assertEquals(2000, sentNight.requestCode);
        NightModeActivity night = start(NightModeActivity.class, sentNight.intent);

        // Night began an hour ago and ends in an hour: it is night now.
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        tap(night, R.id.auto_on_off_night_mode);
        assertEquals(View.VISIBLE, night.findViewById(R.id.auto_on_off_night_time_layout).getVisibility());
        tap(night, R.id.auto_on_night_layout);
        // Night starts at (now + 1380) mod 1440, one hour earlier. Example: at 00:30, minutes is
        // 30, so night starts at 1410 (23:30) and day at 90 (01:30); the modulo keeps times across
        // midnight within one day.
        setTime((minutes + 1380) % 1440);
        tap(night, R.id.auto_on_day_layout);
        setTime((minutes + 60) % 1440);
        assertEquals(app.ui.BrowserUtils.formatDuration((minutes + 1380) % 1440), text(night, R.id.auto_on_night_time));
        // The current time lies between the two set times, so night mode is already on without
        // waiting for either time.
        assertTrue(ThemeManager.getInstance().isNightMode());

        tap(night, R.id.web_view_dark_switch);
        assertTrue(PreferenceStore.getInstance().isWebDarkMode());
        tap(night, R.id.web_view_dark_filter_layout);
        ((SeekBar) dialogView().findViewById(R.id.seekbar)).setProgress(80);
        // Moving the filter slider saves the new alpha at once, without a save button.
        assertEquals(80, PreferenceStore.getInstance().getFilterAlpha());
        night.finish();
        settings.onActivityResult(2000, shadowOf(night).getResultCode(), null);
        closeSettings();
        // The page's dark overlay is a ColorDrawable whose alpha is derived from the filter value.
        // With 80: 80 * 255 * 6 / 1000 = 122400 / 1000 = 122, using integer division.
        assertEquals(80 * 255 * 6 / 1000, ((android.graphics.drawable.ColorDrawable) BrowserController.getInstance().getCurrentWebView().getForeground()).getAlpha());

        // Following the system (day here) ends the automatic mode.
        tap(night, R.id.follow_the_system);
        assertFalse(AppPreferences.getInstance().isAutoNightOnOff());
        assertFalse(ThemeManager.getInstance().isNightMode());
    }

    private static void setTime(int minutes) {
        // hour is minutes / 60 and minute is minutes % 60, so 1410 sets 23:30 before the dialog is
        // confirmed.
        TimePicker picker = findPicker(dialogView());
        picker.setHour(minutes / 60);
        picker.setMinute(minutes % 60);
        tapInDialog(string(R.string.confirm));
    }

    /**
     * Searches the views depth first and returns the first TimePicker it finds, or null. The
     * picker's place inside the dialog's layout is not fixed.
     */
    private static TimePicker findPicker(View root) {
        if (root instanceof TimePicker) {
            return (TimePicker) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TimePicker found = findPicker(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void backupRestoreSendAndDelete() throws InterruptedException {
        // The backup screen checks this media permission before working. Granting it up front
        // keeps a permission prompt from coming up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        HistoryManager.getInstance().addToHistory("http://backed.up/");
        openSettings();
        tap(settings, R.id.backup_restore);
        tap(dialogView().findViewById(R.id.backup));
        // The backup is written in the background, so the test waits for the success toast instead
        // of checking right away.
        waitFor(() -> string(R.string.backup_success).equals(ShadowToast.getTextOfLatestToast()));
        // History is emptied so that the entry seen after the restore can only have come from the
        // backup.
        HistoryManager.getInstance().clearHistory();

        tap(settings, R.id.backup_restore);
        View backupDialog = dialogView();
        // The dialog lists existing backups in the background. The more button appears only once
        // backup_data_layout is visible.
        waitFor(() -> backupDialog.findViewById(R.id.backup_data_layout).getVisibility() == View.VISIBLE);
        tap(backupDialog.findViewById(R.id.more));
        tapInDialog(string(R.string.restore));
        tapInDialog(string(R.string.confirm));
        waitFor(() -> string(R.string.restore_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("http://backed.up/", HistoryManager.getInstance().getHistoryItems().get(0).getUrl());

        tap(settings, R.id.backup_restore);
        tap(dialogView().findViewById(R.id.more));
        tapInDialog(string(R.string.send));
        // Sending hands the backup to another app through a plain ACTION_SEND started from the
        // settings screen.
        assertEquals(Intent.ACTION_SEND, shadowOf(settings).getNextStartedActivity().getAction());
        tap(settings, R.id.backup_restore);
        tap(dialogView().findViewById(R.id.more));
        tapInDialog(string(R.string.delete));
        tapInDialog(string(R.string.confirm));
        assertEquals(string(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // After deletion there is no latest backup left to find.
        assertEquals(null, backup.BackupUtils.findLatestBackup());
    }

    @Test
    public void resetRestoresTheDefaultsAndTellsTheBrowser() {
        openSettings();
        tap(settings, R.id.setting_text_size);
        ((SeekBar) dialogView().findViewById(R.id.seekbar)).setProgress(20);
        tapInDialog(string(R.string.save));
        tap(settings, R.id.setting_no_image);
        assertEquals("150%", text(settings, R.id.setting_text_size_text));

        tap(settings, R.id.setting_reset_default);
        tapInDialog(string(R.string.confirm));
        assertEquals("100%", text(settings, R.id.setting_text_size_text));
        assertFalse(((Checkable) settings.findViewById(R.id.setting_no_image)).isChecked());
        // The reset is applied and shown on the settings screen right after confirming, before
        // settings closes.
        assertEquals(string(R.string.succeed), ShadowToast.getTextOfLatestToast());
        closeSettings();
        assertEquals(100, page().getTextZoom());
        assertFalse(page().getBlockNetworkImage());
    }

    @Test
    public void theUpdateCheckShowsItsResultAndDontRemindIsKept() {
        openSettings();
        tap(settings, R.id.update_remind_switch);
        assertTrue(app.update.UpdateDialogController.getInstance().isUpdateReminderHidden());
        tap(settings, R.id.check_for_update);
        assertNotNull(find(dialogView(), string(R.string.update_checking)));
        // Moves the main looper clock forward six seconds so the delayed update check finishes and
        // shows its no-update toast.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(string(R.string.update_none), ShadowToast.getTextOfLatestToast());
        // A second tap clears the don't-remind flag, so the switch toggles the stored value both
        // ways.
        tap(settings, R.id.update_remind_switch);
        assertFalse(app.update.UpdateDialogController.getInstance().isUpdateReminderHidden());
    }

    @Test
    public void openTabsAloneCountAsClearingOnExit() {
        openSettings();
        tap(settings, R.id.clear_private_data_exit_layout);
        // Open tabs alone, without any history or data kind, also turn the clear-on-exit switch
        // on.
        tapInDialog(string(R.string.open_tabs));
        tapInDialog(string(R.string.confirm));
        assertTrue(((Checkable) settings.findViewById(R.id.clear_private_data_exit_switch)).isChecked());
    }

    @Test
    public void theDownloadFolderIsPickedThroughTheSystemsPicker() {
        openSettings();
        tap(settings, R.id.setting_download_location);
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        // The folder is picked with the system's document-tree picker, using request code 401.
        assertEquals(401, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMine")));
        // For a tree on the primary external volume, the screen is expected to show the
        // external-storage label followed by /Download.
        assertEquals(string(R.string.setting_external_storage) + "/Download", text(settings, R.id.setting_download_location_text));
    }

    @Test
    public void rateAndShareOpenTheStoreAndTheShareSheet() {
        openSettings();
        tap(settings, R.id.rate_for_us);
        // The store page is started from the application context, so it is looked up on the
        // application's shadow.
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(rate.getData().toString().endsWith("details?id=" + settings.getPackageName()));
        tap(settings, R.id.share_app);
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share sheet is a chooser that wraps a text intent containing the app's package name.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(settings.getPackageName()));
    }

    @Test
    public void lastTabsComeBackOnlyWithRestoreLastAndNewWindowsOpenTabs() {
        PreferenceStore.getInstance().putBoolean("prisario_restore_trace_web", true);
        main = launch(new Intent(Intent.ACTION_MAIN));
        BrowserController.getInstance().loadUrl("http://example.com/");
        // Destroying the tabs stands in for the browser going away. The next launch shows whether
        // the last page comes back.
        BrowserController.getInstance().destroyTabs();
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("http://example.com/", loaded());

        PreferenceStore.getInstance().putBoolean("prisario_restore_trace_web", false);
        BrowserController.getInstance().destroyTabs();
        // With restore-last off, a new launch after the tabs are destroyed shows the home page.
        assertTrue(launch(new Intent(Intent.ACTION_MAIN)).isHome());

        int tabs = BrowserController.getInstance().getTabCount();
        com.android.webviewlib.CustomWebView page = BrowserController.getInstance().getCurrentWebView();
        android.os.Message message = android.os.Message.obtain(new android.os.Handler(Looper.getMainLooper()));
        // WebViewTransport is an inner class of WebView, so it is built on the page; the chrome
        // client expects one in the message.
        message.obj = page.new WebViewTransport();
        // Returning true means the client took the new-window request, and it opens one more tab.
        assertTrue(page.getCustomChromeClient().onCreateWindow(page, false, true, message));
        assertEquals(tabs + 1, BrowserController.getInstance().getTabCount());
    }

    @Test
    public void withNoBrowserChosenTheHintOpensTheChooserAndTellsWhenItFails() {
        // A browsable http view intent that only the system's resolver answers, so no browser is
        // set as the default.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
                .addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo resolver = new ResolveInfo();
        resolver.activityInfo = new ActivityInfo();
        resolver.activityInfo.packageName = "android";
        resolver.activityInfo.name = "ResolverActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, resolver);
        openSettings();
        tap(settings, R.id.setting_default_browser_layout);
        DefaultBrowserActivity defaultBrowser = next(settings, DefaultBrowserActivity.class);
        // With only the resolver answering, the hint offers to choose a default browser.
        assertEquals(string(R.string.settings_default_browser_begin), text(defaultBrowser, R.id.hint_text));
        tap(defaultBrowser, R.id.hint_text_layout);
        ShadowActivity.IntentForResult chooser = shadowOf(defaultBrowser).getNextStartedActivityForResult();
        assertEquals(301, chooser.requestCode);
        assertTrue(chooser.intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        // A cancelled chooser result is reported with the failed toast.
        shadowOf(defaultBrowser).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.settings_default_browser_failed), ShadowToast.getTextOfLatestToast());
    }
}
