/*
 * Checks the offline pages list, opened both as a tab of DownloadActivity and as
 * OfflineWebActivity, through one shared routine that renames, deletes and opens saved pages.
 * Before each test the web folder is emptied and refilled with news.mht and recipe.mht, so every
 * run starts from the same two files. The routine waits for the list to load, works through
 * long-click edit actions and their confirm dialogs, and checks the files on disk after each.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.explore.web.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import activity.fragment.OfflinePageHost;
import app.ui.BrowserUtils;
import util.FileUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The saved pages (.mht web archives in the web folder) in the offline tab and in
 * OfflineWebActivity. The tools dialog's save (a PDF) is MainScreenTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePagesTest extends DownloadScreenTest {
    /**
     * Resolved from BrowserUtils.webFolderPath when each test instance is made.
     */
    private final File folder = new File(BrowserUtils.webFolderPath);

    @Before
    public void savePages() throws Exception {
        FileUtils.deleteFile(folder);
        folder.mkdirs();
        for (String name : new String[]{"news.mht", "recipe.mht"}) {
            // Each file holds its own name as bytes, so neither is empty.
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(name.getBytes());
            }
        }
    }

    private void renameDeleteAndOpen(FragmentActivity screen) {
        View page = page(screen, OfflinePageHost.class);
        // The list fills after the screen starts, so rows are searched only once recipe appears.
        waitFor(() -> findText(page.findViewById(R.id.list_recycler), "recipe") != null);
        // A long click enters edit mode, where rename and delete act on the pressed row.
        row(page.findViewById(R.id.list_recycler), "news").performLongClick();
        page.findViewById(R.id.edit_rename).performClick();
        dialogInput().setText("today");
        clickInDialog(screen.getString(R.string.confirm));
        assertTrue(new File(folder, "today.mht").exists());

        // The rename must show in the list before the next edit starts.
        waitFor(() -> findText(page.findViewById(R.id.list_recycler), "today") != null);
        row(page.findViewById(R.id.list_recycler), "recipe").performLongClick();
        page.findViewById(R.id.edit_delete).performClick();
        clickInDialog(screen.getString(R.string.confirm));
        waitFor(() -> findText(page.findViewById(R.id.list_recycler), "recipe") == null);
        assertFalse(new File(folder, "recipe.mht").exists());

        // A plain click opens the page in MainActivity with the file's URI as data, and the list
        // screen finishes.
        row(page.findViewById(R.id.list_recycler), "today").performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(folder, "today.mht")), open.getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOfflineTabListsRenamesDeletesAndOpensSavedPages() {
        renameDeleteAndOpen(start(DownloadActivity.class, new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)));
    }

    @Test
    public void offlineWebActivityStartedDirectlyDoesTheSame() {
        renameDeleteAndOpen(start(OfflineWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfflineWebActivity.class)));
    }
}
