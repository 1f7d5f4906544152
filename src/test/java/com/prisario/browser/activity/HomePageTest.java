/*
 * Exercises the home page as a user would: each test launches the main screen and reaches a
 * feature through taps on tiles, menus and dialogs. It then checks both the screen and the stored
 * state in BookmarkDbManager, ThemeManager, BrowserController or the shortcut managers. Work
 * posted to the main looper only runs when idle() drains it, so nearly every click is followed by
 * idle(), and await() adds real waiting for work done off the main thread. find() walks view trees
 * to reach views without ids, and pickAndCrop() replays the gallery-then-crop handshake shared by
 * tile icons and wallpapers. HomeRulesTest reuses await, press and picture.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import browser.migrate.BookmarkDbManager;
import home.HomeItem;
import privacy.NoTraceManager;
import search.BrowserController;
import theme.ThemeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's features: tiles and their menu, the tile editor, tile icons, wallpapers and the
 * launcher shortcuts, each begun as a user begins it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends ScreenTest {
    private MainActivity home() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the condition up to 3000 times with 10 ms sleeps, about 30 seconds, draining the main
     * looper after each sleep so posted results can land. The final check outside the loop fails
     * the test if the condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Searches depth-first, parent before children, and returns the first view of the type that
     * passes the test, or null when none does. A root that is not a group has no children to
     * visit.
     */
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static TextView text(View root, String text) {
        // Matches the whole text exactly, so partial or differently formatted strings are not
        // found.
        return find(root, TextView.class, view -> text.equals(view.getText().toString()));
    }

    private static View dialog() {
        // Uses the most recently shown dialog and fails with a null pointer if none has been
        // shown.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Clicks the view in the latest dialog whose text is the given string resource, then drains
     * the looper so the click's effects are visible.
     */
    static void press(Activity activity, int text) {
        text(dialog(), activity.getString(text)).performClick();
        idle();
    }

    private static RecyclerView tiles(MainActivity main) {
        // Any RecyclerView qualifies, so this returns the first one under the home container in
        // tree order.
        return find(main.findViewById(R.id.main_home_parent), RecyclerView.class, view -> true);
    }

    private static View tile(RecyclerView tiles, int position) {
        // Only laid-out positions have a view holder; an unbound position gives null and the
        // caller fails.
        return tiles.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Long-presses the first page tile and picks a row of its menu.
     */
    private static void tileMenu(MainActivity main, int row) {
        // Position 0 is the weather card, so position 1 is the first page tile.
        tile(tiles(main), 1).performLongClick();
        // The long press shows the tile menu as a popup window; the children of its content view
        // are the rows, picked here by index.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(row).performClick();
        idle();
    }

    static Uri picture(String name) throws Exception {
        // Writes a 300 by 200 PNG into the cache directory so the pick result points at a real,
        // decodable file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Answers the gallery request with a picture, then crops it as the user does; returns the
     * crop request, already answered.
     */
    private Intent pickAndCrop(MainActivity main, Class<? extends CropImageActivity> cropScreen) throws Exception {
        // The order is fixed: the pick must be the next started activity, and the crop screen is
        // only started once the pick result comes back.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("picked.png")));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(cropScreen.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = start(cropScreen, crop);
        idle();
        cropper.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Confirms the crop wrote a non-empty file at the output URI carried by the crop request.
        assertTrue(new File(((Uri) crop.getParcelableExtra("output")).getPath()).length() > 0);
        // The answer carries no data; the caller reads the output path from the returned crop
        // request instead.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        idle();
        return crop;
    }

    private static HomeItem tileNamed(String title) {
        // Returns the first stored tile with that title, or null when none matches.
        for (HomeItem item : BookmarkDbManager.getInstance().getHomeItems()) {
            if (title.equals(item.getTitle())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void theAddTileAddsValidTilesAndATileOpensItsPage() {
        MainActivity main = home();
        RecyclerView tiles = tiles(main);
        // The last adapter position is the add tile.
        int last = tiles.getAdapter().getItemCount() - 1;
        tile(tiles, last).performClick();
        idle();
        // Confirming the empty form shows the title error first; the address is only checked once
        // a title is set.
        press(main, R.string.confirm);
        assertEquals(main.getString(R.string.title_invalid), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.edit_title)).setText("Example");
        press(main, R.string.confirm);
        assertEquals(main.getString(R.string.address_invalid), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.edit_address)).setText("http://example.com/added");
        press(main, R.string.confirm);
        assertEquals(main.getString(R.string.add_home_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The count grows by one: the new tile takes the add tile's old position and the add tile
        // moves one further. E.g. with 6 positions, last is 5, the new tile sits at 5 and the
        // count becomes 7.
        assertEquals(last + 2, tiles.getAdapter().getItemCount());
        idle();
        assertEquals("Example", ((TextView) tile(tiles, last).findViewById(R.id.item_title)).getText().toString());

        tile(tiles, last).performClick();
        idle();
        assertEquals("http://example.com/added", loaded());
        // Opening a tile's page leaves the home page.
        assertFalse(main.isHome());
    }

    @Test
    public void theTileMenuOpensRemovesEditsAndChangesIcons() {
        MainActivity main = home();
        // Stored item 0 is the tile at adapter position 1, the one tileMenu long-presses.
        String url = BookmarkDbManager.getInstance().getHomeItems().get(0).getUrl();
        tileMenu(main, 3);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HomeItemEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor is started for a result with request code 205.
        assertEquals(205, edit.requestCode);
        tileMenu(main, 4);
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());

        int tabs = BrowserController.getInstance().getTabCount();
        // Row 0 opens the tile in a new tab, outside no-trace mode.
        tileMenu(main, 0);
        assertEquals(tabs + 1, BrowserController.getInstance().getTabCount());
        assertTrue(loaded().startsWith(url));
        assertFalse(NoTraceManager.getInstance().isNoTrace());
        // Back returns to the home page so the next long press finds the tiles.
        main.onBackPressed();
        idle();
        tileMenu(main, 1);
        // Row 1 opens the tile with no-trace mode on. Afterwards the mode is turned off and the
        // home page shown, so the later steps start from normal mode.
        assertTrue(NoTraceManager.getInstance().isNoTrace());
        NoTraceManager.getInstance().setNoTrace(false);
        BrowserController.getInstance().showHome();
        idle();

        int count = BookmarkDbManager.getInstance().getHomeItems().size();
        tileMenu(main, 2);
        // The adapter shows the stored tiles plus the weather card and the add tile. A count of
        // count + 1 therefore means one tile fewer, so row 2 removes the tile.
        assertEquals(count + 1, tiles(main).getAdapter().getItemCount());
    }

    @Test
    public void theTileEditorReordersEditsAndDeletesTiles() throws Exception {
        MainActivity main = home();
        tileMenu(main, 3);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        HomeItemEditActivity editor = start(HomeItemEditActivity.class, request.intent);
        RecyclerView rows = editor.findViewById(R.id.recycler_view);
        // Rows are bound asynchronously, and at least two are needed for the swap.
        await(() -> rows.getChildCount() > 1);
        List<HomeItem> before = BookmarkDbManager.getInstance().getHomeItems();

        // Drag the first row's handle down past the second row.
        View handle = rows.getChildAt(0).findViewById(R.id.item_drag);
        int[] at = new int[2];
        int[] list = new int[2];
        handle.getLocationInWindow(at);
        rows.getLocationInWindow(list);
        // Coordinates are relative to the list, 5 pixels inside the handle's top-left corner.
        float x = at[0] - list[0] + 5;
        float y = at[1] - list[1] + 5;
        long time = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        int step = rows.getChildAt(0).getHeight();
        // Six moves of a quarter row each, 20 ms apart, carry the touch 1.5 rows down. Draining
        // the looper between moves lets the drag handling react to each step.
        for (int i = 1; i <= 6; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y + i * step / 4f, 0));
            idle();
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y + 1.5f * step, 0));
        idle();
        List<HomeItem> after = BookmarkDbManager.getInstance().getHomeItems();
        // The first two stored tiles have swapped.
        assertEquals(before.get(0).getTitle(), after.get(1).getTitle());
        assertEquals(before.get(1).getTitle(), after.get(0).getTitle());

        // After the swap, row 0 holds the tile that was stored second; it is renamed Edited.
        rows.getChildAt(0).findViewById(R.id.item_edit).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.edit_title)).setText("Edited");
        ((EditText) dialog().findViewById(R.id.edit_address)).setText("http://example.com/edited");
        press(editor, R.string.confirm);
        assertEquals("http://example.com/edited", tileNamed("Edited").getUrl());

        // Row 1 now holds the tile that was first, and the delete prompt must name its title.
        rows.getChildAt(1).findViewById(R.id.item_delete).performClick();
        idle();
        String doomed = before.get(0).getTitle();
        assertNotNull(text(dialog(), editor.getString(R.string.delete_home_item, doomed)));
        press(editor, R.string.confirm);
        // Deletion finishes off the main thread, so the test waits until no stored tile has that
        // id.
        await(() -> BookmarkDbManager.getInstance().getHomeItems().stream().noneMatch(tile -> tile.getId() == before.get(0).getId()));

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        RecyclerView tiles = tiles(main);
        // Feeding the editor's result back refreshes the home page, and the renamed tile shows
        // first, at position 1. Because after was read before the delete, the count is
        // after.size() - 1 tiles plus the two fixed positions, i.e. after.size() + 1.
        assertEquals("Edited", ((TextView) tile(tiles, 1).findViewById(R.id.item_title)).getText().toString());
        assertEquals(after.size() + 1, tiles.getAdapter().getItemCount());
    }

    /**
     * A tile kept with an empty title (as an older version could leave one) whose icon fails to
     * load shows no letter, on the home page and in the tile editor.
     */
    @Test
    public void aTileWithNoTitleAndNoIconShows() throws Exception {
        HomeItem untitled = new HomeItem();
        untitled.setTitle("");
        untitled.setUrl("untitled");
        // The new tile is added last, so it sits just before the add tile, at count - 2.
        BookmarkDbManager.getInstance().addHomeItem(untitled);
        MainActivity main = home();
        RecyclerView tiles = tiles(main);
        View tile = tile(tiles, tiles.getAdapter().getItemCount() - 2);
        assertEquals("", ((TextView) tile.findViewById(R.id.item_title_simplify)).getText().toString());
        tileMenu(main, 3);
        HomeItemEditActivity editor = start(HomeItemEditActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        RecyclerView rows = editor.findViewById(R.id.recycler_view);
        // Waits until every row is bound, which only passes if binding the untitled row does not
        // fail.
        await(() -> rows.getChildCount() == rows.getAdapter().getItemCount());
        // Removes the untitled tile at the end so the stored tiles are left as before; this step
        // is skipped if an assertion above fails.
        BookmarkDbManager.getInstance().deleteHomeItem(untitled);
    }

    @Test
    public void aTileIconIsAPickedImageCropped() throws Exception {
        MainActivity main = home();
        HomeItem first = BookmarkDbManager.getInstance().getHomeItems().get(0);
        tileMenu(main, 4);
        // Row 4 starts the gallery pick for the first tile's icon.
        Intent crop = pickAndCrop(main, HomeIconCropActivity.class);
        String icon = tileNamed(first.getTitle()).getIcon();
        // The stored icon becomes the crop's output path.
        assertEquals(((Uri) crop.getParcelableExtra("output")).getPath(), icon);
    }

    @Test
    public void aPresetWallpaperStaysAfterARestart() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.navigator_menu).performClick();
        idle();
        main.findViewById(R.id.menu_wallpaper).performClick();
        idle();
        RecyclerView skins = dialog().findViewById(R.id.skin_recycle_view);
        // The preset at adapter position 2 is expected to be stored as skin_2.png in the wallpaper
        // folder.
        skins.findViewHolderForAdapterPosition(2).itemView.performClick();
        dialog().findViewById(R.id.done).performClick();
        idle();
        String preset = ThemeManager.getInstance().getConfig().wallpaperFolder + "skin_2.png";
        // Reloading the theme state stands in for a restart: the choice must come back from
        // storage, and a fresh launch must show it.
        ThemeManager.getInstance().refresh();
        assertEquals(preset, ThemeManager.getInstance().getWallpaperPath());
        assertShowsWallpaper(home());
    }

    @Test
    public void aGalleryWallpaperIsCroppedAndStaysAfterARestart() throws Exception {
        MainActivity main = home();
        ThemeManager.getInstance().skinPending = true;
        main.showSkinDialog(main);
        dialog().findViewById(R.id.pick_image).performClick();
        idle();
        Intent crop = pickAndCrop(main, CropImageActivity.class);
        String path = ((Uri) crop.getParcelableExtra("output")).getPath();
        // A gallery wallpaper is cropped into the skin directory rather than used where it lies.
        assertTrue(path.startsWith(ThemeActivity.SKIN_DIR));
        ThemeManager.getInstance().refresh();
        assertEquals(path, ThemeManager.getInstance().getWallpaperPath());
        // Finishing the crop must not close the main screen.
        assertFalse(main.isFinishing());
        assertShowsWallpaper(home());
    }

    /**
     * The home page shows the chosen wallpaper, not the bundled fallback.
     */
    private static void assertShowsWallpaper(MainActivity main) throws InterruptedException {
        ImageView wallpaper = main.findViewById(R.id.wallpaper);
        // The image is set asynchronously, so the test waits for it before reading it.
        await(() -> wallpaper.getDrawable() != null);
        Drawable shown = wallpaper.getDrawable();
        // Compares the resource the drawable was created from, which tells the bundled fallback
        // apart from a loaded file.
        assertNotEquals(R.drawable.prisario_wallpaper, shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void launcherShortcutsOpenTheBrowserDoingTheirJob() {
        // Four dynamic shortcuts are expected to be registered already.
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(RuntimeEnvironment.getApplication());
        assertEquals(4, shortcuts.size());
        for (ShortcutInfoCompat shortcut : shortcuts) {
            // Copies the intent so launching does not alter the shortcut's own intent.
            Intent intent = new Intent(shortcut.getIntent());
            assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
            // Each shortcut targets the welcome screen, yet launching it must end on MainActivity.
            // That screen then starts the shortcut's own screen or opens a tab.
            MainActivity main = launch(intent);
            Intent next = shadowOf(main).getNextStartedActivity();
            switch (shortcut.getId()) {
                case "shortcut_search":
                    assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
                    break;
                case "shortcut_bookmark":
                    assertEquals(BookmarkHistoryActivity.class.getName(), next.getComponent().getClassName());
                    break;
                default:
                    // The remaining shortcuts open a new tab, in no-trace mode only for the
                    // secret-tab one.
                    assertEquals(shortcut.getId().equals("shortcut_new_secret_tab"), NoTraceManager.getInstance().isNoTrace());
                    assertTrue(BrowserController.getInstance().getTabCount() > 1);
            }
        }
        // No-trace mode lives in a shared singleton, so it is turned off after the loop.
        NoTraceManager.getInstance().setNoTrace(false);
    }

    @Test
    public void addToHomeScreenPinsTheCurrentPage() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.main_title_url).requestFocus();
        ((TextView) main.findViewById(R.id.main_title_url)).setText("example.com/pinned");
        main.findViewById(R.id.main_icon_go).performClick();
        // Reports the page as loaded, so the menu treats it as the current page.
        shadowOf(BrowserController.getInstance().getCurrentWebView()).performSuccessfulPageLoadClientCallbacks();
        idle();
        main.findViewById(R.id.navigator_menu).performClick();
        idle();
        main.findViewById(R.id.menu_add_to_home).performClick();
        // The add dialog appears after a delay, so the test waits for both the dialog and its name
        // field.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.home_screen_name) != null);
        ((EditText) dialog().findViewById(R.id.home_screen_name)).setText("Pinned page");
        press(main, R.string.confirm);
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // Labels are cut to ten characters.
        assertEquals("Pinned pag", pinned.get(0).getShortLabel().toString());

        MainActivity again = start(MainActivity.class, pinned.get(0).getIntent());
        idle();
        assertEquals("http://example.com/pinned", loaded());
    }
}
