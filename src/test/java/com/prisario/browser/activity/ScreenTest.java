/*
 * Starts screens for tests: launch sends an intent to WelcomeActivity, takes the intent it starts,
 * and starts MainActivity with it, while start builds and sets up any activity and records its
 * controller. Before each test the base class waits for the start-up data move and resets storage
 * paths. After each test it tears down every recorded controller and clears the preferences and
 * night mode. Subclasses must start screens through start or launch for them to be torn down.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.AppPreferences;
import search.BrowserController;
import storage.StorageConfig;
import theme.ThemeManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the browser as the system does: the intent goes to WelcomeActivity, which hands it on to
 * MainActivity. Screens are destroyed after each test, so none outlives its test, and the
 * settings are cleared.
 */
public abstract class ScreenTest {
    /**
     * Controllers of every activity started through start, in start order; each is destroyed after
     * the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    protected WelcomeActivity welcome;
    protected Intent handedOn;

    /**
     * A new install moves the older versions' data in the background at start: the test begins
     * once that is done. Each test has its own storage: the download folder and the shared-file
     * roots, which a process keeps for its life, follow it.
     */
    @Before
    public void settleStart() throws Exception {
        // Polls up to 3000 times, 10 ms apart, for the flag that marks the data move done, idling
        // the looper so its main-thread steps run. If the flag never appears, the test still
        // proceeds after about 30 seconds.
        for (int i = 0; i < 3000 && !AppPreferences.getInstance().getBoolean("prisario_restore_bookmark", false); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the download path again so it follows this test's storage.
        StorageConfig.getInstance().refresh();
        // FileProvider keeps its roots in a private static map for the life of the process;
        // clearing it through reflection makes the next lookup read this test's paths.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : started) {
            // Controllers are taken down in lifecycle order: pause, stop, then destroy.
            controller.pause().stop().destroy();
        }
        // The preference singletons outlive a test: what a test set (saved tabs too) must not
        // reach the next, which starts as a new install.
        AppPreferences.getInstance().getPreferences().edit().clear().commit();
        // Night mode is turned off through ThemeManager so the next test starts in day mode.
        ThemeManager.getInstance().setNightMode(false);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    protected MainActivity launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        welcome = start(WelcomeActivity.class, intent);
        // The intent WelcomeActivity started is the one it hands on, and it is kept in handedOn
        // for tests to inspect.
        handedOn = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = start(MainActivity.class, handedOn);
        // Runs what MainActivity posted while starting, so it is settled before the caller acts.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The last URL loaded into the current web view, as recorded by its shadow.
     */
    protected String loaded() {
        return shadowOf(BrowserController.getInstance().getCurrentWebView()).getLastLoadedUrl();
    }

    /**
     * The first text view under root that shows text (in any case), or null.
     */
    protected static TextView find(View root, String text) {
        // The whole text must match, case ignored, not a substring; the search is depth-first in
        // child order.
        if (root instanceof TextView && text.equalsIgnoreCase(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
