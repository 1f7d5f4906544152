/*
 * Fills the download engine with four items backed by real files, opens the downloads page of
 * DownloadActivity, and works its toolbar menu, sort popup, rows and dialogs as a user would.
 * Every check reads the titles of the rows the RecyclerView has laid out. It idles the main looper
 * and polls through waitFor, because the list may change after the action returns. The screen and
 * list fields are set once per test in the @Before method, and every helper uses them.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.explore.web.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import activity.fragment.DownloadHost;
import download.DownloadItem;
import download.DownloadEngine;
import storage.StorageConfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloads tab of DownloadActivity, opened from the browser's menu: the list, search, sort,
 * edit mode, rename and open.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest extends DownloadScreenTest {
    private DownloadActivity screen;
    private RecyclerView list;

    /**
     * Writes a zero-filled file of size bytes into the download folder. It then registers a
     * matching item with the engine through restore, so the list shows the item without any
     * network traffic. The item's file path, name and task key all follow name.
     */
    private static DownloadItem add(String name, int size, int status, long date) throws Exception {
        File file = new File(StorageConfig.getInstance().getDownloadPath(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        DownloadItem item = new DownloadItem();
        item.sourceName = "http://127.0.0.1/" + name;
        item.fileName = name;
        item.totalLength = size;
        item.status = status;
        item.date = date;
        item.taskKey = name;
        item.filePath = file.getPath();
        DownloadEngine.getInstance().restore(Collections.singletonList(item));
        return item;
    }

    @Before
    public void openTheList() throws Exception {
        // clearAll runs first so items from earlier tests do not appear. The four items differ in
        // name, size, extension and date, so each sort gives a distinct order, and delta.bin is
        // the only paused one.
        DownloadEngine.getInstance().clearAll();
        add("beta.pdf", 2048, DownloadItem.STATUS_FINISH, 3000);
        add("alpha.txt", 3, DownloadItem.STATUS_FINISH, 1000);
        add("gamma.zip", 10, DownloadItem.STATUS_FINISH, 2000);
        add("delta.bin", 0, DownloadItem.STATUS_PAUSE, 500);
        screen = start(DownloadActivity.class, new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class));
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        // Pager page 1 is the downloads tab, and the list is looked up inside that fragment's
        // view.
        list = page(screen, DownloadHost.class).findViewById(R.id.list_recycler);
        waitFor(() -> names().size() == 4);
    }

    private List<String> names() {
        // The looper is idled first so a pending refresh is drawn. After that, only the rows
        // currently laid out are read, in screen order.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return names;
    }

    private void menu(int id) {
        ((Toolbar) screen.findViewById(R.id.download_tb)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the sort popup, finds the option by its string, and clicks the option's parent row,
     * which holds the click handler.
     */
    private void sortBy(int option) {
        menu(R.id.menu_sort_by);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) findText(popup.getContentView(), screen.getString(option)).getParent()).performClick();
    }

    @Test
    public void theListShowsNameSizeAndStateAndIsSearchedAndSorted() throws Exception {
        // 2048 bytes show as 2.05 kB (2048 / 1000 = 2.048, rounded to two places). The info text
        // joins its parts with two spaces, and only the first part, the size, is checked.
        assertEquals("2.05 kB", ((TextView) row(list, "beta.pdf").findViewById(R.id.item_info)).getText().toString().split("  ")[0]);
        assertNotNull(findText(row(list, "delta.bin"), screen.getString(R.string.download_paused)));

        // In every order the paused delta.bin stays first, and only the finished items move. By
        // name they are ascending; by size descending (2048, 10, 3); by extension pdf, txt, zip;
        // and by date newest first (3000, 2000, 1000).
        sortBy(R.string.name);
        waitFor(() -> names().equals(List.of("delta.bin", "alpha.txt", "beta.pdf", "gamma.zip")));
        sortBy(R.string.size);
        waitFor(() -> names().equals(List.of("delta.bin", "beta.pdf", "gamma.zip", "alpha.txt")));
        sortBy(R.string.type);
        waitFor(() -> names().equals(List.of("delta.bin", "beta.pdf", "alpha.txt", "gamma.zip")));
        sortBy(R.string.download_sort_most_recent);
        waitFor(() -> names().equals(List.of("delta.bin", "beta.pdf", "gamma.zip", "alpha.txt")));

        // The search matches inside the name and ignores case: ET finds only beta.pdf, because no
        // other name contains et.
        menu(R.id.menu_search);
        ((EditText) screen.findViewById(R.id.find_on_page_input)).setText("ET");
        waitFor(() -> names().equals(List.of("beta.pdf")));
    }

    @Test
    public void editModeSelectsAndDeletesWithTheFile() {
        File alpha = new File(StorageConfig.getInstance().getDownloadPath(), "alpha.txt");
        // Edit mode turns row clicks into selection instead of opening the file.
        menu(R.id.edit);
        row(list, "alpha.txt").performClick();
        row(list, "gamma.zip").performClick();
        page(screen, DownloadHost.class).findViewById(R.id.edit_delete).performClick();
        clickInDialog(screen.getString(R.string.confirm));
        // Deleting removes both the file on disk and the engine's record, so two of the four rows
        // remain.
        waitFor(() -> names().size() == 2);
        assertFalse(alpha.exists());
        assertNull(DownloadEngine.getInstance().findByUrl("http://127.0.0.1/gamma.zip"));
    }

    @Test
    public void renameRefusesATakenOrEmptyName() {
        // A long click selects alpha.txt, so the rename action applies to it.
        row(list, "alpha.txt").performLongClick();
        page(screen, DownloadHost.class).findViewById(R.id.edit_rename).performClick();
        // A blank name is refused with the empty-input toast. A typed name keeps the file's
        // extension, so alpha becomes alpha.txt, which already exists, while first becomes
        // first.txt and is renamed on disk.
        dialogInput().setText(" ");
        clickInDialog(screen.getString(R.string.confirm));
        assertEquals(screen.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
        dialogInput().setText("alpha");
        clickInDialog(screen.getString(R.string.confirm));
        assertEquals("A file with this name already exists.", ShadowToast.getTextOfLatestToast());
        dialogInput().setText("first");
        clickInDialog(screen.getString(R.string.confirm));
        waitFor(() -> names().contains("first.txt"));
        assertTrue(new File(StorageConfig.getInstance().getDownloadPath(), "first.txt").exists());
    }

    @Test
    public void aFinishedFileOpensInItsViewer() {
        // A finished file opens through a view intent whose data is a content URI from the app's
        // file provider, not a plain file path.
        row(list, "beta.pdf").performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("content://com.explore.web.browser.fileprovider/external/Download/beta.pdf"), view.getData());
    }
}
