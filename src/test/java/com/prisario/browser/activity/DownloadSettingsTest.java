/*
 * Checks the folder each download lands in as the storage settings change, and the import of
 * downloads held by the system DownloadManager when the app start runs again. The download helper
 * starts a download and waits for it to finish, then returns the item with its file path. Each
 * setting change here is followed by StorageConfig.refresh before the next download starts.
 */
package com.prisario.browser.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.ui.AppPreferences;
import download.DownloadItem;
import download.DownloadEngine;
import files.StorageAccess;
import s2.DownloadTaskManager;
import settings.StoragePreference;
import storage.StorageConfig;
import store.PreferenceStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where downloads go, as the settings choose it, and the downloads of older versions brought into
 * the list when an upgraded browser starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSettingsTest extends DownloadScreenTest {

    private DownloadItem download(String url, String name) {
        DownloadTaskManager.getInstance().startDownload(null, url, name, "application/octet-stream");
        return waitForStatus(url, DownloadItem.STATUS_FINISH);
    }

    /**
     * A device with an SD card: the app has a second files folder, on the card.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class WithCard extends ShadowContextImpl {
        /**
         * The test sets this to the card's folder. Until then, the second entry returned is null.
         */
        static File card;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // Lists the primary app folder first and the card second.
            return new File[]{getExternalFilesDir(type), card};
        }
    }

    @Test
    @Config(shadows = WithCard.class)
    public void aPickedFolderOrTheRemovableStorageTakesTheNextDownload() throws Exception {
        String url = serve("/a.bin");
        // A tree URI for the folder Picked on the primary volume. Once it is accepted, the file
        // lands at Picked/a.bin under external storage with the full body length.
        Uri picked = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Picked");
        assertTrue(StorageConfig.getInstance().setCustomUri(picked));
        File inPicked = new File(Environment.getExternalStorageDirectory(), "Picked/a.bin");
        assertEquals(inPicked.getPath(), download(url, "a.bin").filePath);
        assertEquals(body.length, inPicked.length());

        ShadowEnvironment.setIsExternalStorageLegacy(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Legacy storage plus the write permission is the state in which the storage choice must
        // be available.
        assertTrue(StorageAccess.getInstance().supportsStorageChoice());
        WithCard.card = ShadowEnvironment.addExternalDir("card");
        // This sets the folder name to Saved, turns removable storage on and clears the picked
        // URI, so the next file goes to Saved on the card.
        PreferenceStore.getInstance().putString("prisario_download_dir", "Saved");
        StoragePreference.getInstance().setExternal(true);
        StoragePreference.getInstance().setStorageUri("");
        StorageConfig.getInstance().refresh();
        // Each download uses a new path on the same server, because its handler answers any path.
        String url2 = url.replace("a.bin", "b.bin");
        assertEquals(new File(WithCard.card, "Saved/b.bin").getPath(), download(url2, "b.bin").filePath);

        // With removable storage off, the same Saved folder is used on primary external storage.
        StoragePreference.getInstance().setExternal(false);
        StorageConfig.getInstance().refresh();
        String url3 = url.replace("a.bin", "c.bin");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Saved/c.bin").getPath(), download(url3, "c.bin").filePath);
    }

    @Test
    public void anUpgradedStartListsTheOlderVersionsDownloads() throws Exception {
        // The engine starts empty, so the only item found afterwards is the imported one.
        DownloadEngine.getInstance().clearAll();
        File file = new File(Environment.getExternalStorageDirectory(), "Download/old.mp3");
        DownloadManager system = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/old.mp3"))
                .setTitle("old.mp3").setDestinationUri(Uri.fromFile(file));
        long id = system.enqueue(request);
        // The shadow marks the system request as finished, with 42 bytes.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(request).setTotalSize(42);
        // The oldest version kept its download ids in its preferences.
        AppPreferences.getInstance().getPreferences().edit().putBoolean("prisario_restore_download", false)
                .putInt("DownloadListSize", 1).putLong("DownloadlistValue0", id).commit();
        // The folder is stored as an encoded absolute path. After the start it must read
        // My%20Files: the folder's name alone, still encoded.
        PreferenceStore.getInstance().putString("prisario_download_dir", Uri.encode(Environment.getExternalStorageDirectory() + "/My Files"));
        // Calling the application's onCreate below reruns the start over this saved state. The
        // start must bring the system download into the engine as finished, at its original path.
        AppPreferences.getInstance().putInt("version_code", 340);

        ((App) RuntimeEnvironment.getApplication()).onCreate();
        waitFor(() -> DownloadEngine.getInstance().findByUrl("http://127.0.0.1/old.mp3") != null);
        DownloadItem item = DownloadEngine.getInstance().findByUrl("http://127.0.0.1/old.mp3");
        assertEquals(file.getPath(), item.filePath);
        assertEquals(DownloadItem.STATUS_FINISH, item.status);
        assertEquals("My%20Files", PreferenceStore.getInstance().getString("prisario_download_dir", null));

        // Started with key_show_download set, the screen must show the imported file's name.
        DownloadActivity list = start(DownloadActivity.class, new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("key_show_download", true));
        waitFor(() -> findText(list.findViewById(android.R.id.content), "old.mp3") != null);
    }
}
