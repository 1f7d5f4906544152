/*
 * Starts the browser the way the launcher does, then checks the home page, loading from the
 * address bar, the back-button sequence and the open counter. Each test launches through the
 * helper, types or clicks, and idles the main looper so posted work has run. Only then does it
 * read the loaded address or the activity's state.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browser's start and its address bar, driven as a user drives them: the launcher starts
 * WelcomeActivity, which hands on to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserStartTest extends ScreenTest {
    /**
     * A MAIN intent with the launcher category, the same intent a tap on the app icon sends.
     */
    private MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Fires the keyboard's Go action on the address bar, then idles the main looper so the
     * resulting load has happened before the caller checks.
     */
    private void type(MainActivity main, String text) {
        AutoCompleteTextView bar = main.findViewById(R.id.main_title_url);
        bar.setText(text);
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search that returns the first RecyclerView at or below view, or null if there
     * is none. It reaches the tiles list inside the home layout.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void launcherOpensTheHomePageWithItsTilesAndTheAddressBar() {
        MainActivity main = launch();
        // The start screen must finish, and the intent it handed on must name MainActivity.
        assertTrue(welcome.isFinishing());
        assertEquals(MainActivity.class.getName(), handedOn.getComponent().getClassName());
        assertFalse(main.isFinishing());
        assertTrue(main.isHome());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_title_url).getVisibility());
        RecyclerView tiles = findList(main.findViewById(R.id.main_home_parent));
        assertTrue(tiles.isShown());
        // The home page shows its tiles, and the list holds at least one tile.
        assertTrue(tiles.getAdapter().getItemCount() > 0);
    }

    @Test
    public void anAddressLoadsInTheCurrentTabAndWordsAreSearched() {
        MainActivity main = launch();
        type(main, "example.com");
        assertEquals("http://example.com/", loaded());
        assertFalse(main.isHome());

        AutoCompleteTextView bar = main.findViewById(R.id.main_title_url);
        bar.setText("cats");
        // The Go icon acts like the keyboard's Go action: plain words are searched on the default
        // engine.
        main.findViewById(R.id.main_icon_go).performClick();
        assertEquals("https://www.google.com/search?q=cats", loaded());
    }

    @Test
    public void anEmptyBarLoadsNothing() {
        MainActivity main = launch();
        // Text of only spaces counts as empty: nothing is loaded and the home page stays.
        type(main, "   ");
        assertNull(loaded());
        assertTrue(main.isHome());
    }

    @Test
    public void backReturnsHomeThenEndsTheBrowser() {
        MainActivity main = launch();
        type(main, "example.com");
        // The first back press from a page returns to the home page with its tiles shown. Only the
        // second back press, from home, finishes the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isHome());
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.main_home_parent).isShown());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSecondLaunchCountsUpAndKeepsTheBrowserRunning() {
        launch();
        int first = AppPreferences.getInstance().getInt("key_open_app_count", 0);
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        MainActivity second = launch();
        // Calling the application's onCreate again repeats the app start, which must raise the
        // stored open count by exactly one without closing the new launch.
        assertEquals(first + 1, AppPreferences.getInstance().getInt("key_open_app_count", 0));
        assertFalse(second.isFinishing());
    }
}
