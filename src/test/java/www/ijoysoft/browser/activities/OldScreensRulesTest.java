/*
 * Robolectric tests for rules the old browser screens rely on. A screen's layout root type changes
 * when night mode is set on the ThemeManager singleton before the screen starts. The Flash switch
 * refuses to turn on. A kept zoom percentage maps to a text-size choice index. A history delete
 * removes only checked rows of the group handed to HistoryActivity. Screens are built with start()
 * from ScreenTest and the intent and confirm helpers of OldScreensTest. Tests that change the
 * singletons set them back, so later tests see day mode and zoom 100.
 */
package www.ijoysoft.browser.activities;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.webviewlib.entity.UserHistoryItem;
import com.explore.web.browser.R;
import com.prisario.browser.activity.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import data.HistoryManager;
import store.PreferenceStore;
import theme.ThemeManager;
import www.ijoysoft.browser.utilities.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.ijoysoft.browser.activities.OldScreensTest.confirm;
import static www.ijoysoft.browser.activities.OldScreensTest.intent;

/**
 * The rules the old screens rest on: day and night layouts, the Flash check, text sizes between
 * the choices, and which history rows a delete takes.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensRulesTest extends ScreenTest {

    /**
     * Returns the class of the first child of the content frame, which is the root view of the
     * layout the activity inflated. The day and night layouts are told apart by that root type.
     */
    private static Class<?> root(android.app.Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass();
    }

    @Test
    public void screensTakeTheirNightLayoutsInNightMode() {
        // Checks day mode first, so the night results below differ only by the flag set next.
        assertEquals(LinearLayout.class, root(start(BaseSettingsActivity.class, intent(BaseSettingsActivity.class))));
        // Set before start() because the layout is chosen when the activity is created; flipping
        // it afterwards would not change a running screen.
        ThemeManager.getInstance().setNightMode(true);
        try {
            BaseSettingsActivity settings = start(BaseSettingsActivity.class, intent(BaseSettingsActivity.class));
            assertEquals(FrameLayout.class, root(settings));
            // The night layout must still have java_cb as a CheckBox, so settings code that looks
            // it up by id keeps working in both modes.
            assertTrue(settings.findViewById(R.id.java_cb) instanceof CheckBox);
            assertEquals(FrameLayout.class, root(start(PrivacyActivity.class, intent(PrivacyActivity.class))));
            assertEquals(FrameLayout.class, root(start(CommonHistoryActivity.class, intent(CommonHistoryActivity.class))));
        } finally {
            // Reset in finally so a failed assertion cannot leave the rest of the run in night
            // mode.
            ThemeManager.getInstance().setNightMode(false);
        }
    }

    @Test
    public void flashStaysOffWithoutThePlayerAndSaysWhy() {
        // Starts from off, so the click below is an attempt to turn Flash on.
        PreferenceStore.getInstance().putBoolean("prisario_web_flash", false);
        BaseSettingsActivity settings = start(BaseSettingsActivity.class, intent(BaseSettingsActivity.class));
        CheckBox flash = settings.findViewById(R.id.enable_flash_cb);
        flash.performClick();
        assertFalse(flash.isChecked());
        // The click neither checks the box nor writes the setting; Utils.getFlash still reads 0.
        assertEquals(0, Utils.getFlash());
        assertEquals("Adobe Flash Player is not installed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aTextSizeBetweenTheChoicesCountsAsTheSmallerOne() {
        // Paired by index with sizes: 150 gives 1 and 100 gives 2. 120 lies between them and gives
        // 2, the smaller choice. 250 is above every choice and gives 0. 10 is below every choice
        // and gives 4, the last index.
        int[] zooms = {250, 150, 120, 100, 80, 60, 10};
        int[] sizes = {0, 1, 2, 2, 3, 4, 4};
        for (int i = 0; i < zooms.length; i++) {
            PreferenceStore.getInstance().putInt("prisario_text_size_change", zooms[i]);
            assertEquals(sizes[i], Utils.getTextSize());
        }
        // Back to 100, which OldScreensTest expects to show as "Normal".
        PreferenceStore.getInstance().putInt("prisario_text_size_change", 100);
    }

    @Test
    public void aDeleteTakesTheCheckedRowsOfTheGroupShownAndNothingWhenNoneIsChecked() {
        // Empties the store so only the two visits recorded below exist.
        HistoryManager.getInstance().clearHistory();
        HistoryManager.getInstance().recordVisit("http://today.example/", "Today");
        UserHistoryItem old = UserHistoryItem.create("Old", "http://old.example/");
        // 30L makes the product a long. 30 × 24 × 3600 × 1000 = 2,592,000,000 ms would overflow an
        // int.
        old.setTime(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
        HistoryManager.getInstance().updateHistory(old);
        // Groups the history by age; group 3 must hold the month-old visit, with the URL in column
        // 0 of its row.
        List<List<String[]>> groups = MainActivity.generateTimeHistoryDate(RuntimeEnvironment.getApplication());
        assertEquals("http://old.example/", groups.get(3).get(0)[0]);
        // The group and type are static and are read when the activity is created, so both are set
        // before start().
        HistoryActivity.setList(groups.get(3));
        HistoryActivity.setType(4);
        HistoryActivity history = start(HistoryActivity.class, intent(HistoryActivity.class));

        // Delete with nothing checked does nothing; no confirmation dialog is shown.
        history.findViewById(R.id.delete).performClick();
        assertNull(ShadowAlertDialog.getLatestDialog());
        CheckBox all = history.findViewById(R.id.all);
        // Two clicks check all, then uncheck all, so every row ends unchecked.
        all.performClick();
        all.performClick();
        assertFalse(all.isChecked());
        ListView list = history.findViewById(R.id.ListView);
        // Lays out the rows so getChildAt(0) returns a real row view.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        // Checking the group's only row turns the all box on, because every shown row is now
        // checked.
        assertTrue(all.isChecked());
        history.findViewById(R.id.delete).performClick();
        confirm();
        List<UserHistoryItem> left = HistoryManager.getInstance().getHistoryItems();
        // Only the old row is gone; today's visit, which sits in another group, stays in the
        // store.
        assertEquals(1, left.size());
        assertEquals("http://today.example/", left.get(0).getUrl());
    }
}
