/*
 * Drives MainActivity through intents, the address bar, the event bus and the tab controller, then
 * reads back the loaded address, the tab count, view visibility or history entries. The singletons
 * BrowserController, PreferenceStore, NoTraceManager and HistoryManager carry state from one step
 * to the next within a test, so later checks in a test depend on its earlier steps. Robolectric
 * runs the activity on the main looper, and the test idles that looper wherever a result arrives
 * through the bus.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.explore.web.browser.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import com.android.webviewlib.entity.UserHistoryItem;

import data.HistoryManager;
import event.CommandEvent;
import privacy.NoTraceManager;
import search.BrowserController;
import store.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the browser's features rest on: what its start intents do, how typed text becomes an
 * address, the events it hears, and the find bar over the address bar.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest extends ScreenTest {
    @Test
    public void linksAndShortcutsReachTheBrowserThroughTheLauncher() {
        // A plain view intent loads its address exactly as given and leaves the home page.
        MainActivity main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/page")));
        assertEquals("http://example.org/page", loaded());
        assertFalse(main.isHome());

        // The count is read first because the secret-tab intent adds to whatever tabs exist. The
        // check wants exactly one more tab, and no-trace mode switched on.
        int tabs = BrowserController.getInstance().getTabCount();
        launch(new Intent("com.prisario.music.ACTION_SECRET_TAB_ADD"));
        assertEquals(tabs + 1, BrowserController.getInstance().getTabCount());
        assertTrue(NoTraceManager.getInstance().isNoTrace());

        // An intent that names another application and carries a query extra is searched. The
        // words red cats become q=red+cats on the default engine, with the space encoded as a plus
        // sign.
        launch(new Intent().putExtra("com.android.browser.application_id", "other.app").putExtra("query", "red cats"));
        assertEquals("https://www.google.com/search?q=red+cats", loaded());
    }

    @Test
    public void theExitLinkClosesTheBrowserInsteadOfOpeningIt() {
        // The extra is keyed by the app's own package name and holds exit. With it, the view
        // intent finishes the activity instead of loading the address.
        Intent exit = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.prisario.com"))
                .putExtra(RuntimeEnvironment.getApplication().getPackageName(), "exit");
        MainActivity main = launch(exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void typedTextFollowsTheChosenEngineAndAddressesWithASchemeLoadAsTyped() {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        AutoCompleteTextView bar = main.findViewById(R.id.main_title_url);
        // Text that already has a scheme, a path and a query loads unchanged rather than going to
        // an engine.
        bar.setText("https://example.net/a?b=c");
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.net/a?b=c", loaded());

        // Engine index 1 sends plain words to the engine whose search address the next check
        // expects. Index 0 is written back afterwards so the choice does not carry on.
        PreferenceStore.getInstance().putInt("prisario_search_engine", 1);
        bar.setText("cats");
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://www.bing.com/search?q=cats", loaded());
        PreferenceStore.getInstance().putInt("prisario_search_engine", 0);
    }

    @Test
    public void eventsOnTheBusReachTheBrowser() {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        // The view is made visible first so that hiding it is a change the check can see.
        main.findViewById(R.id.flip_top).setVisibility(View.VISIBLE);
        CommandEvent hide = new CommandEvent();
        hide.init(View.GONE, 1202);
        EventBus.getDefault().post(hide);
        // Idling runs any delivery the bus queued on the main looper before the visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.flip_top).getVisibility());

        // "Bookmarks changed" (107) carries no address: nothing opens.
        CommandEvent changed = new CommandEvent();
        changed.init(null, 107);
        EventBus.getDefault().post(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isHome());
    }

    @Test
    public void theFindBarTakesTheAddressBarsPlaceAndBackClosesIt() {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        // The find bar takes the place of the address bar's parent: the find bar is shown and the
        // address bar's parent is hidden.
        main.showFindBar();
        assertEquals(View.VISIBLE, main.findViewById(R.id.find_on_page_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_title_url_parent).getVisibility());

        // The first back press is spent closing the find bar: the address bar returns and the
        // activity keeps running.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.find_on_page_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_title_url_parent).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void closingATabKeepsTheCurrentOneAndTheLastLeavesAHomeTab() {
        launch(new Intent(Intent.ACTION_MAIN));
        BrowserController tabs = BrowserController.getInstance();
        // The first address opens without a new tab. The second opens in a new tab that becomes
        // current. The third opens in a background tab that does not take focus, so the current
        // index stays 1.
        tabs.openUrl("http://example.org/a", false);
        tabs.openUrl("http://example.org/b", true);
        tabs.openInBackground("http://example.org/c");
        assertEquals(1, tabs.getCurrentTabIndex());

        // Closing tab 0, which lies before the current tab, keeps the second address current.
        // Closing the current tab then moves to the tab after it, the third address.
        tabs.closeTab(0);
        assertEquals("http://example.org/b", tabs.getCurrentWebView().getUrl());
        tabs.closeTab();
        assertEquals("http://example.org/c", tabs.getCurrentWebView().getUrl());
        // Closing the last tab never leaves zero tabs: one tab remains, and it shows the home
        // page.
        tabs.closeTab();
        assertEquals(1, tabs.getTabCount());
        assertTrue(tabs.isHomePage());
    }

    @Test
    public void aNewVisitUpdatesTheTitleOfAStarredEntryAndKeepsItsStar() {
        HistoryManager history = HistoryManager.getInstance();
        UserHistoryItem starred = UserHistoryItem.create("Old", "http://example.org/star");
        // A count of 1 is the star this test expects to survive. It is stored through
        // updateHistory before any visit.
        starred.setCount(1);
        history.updateHistory(starred);
        // A visit with a new title replaces the stored title but keeps the count. A visit without
        // a title uses its address as the title.
        history.recordVisit("http://example.org/star", "New");
        history.recordVisit("http://example.org/plain", null);
        // Entries are matched by address, so the order getHistoryItems returns does not matter.
        for (UserHistoryItem item : history.getHistoryItems()) {
            if (item.getUrl().equals("http://example.org/star")) {
                assertEquals("New", item.getTitle());
                assertEquals(1, item.getCount());
            } else if (item.getUrl().equals("http://example.org/plain")) {
                assertEquals("http://example.org/plain", item.getTitle());
            }
        }
    }
}
