/*
 * Starts real downloads from the local server and follows each item through the engine's statuses
 * by polling. The start helper returns the item the engine registered for the address right after
 * the download is started.
 */
package com.prisario.browser.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import download.DownloadItem;
import download.DownloadEngine;
import s2.DownloadTaskManager;
import save.DownloadRenamer;
import storage.DownloadTask;

import static org.junit.Assert.*;

/**
 * The download engine's rules: the states a task goes through, where a resumed download goes on
 * from, and the names of files that clash.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest extends DownloadScreenTest {

    private DownloadItem start(String url, String name) {
        DownloadTaskManager.getInstance().startDownload(null, url, name, null);
        return DownloadEngine.getInstance().findByUrl(url);
    }

    @Test
    public void aClashingNameIsNumberedAndAMissingFileFails() throws Exception {
        String url = serve("/same.txt");
        start(url, "same.txt");
        waitForStatus(url, DownloadItem.STATUS_FINISH);
        // The query makes each address new while the server still sends the same file. The second
        // and third downloads under one name become same (1).txt and same (2).txt.
        assertEquals("same (1).txt", start(url + "?again", "same.txt").fileName);
        assertEquals("same (2).txt", start(url + "?third", "same.txt").fileName);
        waitForStatus(url + "?third", DownloadItem.STATUS_FINISH);

        // The server answers any path containing missing with 404, which ends in the error status.
        DownloadItem missing = start(url.replace("same", "missing"), "missing");
        waitForStatus(missing.sourceName, DownloadItem.STATUS_ERROR);
    }

    @Test
    public void aPausedDownloadGoesOnFromItsBytesOrStartsOverWhenTheServerSendsAll() throws Exception {
        gate = new CountDownLatch(1);
        String url = serve("/resume.bin");
        DownloadItem item = start(url, "resume.bin");
        // With the gate set, the server stops after 32768 of the 65536 bytes. While the task is
        // running, renameFile refuses with FAILED.
        waitFor(() -> item.downloadedLength == body.length / 2);
        DownloadTask task = DownloadEngine.getInstance().getTask(item.taskKey);
        assertEquals(DownloadRenamer.FAILED, DownloadRenamer.renameFile(item, "other.bin"));
        task.pause();
        waitForStatus(url, DownloadItem.STATUS_PAUSE);

        // Opening the gate ends the first request, and nulling it lets later requests send
        // everything at once. With honourRange off, the resumed request still asks for
        // bytes=32768-, but it receives a 200 with the whole file. The file must still equal the
        // body, so the client started over rather than appending.
        gate.countDown();
        gate = null;
        honourRange = false;
        task.resume();
        waitForStatus(url, DownloadItem.STATUS_FINISH);
        assertEquals("bytes=" + body.length / 2 + "-", ranges.get(1));
        assertArrayEquals(body, Files.readAllBytes(new File(item.filePath).toPath()));
        // Resuming a task that has already finished leaves it finished.
        task.resume();
        assertEquals(DownloadItem.STATUS_FINISH, item.status);
    }
}
