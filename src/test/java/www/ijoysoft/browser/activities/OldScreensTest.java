/*
 * Robolectric tests that start each old settings or edit screen directly by class. They click its
 * views and check the result in the stores the screens share: PreferenceStore, AppPreferences,
 * HistoryManager, DatabaseHandler and CookieManager, plus the intents the screens start. The
 * static helpers intent, confirm, column, middle and drag are package-visible and also used by
 * OldScreensRulesTest. Tests that change a preference other tests depend on write back the value
 * those tests expect.
 */
package www.ijoysoft.browser.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;
import com.prisario.browser.activity.ScreenTest;
import com.prisario.browser.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ui.AppPreferences;
import data.HistoryManager;
import search.BrowserController;
import store.PreferenceStore;
import www.ijoysoft.browser.databases.DatabaseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old version's settings and edit screens, each started by its class, acting on the browser's
 * own settings and data.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends ScreenTest {

    /**
     * Builds an explicit intent against the Robolectric application, so start() can create the
     * activity without a launcher entry.
     */
    static <T extends android.app.Activity> Intent intent(Class<T> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Accepts the most recent dialog, then idles the main looper so work the click posts has run
     * before the caller asserts. A dialog must have been shown; with none, getLatestDialog gives
     * null and getButton throws.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes one column from every row, in row order; an empty array gives an empty list, and a row
     * shorter than column + 1 throws.
     */
    static List<String> column(String[][] rows, int column) {
        List<String> values = new ArrayList<>();
        for (String[] row : rows) {
            values.add(row[column]);
        }
        return values;
    }

    @Test
    public void settingsSwitchesAndEntriesAreKeptAndShown() {
        // Fixes the starting zoom so the label reads "Normal" whatever an earlier test left.
        PreferenceStore.getInstance().putInt("prisario_text_size_change", 100);
        BaseSettingsActivity settings = start(BaseSettingsActivity.class, intent(BaseSettingsActivity.class));
        CheckBox java = settings.findViewById(R.id.java_cb);
        // Reads the current state first, so the test holds whichever default the switch starts
        // with.
        boolean js = java.isChecked();
        java.performClick();
        // The default passed to getBoolean is the old value, so this fails unless the click
        // actually wrote the flipped value.
        assertEquals(!js, PreferenceStore.getInstance().getBoolean("prisario_js_enable", js));
        CheckBox window = settings.findViewById(R.id.window_cb);
        window.performClick();
        // The default is the opposite of what the box shows, so a missing write is caught here
        // too.
        assertEquals(window.isChecked(), PreferenceStore.getInstance().getBoolean("prisario_window_enable", !window.isChecked()));
        assertEquals("Normal", ((TextView) settings.findViewById(R.id.text_size)).getText().toString());

        settings.findViewById(R.id.default_browser_cb).performClick();
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> preferred = new ArrayList<>();
        // Collects the preferred activities this package has registered.
        settings.getPackageManager().getPreferredActivities(filters, preferred, settings.getPackageName());
        // The browser's http handler, not the settings screen, opens links from now on.
        assertEquals(WelcomeActivity.class.getName(), preferred.get(0).getClassName());

        settings.findViewById(R.id.text_size_layout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        // Starts the screen from the intent the settings click produced, which also checks that
        // the click targets TextSizeActivity.
        TextSizeActivity textSize = start(TextSizeActivity.class, next);
        ListView sizes = textSize.findViewById(R.id.text_size_list);
        shadowOf(sizes).performItemClick(0);
        assertTrue(textSize.isFinishing());
        // The first choice in the list is stored as zoom 200 and closes the size screen.
        assertEquals(200, PreferenceStore.getInstance().getInt("prisario_text_size_change", 0));

        settings.findViewById(R.id.search_engine_layout).performClick();
        assertEquals(SearchEngineActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.privacy_layout).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Written before a fresh settings screen is made, so the labels below come from the store,
        // not from the old screen's fields.
        PreferenceStore.getInstance().putInt("prisario_search_engine", 6);
        settings = start(BaseSettingsActivity.class, intent(BaseSettingsActivity.class));
        // Zoom 200, set by the size screen above, reads back as "Largest".
        assertEquals("Largest", ((TextView) settings.findViewById(R.id.text_size)).getText().toString());
        assertEquals("Yandex", ((TextView) settings.findViewById(R.id.search_engine)).getText().toString());
        // The JavaScript switch flipped at the start is still flipped after a restart, so it was
        // kept rather than held in the view.
        assertEquals(!js, ((CheckBox) settings.findViewById(R.id.java_cb)).isChecked());
        // Restores engine 0 and zoom 100 for the other tests.
        PreferenceStore.getInstance().putInt("prisario_search_engine", 0);
        PreferenceStore.getInstance().putInt("prisario_text_size_change", 100);
    }

    @Test
    public void oneSearchEngineIsCheckedAndKept() {
        SearchEngineActivity engines = start(SearchEngineActivity.class, intent(SearchEngineActivity.class));
        engines.findViewById(R.id.duckduckgo_cb).performClick();
        // A second click on the checked box leaves the choice where it was; the stored index stays
        // 4.
        engines.findViewById(R.id.duckduckgo_cb).performClick();
        assertEquals(4, PreferenceStore.getInstance().getInt("prisario_search_engine", 0));

        // A new screen reads the choice back from the store.
        SearchEngineActivity again = start(SearchEngineActivity.class, intent(SearchEngineActivity.class));
        int checked = 0;
        for (int id : new int[]{R.id.google_cb, R.id.bing_cb, R.id.yahoo_cb, R.id.startpage_cb, R.id.duckduckgo_cb,
                R.id.baidu_cb, R.id.yandex_cb, R.id.duckduckgolite_cb}) {
            checked += ((CheckBox) again.findViewById(id)).isChecked() ? 1 : 0;
        }
        // Exactly one of the eight boxes is checked, so the choices act as one group.
        assertEquals(1, checked);
        assertTrue(((CheckBox) again.findViewById(R.id.duckduckgo_cb)).isChecked());
        PreferenceStore.getInstance().putInt("prisario_search_engine", 0);
    }

    @Test
    public void privacyClearsCacheAndCookiesAndKeepsItsSwitches() {
        // Launches the main screen first, so BrowserController has a current WebView for the cache
        // button to clear.
        launch(new Intent(Intent.ACTION_MAIN));
        WebView window = BrowserController.getInstance().getCurrentWebView();
        CookieManager.getInstance().setCookie("http://example.com", "a=b");
        PrivacyActivity privacy = start(PrivacyActivity.class, intent(PrivacyActivity.class));

        privacy.findViewById(R.id.cache).performClick();
        // The cache button acts at once on that WebView and toasts. The cookie button goes through
        // a confirmation dialog instead.
        assertTrue(shadowOf(window).wasClearCacheCalled());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        privacy.findViewById(R.id.cookies).performClick();
        confirm();
        assertNull(CookieManager.getInstance().getCookie("http://example.com"));

        // Each switch is read before its click and must read as the negation afterwards.
        // clear_cache_on_exit lives in AppPreferences, the other two in PreferenceStore.
        boolean exit = AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false);
        privacy.findViewById(R.id.clear_cb).performClick();
        assertEquals(!exit, AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false));
        boolean save = PreferenceStore.getInstance().getBoolean("prisario_save_password", true);
        privacy.findViewById(R.id.save_password_cb).performClick();
        assertEquals(!save, PreferenceStore.getInstance().getBoolean("prisario_save_password", true));
        boolean cookies = PreferenceStore.getInstance().getBoolean("prisario_cookies_enable", true);
        privacy.findViewById(R.id.enable_cookies_cb).performClick();
        assertEquals(!cookies, PreferenceStore.getInstance().getBoolean("prisario_cookies_enable", true));
    }

    @Test
    public void selectedHistoryIsDeletedFromTheStore() {
        // Starts from an empty history, so the counts below are exact.
        HistoryManager.getInstance().clearHistory();
        HistoryManager.getInstance().recordVisit("http://a.example/", "A");
        HistoryManager.getInstance().recordVisit("http://b.example/", "B");
        // Started by its class, with no group handed over: today's visits.
        HistoryActivity.setList(null);
        HistoryActivity.setType(0);
        HistoryActivity history = start(HistoryActivity.class, intent(HistoryActivity.class));
        ListView list = history.findViewById(R.id.ListView);
        // Both visits are from today, so both appear.
        assertEquals(2, list.getAdapter().getCount());

        history.findViewById(R.id.all).performClick();
        assertTrue(((CheckBox) history.findViewById(R.id.all)).isChecked());
        history.findViewById(R.id.delete).performClick();
        confirm();
        // Deleting all empties both the store and the shown adapter; the list refreshes without
        // restarting the screen.
        assertTrue(HistoryManager.getInstance().getHistoryItems().isEmpty());
        assertEquals(0, list.getAdapter().getCount());

        // Opened again after a new visit: today's history as it is now.
        history.findViewById(R.id.title_back).performClick();
        HistoryManager.getInstance().recordVisit("http://c.example/", "C");
        // The static list is still null, so the new screen reads today's history afresh and shows
        // only the visit made after the delete.
        history = start(HistoryActivity.class, intent(HistoryActivity.class));
        list = history.findViewById(R.id.ListView);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        // Clicking a row checks it, which is enough for delete to act on it.
        list.getChildAt(0).performClick();
        history.findViewById(R.id.delete).performClick();
        confirm();
        assertTrue(HistoryManager.getInstance().getHistoryItems().isEmpty());
    }

    @Test
    public void pagesVisitedMoreThanOnceAreTheCommonHistoryUntilDeleted() {
        // Clears the visit counts so the numbers below come only from this test.
        DatabaseHandler handler = new DatabaseHandler(RuntimeEnvironment.getApplication());
        handler.delete_all();
        launch(new Intent(Intent.ACTION_MAIN));
        // Each page loads as the engine reports it.
        shadowOf(BrowserController.getInstance().getCurrentWebView()).performSuccessfulPageLoadClientCallbacks();
        // Loads pages three, two and one time. The looper is idled after each load so the
        // page-finished callback records the visit before the next load.
        for (String page : new String[]{"often", "twice", "often", "twice", "often", "once"}) {
            BrowserController.getInstance().loadUrl("http://" + page + ".example/");
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three loads of the same URL give a count of 3.
        assertEquals(3, handler.getNum("http://often.example/"));
        CommonHistoryActivity common = start(CommonHistoryActivity.class, intent(CommonHistoryActivity.class));
        ListView list = common.findViewById(R.id.ListView);
        // Only pages seen more than once are listed, in the order asserted; the single visit is
        // left out.
        assertEquals(List.of("http://twice.example/", "http://often.example/"), column(MainActivity.generateCommonHistoryDate(common), 0));

        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        common.findViewById(R.id.delete).performClick();
        confirm();
        // Deleting the first row, the twice-visited page, lowers its count to 1 rather than
        // removing it. That drops it below the list's threshold, and the adapter shrinks to one
        // row.
        assertEquals(1, handler.getNum("http://twice.example/"));
        assertEquals(1, list.getAdapter().getCount());
        // Checking all and deleting takes the remaining page too.
        common.findViewById(R.id.all).performClick();
        common.findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void bookmarksAreReorderedByDragAndTheSelectedDeleted() {
        // Removes every bookmark first, so only the three inserted below are listed.
        HistoryManager.getInstance().deleteBookmarks(HistoryManager.getInstance().getAllBookmarks());
        for (String name : new String[]{"A", "B", "C"}) {
            BookmarkItem item = new BookmarkItem();
            item.setTitle(name);
            item.setUrl("http://" + name + ".example/");
            // Placed under the root, so all three show as top-level rows of the edit list.
            item.setParentId(HistoryManager.ROOT_ID);
            HistoryManager.getInstance().insertBookmark(item);
        }
        BookMarkEditActivity edit = start(BookMarkEditActivity.class, intent(BookMarkEditActivity.class));
        ListView list = edit.findViewById(R.id.DragListView);
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        View handle = first.findViewById(R.id.edit_drag);
        // x is the centre of the drag handle in list coordinates: row left + handle left + half
        // the handle width. The drag only starts when the touch lands on the handle.
        float x = first.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        // Down on the first row, move to the third row's middle, then up. A moves from first to
        // last, and the new order is written to the store.
        drag(list, x, middle(list.getChildAt(0)), MotionEvent.ACTION_DOWN);
        drag(list, x, middle(list.getChildAt(2)), MotionEvent.ACTION_MOVE);
        drag(list, x, middle(list.getChildAt(2)), MotionEvent.ACTION_UP);
        // Column 1 of goBookmarksDate rows is the title; the stored order is now B, C, A.
        assertEquals(List.of("B", "C", "A"), column(MainActivity.goBookmarksDate(), 1));
        assertEquals("B", ((TextView) list.getChildAt(0).findViewById(R.id.edit_title)).getText().toString());

        // Selects the row now first, which is B.
        list.getChildAt(0).performClick();
        edit.findViewById(R.id.delete).performClick();
        confirm();
        // Only B is removed; C and A keep their order, and the adapter drops to two rows.
        assertEquals(List.of("C", "A"), column(MainActivity.goBookmarksDate(), 1));
        assertEquals(2, list.getAdapter().getCount());
    }

    static float middle(View row) {
        // Vertical centre of a row in its parent's coordinates, used as a touch point that lands
        // inside that row.
        return (row.getTop() + row.getBottom()) / 2f;
    }

    static void drag(View view, float x, float y, int action) {
        // Both down time and event time are now, with metaState 0, so each call is a
        // single-pointer event. The looper is idled so work the list posts in response runs before
        // the next step.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
