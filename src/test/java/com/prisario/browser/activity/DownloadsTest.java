/*
 * Drives downloads end to end through the activities. offer() serves a file, launches the browser
 * and hands the URL to the current web view's download listener, as a page would. Each test then
 * follows the resulting DownloadItem through its statuses, its notification and the download list.
 * The shared latch gate is set before the offer, and both tests expect the transfer to sit at
 * exactly half the body until the latch is counted down. notification() reads what the download
 * posted, keyed by the item's task key.
 */
package com.prisario.browser.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.webviewlib.service.DownloadService;
import com.explore.web.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import download.DownloadItem;
import search.BrowserController;
import storage.StorageConfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloads a user starts, follows and handles: from a page, in the notification, in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends DownloadScreenTest {

    private MainActivity main;

    /**
     * Launches the main screen before firing the listener, so there is a current web view; main is
     * kept for later string lookups and clicks. The declared length is the full body, and the
     * returned URL is what waitForStatus later matches.
     */
    private String offer(String path, String disposition) throws Exception {
        String url = serve(path);
        main = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(BrowserController.getInstance().getCurrentWebView()).getDownloadListener()
                .onDownloadStart(url, "agent", disposition, "application/octet-stream", body.length);
        return url;
    }

    private static Notification notification(DownloadItem item) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted with the item's task key as tag and id 0. This can be
        // null before anything is posted, so callers poll it with waitFor rather than reading it
        // once.
        return shadowOf(manager).getNotification(item.taskKey, 0);
    }

    @Test
    public void aFileThePageOffersIsDownloadedWithProgressAndAnOpenAction() throws Exception {
        gate = new CountDownLatch(1);
        String url = offer("/files/report.bin", "attachment; filename=\"report.bin\"");
        DownloadItem item = waitForStatus(url, DownloadItem.STATUS_LOADING);
        // Waiting for exactly half the body makes the progress checks deterministic while the
        // download is still loading.
        waitFor(() -> item.downloadedLength == body.length / 2);
        assertEquals("report.bin", item.fileName);
        waitFor(() -> notification(item).extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        assertEquals(DownloadService.actionUpdateProgress, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        DownloadActivity list = start(DownloadActivity.class, new Intent().putExtra("key_show_download", true));
        // Half and whole of the body are shown in decimal kilobytes with two decimals, e.g. 32768
        // bytes shown as 32.77 kB.
        waitFor(() -> findText(list.findViewById(android.R.id.content), "32.77 kB / 65.54 kB") != null);

        // Releasing the latch lets the rest of the body through; the saved file must then match
        // the body byte for byte.
        gate.countDown();
        waitForStatus(url, DownloadItem.STATUS_FINISH);
        File file = new File(StorageConfig.getInstance().getDownloadPath(), "report.bin");
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        waitFor(() -> main.getString(R.string.downloaded).equals(notification(item).extras.getString(Notification.EXTRA_TEXT)));
        waitFor(() -> findText(main.getWindow().getDecorView(), "report.bin: Downloaded") != null);
        // The Open action on the finished-download message loads the saved file through a file
        // URL.
        findText(main.getWindow().getDecorView(), main.getString(R.string.open)).performClick();
        assertEquals("file://" + file.getPath(), loaded());
    }

    @Test
    public void theNotificationPausesResumesAndOpensTheListOnItsDownload() throws Exception {
        gate = new CountDownLatch(1);
        String url = offer("/big.bin", null);
        DownloadItem item = waitForStatus(url, DownloadItem.STATUS_LOADING);
        waitFor(() -> item.downloadedLength == body.length / 2);
        waitFor(() -> notification(item).actions != null);
        assertEquals(main.getString(R.string.download_pause), notification(item).actions[0].title.toString());
        notification(item).actions[0].actionIntent.send();
        waitForStatus(url, DownloadItem.STATUS_PAUSE);
        // The partial file keeps exactly the bytes received before the pause.
        assertEquals(body.length / 2, new File(item.filePath).length());

        gate.countDown();
        // The latch is released and then cleared before resuming, so the second request runs with
        // no latch.
        gate = null;
        waitFor(() -> main.getString(R.string.download_resume).equals(notification(item).actions[0].title.toString()));
        notification(item).actions[0].actionIntent.send();
        waitForStatus(url, DownloadItem.STATUS_FINISH);
        // The resumed request is the second one served and asks only for the bytes after the half
        // already on disk, e.g. bytes=32768- for a 65536-byte body.
        assertEquals("bytes=" + body.length / 2 + "-", ranges.get(1));
        assertArrayEquals(body, Files.readAllBytes(new File(item.filePath).toPath()));

        // Delivers the notification's tap intent as a new intent, which must start the download
        // list.
        main.onNewIntent(shadowOf(notification(item).contentIntent).getSavedIntent());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), opened.getComponent().getClassName());
        DownloadActivity list = start(DownloadActivity.class, opened);
        waitFor(() -> findText(list.findViewById(R.id.pager), "big.bin") != null);
        // The list opens on the pager's second page rather than its first.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
    }
}
