package com.prisario.browser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;

import com.explore.web.browser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import activity.fragment.OfflinePageHost;
import app.dialog.ToolsDialog;
import app.ui.BrowserUtils;
import download.DownloadItem;
import download.DownloadManager2;
import util.FileUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving the current page from the tools dialog, and the saved pages (.mht web archives in the
 * web folder) in the offline tab and in OfflineWebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePagesTest extends DownloadScreenTest {
    private final File folder = new File(BrowserUtils.webFolderPath);

    @Before
    public void savePages() throws Exception {
        FileUtils.deleteFile(folder);
        folder.mkdirs();
        for (String name : new String[]{"news.mht", "recipe.mht"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(name.getBytes());
            }
        }
    }

    @Test
    public void theToolsDialogSavesTheCurrentPageUnderTheNameTyped() {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AutoCompleteTextView bar = main.findViewById(R.id.main_title_url);
        bar.setText("example.com");
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        DownloadItem saved = new DownloadItem();
        saved.sourceName = "http://example.com/";
        saved.taskKey = "saved";
        saved.status = DownloadItem.STATUS_FINISH;
        DownloadManager2.getInstance().restore(java.util.Collections.singletonList(saved));

        new ToolsDialog(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_as_pdf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialogInput().setText("Example");
        clickInDialog(main.getString(R.string.save));
        // The page was saved before: the browser asks before replacing it.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.file_same_name_exist)));
    }

    private void renameDeleteAndOpen(FragmentActivity screen) {
        View page = page(screen, OfflinePageHost.class);
        waitFor(() -> findText(page.findViewById(R.id.list_recycler), "recipe") != null);
        row(page.findViewById(R.id.list_recycler), "news").performLongClick();
        page.findViewById(R.id.edit_rename).performClick();
        dialogInput().setText("today");
        clickInDialog(screen.getString(R.string.confirm));
        assertTrue(new File(folder, "today.mht").exists());

        waitFor(() -> findText(page.findViewById(R.id.list_recycler), "today") != null);
        row(page.findViewById(R.id.list_recycler), "recipe").performLongClick();
        page.findViewById(R.id.edit_delete).performClick();
        clickInDialog(screen.getString(R.string.confirm));
        waitFor(() -> findText(page.findViewById(R.id.list_recycler), "recipe") == null);
        assertFalse(new File(folder, "recipe.mht").exists());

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
