/*
 * Checks the rules beneath the home page features directly, mostly without driving the whole
 * screen. These cover the adapter's positions and view types, stored tile order, the refusals of
 * the editor and the crop screen, and the skin dialog's cancel and unusable pick. They also cover
 * shortcut rebuilding and how WidgetHelper keeps a folder path in step with moves and deletes. The
 * tests reuse HomePageTest's await, press and picture helpers, and idle() drains the main looper
 * after clicks so posted work runs.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import app.adapter.HomeAdapter;
import browser.migrate.BookmarkDbManager;
import helper.WidgetHelper;
import home.HomeItem;
import theme.ThemeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the home page's features rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest extends ScreenTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HomeItem tile(String title, int type) {
        HomeItem item = new HomeItem();
        item.setTitle(title);
        item.setUrl("http://example.com/" + title);
        item.setType(type);
        return item;
    }

    @Test
    public void theWeatherCardComesFirstTheAddTileLastAndGamesTilesHaveTheirOwnType() {
        HomeAdapter adapter = new HomeAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(Arrays.asList(tile("a", 0), tile("games", 1000)));
        // Two tiles give four positions: the weather card, the two tiles and the add tile.
        assertEquals(4, adapter.getItemCount());
        // View types by position are 5 for the weather card, 3 for an ordinary tile, 2 for the
        // tile of type 1000 and 4 for the add tile.
        assertEquals(5, adapter.getItemViewType(0));
        assertEquals(3, adapter.getItemViewType(1));
        assertEquals(2, adapter.getItemViewType(2));
        assertEquals(4, adapter.getItemViewType(3));
    }

    @Test
    public void aNewTileGoesLastAndAStoredOrderIsTheHomePagesOrder() {
        BookmarkDbManager db = BookmarkDbManager.getInstance();
        HomeItem added = tile("last", 0);
        assertTrue(db.addHomeItem(added));
        List<HomeItem> items = db.getHomeItems();
        // addHomeItem reports success and gives the item the id it is later found by.
        assertEquals(added.getId(), items.get(items.size() - 1).getId());

        items.get(0).setPosition(1000);
        items.get(items.size() - 1).setPosition(-1);
        // Tiles are ordered by stored position, lowest first. The last tile, at -1, moves to the
        // front, and the first, at 1000, moves to the end, while the tiles between keep their
        // positions.
        db.updateHomeItemsOrder(items);
        List<HomeItem> reordered = db.getHomeItems();
        assertEquals(added.getId(), reordered.get(0).getId());
        assertEquals(items.get(0).getId(), reordered.get(reordered.size() - 1).getId());
    }

    @Test
    public void theTileEditorRefusesAnEmptyTitle() throws Exception {
        // An empty intent is enough to open the editor.
        HomeItemEditActivity editor = start(HomeItemEditActivity.class, new Intent());
        RecyclerView rows = editor.findViewById(R.id.recycler_view);
        HomePageTest.await(() -> rows.getChildCount() > 0);
        String before = BookmarkDbManager.getInstance().getHomeItems().get(0).getTitle();
        rows.getChildAt(0).findViewById(R.id.item_edit).performClick();
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_title)).setText("");
        HomePageTest.press(editor, R.string.confirm);
        assertEquals(editor.getString(R.string.title_invalid), ShadowToast.getTextOfLatestToast());
        // The dialog stays open, the stored title is unchanged and the editor's result remains
        // cancelled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, BookmarkDbManager.getInstance().getHomeItems().get(0).getTitle());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void theCropScreenWritesNothingWhenCancelledAndClosesOnAnUnreadableImage() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancelled.png");
        Uri image = HomePageTest.picture("crop.png");
        CropImageActivity crop = start(CropImageActivity.class, new Intent().setData(image).putExtra("output", Uri.fromFile(output)));
        idle();
        crop.findViewById(R.id.crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // Cancelling writes nothing at the output URI.
        assertFalse(output.exists());

        // The output file was never written, so using it as the input gives an image that cannot
        // be read. The screen closes at once with a toast.
        CropImageActivity unreadable = start(CropImageActivity.class, new Intent().setData(Uri.fromFile(output)).putExtra("output", Uri.fromFile(output)));
        assertTrue(unreadable.isFinishing());
        assertEquals(unreadable.getString(R.string.skin_result_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelInTheSkinDialogPutsBackTheDefaultWallpaperAndAnImageWithoutAPathEndsOnlyThePick() {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        ThemeManager.getInstance().skinPending = true;
        main.showSkinDialog(main);
        idle();
        RecyclerView skins = ShadowDialog.getLatestDialog().findViewById(R.id.skin_recycle_view);
        // Selects a preset and then cancels, so the wallpaper must fall back to the configured
        // default, not the selected preset.
        skins.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        idle();
        assertEquals(ThemeManager.getInstance().getConfig().wallpaperPath, ThemeManager.getInstance().getWallpaperPath());

        ShadowDialog.getLatestDialog().findViewById(R.id.pick_image).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // A content URI that yields no file path ends the pick with a toast; no crop is started
        // and the main screen stays open.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(main.getString(R.string.skin_result_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void launcherShortcutsAreRebuiltOnAConfigurationChange() {
        App app = (App) RuntimeEnvironment.getApplication();
        ShortcutManagerCompat.removeAllDynamicShortcuts(app);
        // A configuration change, here a copy of the current one, rebuilds all four dynamic
        // shortcuts after they were removed.
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        assertEquals(4, ShortcutManagerCompat.getDynamicShortcuts(app).size());
    }

    private static BookmarkItem folder(int id, int parent) {
        BookmarkItem folder = new BookmarkItem();
        folder.setId(id);
        folder.setParentId(parent);
        folder.setType(1);
        return folder;
    }

    @Test
    public void theWidgetsFolderPathFollowsMovesAndDeletes() {
        Stack<BookmarkItem> path = new Stack<>();
        path.addAll(Arrays.asList(folder(1, -1), folder(2, 1), folder(3, 2)));
        // An unchanged folder list reports no change.
        assertFalse(WidgetHelper.syncStackAfterMove(path, Arrays.asList(folder(1, -1), folder(2, 1), folder(3, 2))));
        // Folder 2 moved under folder 4.
        assertTrue(WidgetHelper.syncStackAfterMove(path, Arrays.asList(folder(1, -1), folder(4, -1), folder(2, 4), folder(3, 2))));
        // The path is rebuilt from folder 4 down to folder 3, following folder 3's new chain of
        // parents.
        assertEquals(Arrays.asList(4, 2, 3), Arrays.asList(path.get(0).getId(), path.get(1).getId(), path.get(2).getId()));

        // Deleting a folder that is not on the path changes nothing.
        assertFalse(WidgetHelper.syncStackAfterDelete(path, folder(9, -1)));
        // Deleting folder 2 cuts the path back to what lies above it, leaving only folder 4.
        assertTrue(WidgetHelper.syncStackAfterDelete(path, folder(2, 4)));
        assertEquals(1, path.size());
    }
}
