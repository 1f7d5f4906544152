/*
 * Drives MainActivity under Robolectric, starting from the launcher intent, through its address
 * bar, search engines, voice input, navigation, tabs, menu, find-in-page, tools, file chooser,
 * notification and history. The helpers click a view and then idle the main looper, so that posted
 * work runs before each assertion. visit arms the current web view's page-load callbacks and
 * submits the address bar, while loaded() and find() are inherited from ScreenTest. Background
 * work is awaited by polling with short sleeps between idles, for about 30 seconds at most.
 * Settings live in singletons such as PreferenceStore, AppPreferences and NoTraceManager, so tests
 * put back most values they change.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.UserHistoryItem;
import com.explore.web.browser.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.AppPreferences;
import data.HistoryManager;
import host.MediaStoreStandIn;
import event.OpenBackgroundTabEvent;
import event.OpenInNewTabAction;
import event.OpenIncognitoAction;
import privacy.NoTraceManager;
import search.BrowserController;
import storage.StorageConfig;
import store.PreferenceStore;
import theme.ThemeManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's features beyond its start, each begun from the launcher and driven through the
 * screen's own controls.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScreenTest {
    /**
     * Starts the screen the way the launcher does, with ACTION_MAIN and CATEGORY_LAUNCHER, so
     * every test begins from the same entry.
     */
    private MainActivity home() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Runs every task already queued on the paused main looper. Robolectric does not run posted
     * work until told to, so clicks and loads that post their effects need this before any
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types into the address bar and presses go; the page loads as the engine would report it.
     */
    private static void visit(MainActivity main, String text) {
        // Armed before the editor action so that the load it starts reports its callbacks. It
        // targets whichever view is current at that moment, so after a tab switch the new tab's
        // view is the one armed.
        shadowOf(current()).performSuccessfulPageLoadClientCallbacks();
        AutoCompleteTextView bar = main.findViewById(R.id.main_title_url);
        bar.setText(text);
        // IME_ACTION_GO takes the same path as pressing go on the keyboard, so the bar's own
        // listener decides between an address and a search.
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    private static CustomWebView current() {
        // Read through the BrowserController singleton, so it follows tab switches made by the
        // screen.
        return BrowserController.getInstance().getCurrentWebView();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks the menu button and then the item, idling after each so the menu is showing before
     * the item is clicked. Returns main unchanged so calls can be chained.
     */
    private static MainActivity openMenuAndPick(MainActivity main, int id) {
        click(main, R.id.navigator_menu);
        click(main, id);
        return main;
    }

    private static View latestDialogView() {
        // Gives the root of the newest dialog's window, so find can locate text anywhere inside
        // it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Waits for work handed to a background thread, idling the main looper meanwhile.
     */
    private static File awaitFile(File dir, String prefix) throws InterruptedException {
        // Makes up to 3000 tries of 10 ms, roughly 30 seconds. Returns the first file whose name
        // starts with prefix, or null when none appears. listFiles returns null for a missing
        // folder, which counts as not there yet.
        for (int i = 0; i < 3000; i++) {
            File[] files = dir.listFiles((d, name) -> name.startsWith(prefix));
            if (files != null && files.length > 0) {
                return files[0];
            }
            Thread.sleep(10);
            // Idling between sleeps lets any callbacks the background work posts to the main
            // thread run.
            idle();
        }
        return null;
    }

    @Test
    public void theAddressBarSuggestsVisitedPagesAndSearchesWithThePickedEngine() throws Exception {
        MainActivity main = home();
        visit(main, "example.com/birds");
        AutoCompleteTextView bar = main.findViewById(R.id.main_title_url);
        // Focus comes before typing so the bar filters what is typed. The suggestions arrive
        // later, so the loop polls the adapter for up to about 30 seconds.
        bar.requestFocus();
        bar.setText("bird");
        for (int i = 0; i < 3000 && bar.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("http://example.com/birds", bar.getAdapter().getItem(0));

        click(main, R.id.select_search_btn);
        PopupWindow engines = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) engines.getContentView()).getChildAt(1).performClick();
        assertFalse(engines.isShowing());
        assertEquals(R.drawable.search_engine_bing, shadowOf(((android.widget.ImageView) main.findViewById(R.id.select_search_btn)).getDrawable()).getCreatedFromResId());
        bar.setText("owls");
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://www.bing.com/search?q=owls", loaded());
        // Put back to engine 0, which the search-screen step below expects to search Google, so
        // later tests also start from it.
        PreferenceStore.getInstance().putInt("prisario_search_engine", 0);

        click(main, R.id.navigator_home);
        click(main, R.id.main_icon_search);
        // Robolectric records started activities instead of starting them, so the intent is taken
        // and SearchActivity is started by hand with it.
        Intent search = shadowOf(main).getNextStartedActivity();
        SearchActivity screen = start(SearchActivity.class, search);
        ((EditText) screen.findViewById(R.id.search_input)).setText("red fox");
        click(screen, R.id.search_go);
        assertTrue(screen.isFinishing());
        // The search screen finishes itself, and the main screen loads the query with the space in
        // red fox encoded as a plus.
        assertEquals("https://www.google.com/search?q=red+fox", loaded());
    }

    @Test
    public void voiceSearchLoadsTheRecognizedTextOrOffersARecognizer() {
        MainActivity main = home();
        click(main, R.id.main_icon_mic);
        Intent voice = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        // Two guesses come back; only the first, blue whales, should be searched.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("blue whales", "blue wales")));
        shadowOf(main).receiveResult(voice, Activity.RESULT_OK, result);
        assertEquals("https://www.google.com/search?q=blue+whales", loaded());

        click(main, R.id.navigator_home);
        // With checkActivities on, Robolectric fails a start that no activity resolves. The second
        // mic click therefore finds no recognizer, and the screen shows a dialog offering to
        // download one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main, R.id.main_icon_mic);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(latestDialogView(), main.getString(R.string.download_speech)));
    }

    @Test
    public void theBottomBarTheKeysAndTheGesturesNavigate() {
        MainActivity main = home();
        visit(main, "example.com/one");
        visit(main, "example.com/two");
        // The shadow's canGoBack is set by hand. When it is true, the back button calls goBack
        // once; when it is false, back leaves the page for the home view.
        shadowOf(current()).setCanGoBack(true);
        click(main, R.id.navigator_back);
        assertEquals(1, shadowOf(current()).getGoBackInvocations());
        shadowOf(current()).setCanGoBack(false);
        click(main, R.id.navigator_back);
        assertTrue(main.isHome());
        // Forward from home returns to the page that was left.
        click(main, R.id.navigator_forward);
        assertFalse(main.isHome());

        int reloads = shadowOf(current()).getReloadInvocations();
        click(main, R.id.main_icon_refresh);
        // onRefresh is a second entry into reloading beside the refresh icon; each path adds one
        // reload.
        main.onRefresh();
        assertEquals(reloads + 2, shadowOf(current()).getReloadInvocations());

        // With swiping on, a fast swipe to the right goes back.
        PreferenceStore.getInstance().putBoolean("prisario_side_slip_back_forward", true);
        long t = SystemClock.uptimeMillis();
        // The finger moves 500 px right and only 10 px down in 20 ms, from x 100 to 600, which the
        // screen must take as a fast rightward swipe.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 505, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 600, 510, 0));
        idle();
        assertTrue(main.isHome());
        PreferenceStore.getInstance().putBoolean("prisario_side_slip_back_forward", false);

        // The quick flip buttons show over pages when set to a side; the volume keys are theirs
        // only when set to them.
        PreferenceStore.getInstance().putBoolean("prisario_quick_page_flip_enable", true);
        // With index 3 the flip buttons show over the next page; with index 1 they stay hidden.
        // Each check follows a fresh visit, and the feature is switched off afterwards.
        PreferenceStore.getInstance().putInt("prisario_quick_page_flip_index", 3);
        visit(main, "example.com/three");
        assertTrue(main.findViewById(R.id.quick_flip_next).isShown());
        PreferenceStore.getInstance().putInt("prisario_quick_page_flip_index", 1);
        visit(main, "example.com/four");
        assertFalse(main.findViewById(R.id.quick_flip_next).isShown());
        PreferenceStore.getInstance().putBoolean("prisario_quick_page_flip_enable", false);

        // Forced visible so the click can be tested without scrolling to reveal it. The click must
        // bring scrollY from 900 back to 0.
        main.findViewById(R.id.flip_top).setVisibility(View.VISIBLE);
        current().scrollTo(0, 900);
        click(main, R.id.flip_top);
        assertEquals(0, current().getScrollY());
    }

    @Test
    public void tabsOpenSwitchCloseAndKeepTheirViewAndSurviveARecreate() {
        MainActivity main = home();
        visit(main, "example.com/first");
        TextView count = main.findViewById(R.id.navigator_tabs);
        // The tabs button shows the number of open tabs as its text.
        assertEquals("1", count.getText().toString());

        click(main, R.id.navigator_tabs);
        Dialog tabs = ShadowDialog.getLatestDialog();
        // A new incognito tab also turns on no-trace mode and shows the home view.
        tabs.findViewById(R.id.tab_new_incognito).performClick();
        idle();
        assertEquals("2", count.getText().toString());
        assertTrue(NoTraceManager.getInstance().isNoTrace());
        assertTrue(main.isHome());

        EventBus.getDefault().post(new OpenInNewTabAction("http://example.com/new"));
        // The foreground open loads its address and becomes current. The background tab does not
        // change what loaded() returns. Both add a tab, making four.
        EventBus.getDefault().post(new OpenBackgroundTabEvent("http://example.com/behind"));
        idle();
        assertEquals("http://example.com/new", loaded());
        assertEquals("4", count.getText().toString());

        click(main, R.id.navigator_tabs);
        tabs = ShadowDialog.getLatestDialog();
        RecyclerView list = tabs.findViewById(R.id.tab_list);
        // A RecyclerView creates view holders only once it is laid out, so measuring and laying it
        // out by hand lets findViewHolderForAdapterPosition return rows.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1200);
        assertEquals(4, list.getAdapter().getItemCount());
        // Closing position 3, the last tab, takes the count from 4 to 3.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tab_close).performClick();
        idle();
        assertEquals("3", count.getText().toString());
        // Clicking the first row switches to that tab and dismisses the dialog.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertFalse(tabs.isShowing());
        assertEquals(0, BrowserController.getInstance().getCurrentTabIndex());
        assertEquals("http://example.com/first", current().getUrl());

        click(main, R.id.navigator_tabs);
        tabs = ShadowDialog.getLatestDialog();
        tabs.findViewById(R.id.tab_view_as).performClick();
        Dialog viewAs = ShadowDialog.getLatestDialog();
        // Picking grid and confirming stores 2 under key_tab_view_as and swaps the open dialog's
        // list to a GridLayoutManager. The value is then put back to 0.
        viewAs.findViewById(R.id.gird_layout).performClick();
        viewAs.findViewById(R.id.done).performClick();
        idle();
        assertEquals(2, AppPreferences.getInstance().getInt("key_tab_view_as", 0));
        assertTrue(((RecyclerView) tabs.findViewById(R.id.tab_list)).getLayoutManager() instanceof GridLayoutManager);
        AppPreferences.getInstance().putInt("key_tab_view_as", 0);

        // An incognito open turns no-trace on; it is switched off at once so later steps and tests
        // record history.
        EventBus.getDefault().post(new OpenIncognitoAction("http://example.com/secret"));
        idle();
        assertTrue(NoTraceManager.getInstance().isNoTrace());
        NoTraceManager.getInstance().setNoTrace(false);

        int open = BrowserController.getInstance().getTabCount();
        // recreate destroys and rebuilds the activity. Tabs are held by BrowserController, so
        // their count and the first tab's address must survive.
        main.recreate();
        idle();
        assertEquals(open, BrowserController.getInstance().getTabCount());
        assertEquals("http://example.com/first", BrowserController.getInstance().getWebController().getTabs().get(0).getUrl());
    }

    @Test
    public void theMenuOpensItsScreensAndDialogsAndExits() {
        MainActivity main = home();
        visit(main, "example.com/menu");

        openMenuAndPick(main, R.id.menu_bookmarks);
        assertEquals(BookmarkHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        openMenuAndPick(main, R.id.menu_downloads);
        assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        openMenuAndPick(main, R.id.menu_settings);
        // Settings is started for a result. The engine preference is changed to 2 before the
        // result returns with PreferenceChanged, so the screen must reread it and show the Yahoo
        // icon.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        PreferenceStore.getInstance().putInt("prisario_search_engine", 2);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("PreferenceChanged", true));
        assertEquals(R.drawable.search_engine_yahoo, shadowOf(((android.widget.ImageView) main.findViewById(R.id.select_search_btn)).getDrawable()).getCreatedFromResId());
        PreferenceStore.getInstance().putInt("prisario_search_engine", 0);

        openMenuAndPick(main, R.id.menu_full_screen);
        // Full screen hides the title bar, and recover_menu brings it back.
        assertEquals(View.GONE, main.findViewById(R.id.layout_main_title).getVisibility());
        click(main, R.id.recover_menu);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_main_title).getVisibility());

        boolean night = ThemeManager.getInstance().isNightMode();
        openMenuAndPick(main, R.id.menu_night_mode);
        assertEquals(!night, ThemeManager.getInstance().isNightMode());
        // A second pick returns night mode to what it was before.
        openMenuAndPick(main, R.id.menu_night_mode);

        openMenuAndPick(main, R.id.menu_wallpaper);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the wallpaper dialog must not close the screen.
        assertFalse(main.isFinishing());

        openMenuAndPick(main, R.id.menu_tools);
        Dialog tools = ShadowDialog.getLatestDialog();
        tools.findViewById(R.id.translate).performClick();
        // The translation address carries the current page's URL, percent-encoded, as its u
        // parameter.
        assertTrue(loaded().startsWith("https://translate.google.com/translate?u=http%3A%2F%2Fexample.com%2Fmenu"));

        openMenuAndPick(main, R.id.menu_add_bookmark);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Exit clears what the clear-on-exit settings name.
        AppPreferences.getInstance().putBoolean("clear_user_history_on_exit", true);
        openMenuAndPick(main, R.id.menu_exit);
        assertTrue(main.isFinishing());
        // With clear_user_history_on_exit on, exit empties the history; the flag is then turned
        // off for later tests.
        assertTrue(HistoryManager.getInstance().getHistoryItems().isEmpty());
        AppPreferences.getInstance().putBoolean("clear_user_history_on_exit", false);
    }

    @Test
    public void findInPageOpensFromTheMenuAndClosesWithItsButton() {
        MainActivity main = home();
        visit(main, "example.com/text");
        openMenuAndPick(main, R.id.menu_find);
        assertTrue(main.findViewById(R.id.find_on_page_layout).isShown());
        EditText input = main.findViewById(R.id.find_on_page_input);
        input.setText("word");
        // The test web view reports no matches, so the counter reads 0/0 after typing.
        assertEquals("0/0", ((TextView) main.findViewById(R.id.find_on_page_count)).getText().toString());
        click(main, R.id.find_on_page_input_clear);
        assertEquals("", input.getText().toString());
        click(main, R.id.find_on_page_close);
        assertFalse(main.findViewById(R.id.find_on_page_layout).isShown());
        // Closing find hides its bar and shows the address bar again.
        assertTrue(main.findViewById(R.id.main_title_url).isShown());
    }

    @Test
    public void toolsSaveAScreenshotAndAPdfIntoTheDownloadsAndListThePagesMedia() throws Exception {
        // Registers MediaStoreStandIn under MediaStore.AUTHORITY before launch, so media-store
        // calls made while saving reach a provider inside the test.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        MainActivity main = home();
        visit(main, "example.com/media");
        // Screenshots and PDFs are looked for in the configured download folder.
        File downloads = new File(StorageConfig.getInstance().getDownloadPath());

        openMenuAndPick(main, R.id.menu_tools);
        ShadowDialog.getLatestDialog().findViewById(R.id.screenshot).performClick();
        assertTrue(main.findViewById(R.id.screenshot_layout).isShown());
        // Robolectric's web view has no renderer and draws nothing: the shot stands in for its picture.
        main.screenshotBitmap = Bitmap.createBitmap(320, 420, Bitmap.Config.ARGB_8888);
        click(main, R.id.screenshot_share);
        Intent shared = null;
        // The share intent appears only after background work, so it is polled for up to about 30
        // seconds.
        for (int i = 0; i < 3000 && shared == null; i++) {
            Thread.sleep(10);
            idle();
            shared = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        click(main, R.id.screenshot_save);
        // Saving writes a file whose name starts with Screenshot_ and closes the screenshot panel.
        assertNotNull(awaitFile(downloads, "Screenshot_"));
        assertFalse(main.findViewById(R.id.screenshot_layout).isShown());

        // Saves twice under the same name. The first round writes media page.pdf; the second finds
        // that file present, and the dialog warns that a file of the same name exists.
        for (int round = 0; round < 2; round++) {
            openMenuAndPick(main, R.id.menu_tools);
            ShadowDialog.getLatestDialog().findViewById(R.id.save_as_pdf).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).setText("media page");
            find(latestDialogView(), main.getString(R.string.save)).performClick();
            idle();
        }
        assertTrue(new File(downloads, "media page.pdf").length() > 0);
        assertNotNull(find(latestDialogView(), main.getString(R.string.file_same_name_exist)));

        // Feeding a video resource through the page's client lets the sniffer count it. The tools
        // dialog then shows 1, and the sniffer's list names clip.mp4.
        shadowOf(current()).getWebViewClient().onLoadResource(current(), "http://example.com/clip.mp4");
        openMenuAndPick(main, R.id.menu_tools);
        assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tool_sniffer_count)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.resource_sniffer).performClick();
        idle();
        assertNotNull(find(latestDialogView(), "clip.mp4"));
    }

    @Test
    public void savingAsPdfAPageWithALongTitleOffersItsFirst80Characters() {
        MainActivity main = home();
        // The address is far longer than 80 characters, and the title must be too, since
        // substring(0, 80) would throw on a shorter one.
        visit(main, "example.com/a-page-whose-title-runs-on-well-past-the-eighty-characters-a-pdf-name-may-have");
        openMenuAndPick(main, R.id.menu_tools);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_as_pdf).performClick();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.input);
        assertEquals(current().getTitle().substring(0, 80), name.getText().toString());
        // Cancel closes the dialog without saving.
        find(latestDialogView(), main.getString(R.string.cancel)).performClick();
        idle();
    }

    @Test
    public void aPagesFileChooserGetsThePickedFilesBack() {
        MainActivity main = home();
        visit(main, "example.com/upload");
        // A one-slot array lets the lambda store the chosen URIs, since a lambda cannot assign a
        // local variable.
        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> got[0] = value;
        // Minimal params for a single image pick; createIntent gives the ACTION_GET_CONTENT intent
        // the screen is expected to start.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // Returning true means the screen took the callback and will answer it.
        assertTrue(shadowOf(current()).getWebChromeClient().onShowFileChooser(current(), callback, params));
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A single picked URI in the result's data must come back to the page as a one-element
        // array.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/cat.png")));
        assertArrayEquals(new Uri[]{Uri.parse("content://files/cat.png")}, got[0]);
    }

    @Test
    public void theQuickSearchNotificationFollowsItsSetting() {
        // Both settings are written before launch, since the screen reads them when it starts.
        AppPreferences.getInstance().putBoolean("prisario_notification_on_off", true);
        AppPreferences.getInstance().putInt("prisario_notification_type", 1);
        MainActivity main = home();
        // Advances the looper clock four seconds and runs what falls due, so a delayed post also
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        android.app.NotificationManager manager = main.getSystemService(android.app.NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        AppPreferences.getInstance().putBoolean("prisario_notification_on_off", false);
        // updateNotification rereads the switch; with it off, the notification is removed.
        main.updateNotification();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void visitedPagesGoIntoTheHistoryWithTheirTitleButNotInIncognito() {
        MainActivity main = home();
        visit(main, "example.com/visited");
        List<UserHistoryItem> history = HistoryManager.getInstance().getHistoryItems();
        UserHistoryItem visited = null;
        // Keeps the last matching item, whose title must have been filled in from the page.
        for (UserHistoryItem item : history) {
            if (item.getUrl().equals("http://example.com/visited")) {
                visited = item;
            }
        }
        assertNotNull(visited.getTitle());

        // With no-trace on, the visit adds no entry, so the count equals the earlier list's size.
        NoTraceManager.getInstance().setNoTrace(true);
        visit(main, "example.com/hidden");
        NoTraceManager.getInstance().setNoTrace(false);
        assertEquals(history.size(), HistoryManager.getInstance().getHistoryItems().size());
    }
}
