/*
 * A Runnable that streams one URL into item.filePath, updates the DownloadItem fields and reports
 * to a Listener. resume marks the task running and waiting, then hands it to the executor. run
 * calls download, and whatever happens it then clears running and call, stamps item.date and
 * reports the final status. pause sets a volatile flag and cancels any request in progress; the
 * read loop checks the flag before each chunk. The lock on this guards running and call so pause
 * and resume can be called from other threads, where their onStatusChanged calls also run.
 */
package storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

import download.DownloadExtra;
import download.DownloadItem;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one DownloadItem over HTTP into item.filePath. A paused task keeps the partial file
 * and resumes with a Range request where the server allows it.
 */
public class DownloadTask implements Runnable {

    public interface Listener {
        // The task began receiving data.
        void onStart(DownloadTask task);

        // More bytes arrived.
        void onProgress(DownloadTask task);

        // Waiting, paused, finished or failed.
        void onStatusChanged(DownloadTask task);
    }

    public final DownloadItem item;
    private final OkHttpClient client;
    private final Executor executor;
    private final Listener listener;
    /**
     * volatile, so the read loop on the worker thread sees a pause from another thread without
     * taking the lock.
     */
    private volatile boolean paused;
    /**
     * Set only while a request is in progress; pause cancels it through this field.
     */
    private Call call;
    /**
     * True from resume until the finally block in run, so a second resume cannot queue the task
     * twice.
     */
    private boolean running;

    public DownloadTask(DownloadItem item, OkHttpClient client, Executor executor, Listener listener) {
        this.item = item;
        this.client = client;
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * Stops the transfer; the bytes so far stay on disk.
     */
    public void pause() {
        Call current;
        boolean idle;
        synchronized (this) {
            paused = true;
            current = call;
            // Read under the lock together with call, so both describe the same moment.
            idle = !running;
        }
        if (current != null) {
            current.cancel();
        }
        // A task still waiting in the executor queue has no request to cancel, so its status
        // changes to paused here; when it later runs, download sees paused and returns without a
        // request.
        if (idle && item.status == DownloadItem.STATUS_WAITING) {
            item.status = DownloadItem.STATUS_PAUSE;
            listener.onStatusChanged(this);
        }
    }

    /**
     * Queues the download again unless it is running or already finished.
     */
    public void resume() {
        synchronized (this) {
            // A finished download is never restarted, and a running one is never queued twice.
            if (running || item.status == DownloadItem.STATUS_FINISH) {
                return;
            }
            paused = false;
            // Set before execute, so a quick second resume is already refused.
            running = true;
        }
        item.status = DownloadItem.STATUS_WAITING;
        listener.onStatusChanged(this);
        executor.execute(this);
    }

    public boolean isRunning() {
        synchronized (this) {
            return running;
        }
    }

    @Override
    public void run() {
        try {
            download();
        } catch (IOException e) {
            // A cancelled request makes execute or read throw, so the paused flag decides the
            // outcome: a pause in mid-transfer gives PAUSE, a dropped connection gives ERROR.
            // Other exceptions still pass through the finally block and then reach the executor.
            item.status = paused ? DownloadItem.STATUS_PAUSE : DownloadItem.STATUS_ERROR;
        } finally {
            synchronized (this) {
                running = false;
                call = null;
            }
            // Stamped at every end, including pause and error.
            item.date = System.currentTimeMillis();
            listener.onStatusChanged(this);
        }
    }

    private void download() throws IOException {
        File file = new File(item.filePath);
        File folder = file.getParentFile();
        // Throws only when the folder is missing and cannot be created.
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        // The existing file length is the resume offset; e.g. 1048576 bytes on disk sends "Range:
        // bytes=1048576-".
        long start = file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(item.sourceName);
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        Call newCall = client.newCall(request.build());
        // The paused check and the storing of call share pause's lock, so pause either sees this
        // call and cancels it, or has already set paused and this returns before any request is
        // made.
        synchronized (this) {
            if (paused) {
                item.status = DownloadItem.STATUS_PAUSE;
                return;
            }
            call = newCall;
        }
        try (Response response = newCall.execute()) {
            ResponseBody body = response.body();
            // A non-success answer such as 404 or 416 becomes an IOException, which run turns into
            // ERROR unless the task was paused.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            // 206 continues the partial file; a full answer starts it over.
            boolean append = start > 0 && response.code() == 206;
            // A full 200 answer to a Range request rewrites from 0; opening without append
            // truncates the partial file.
            if (!append) {
                start = 0;
            }
            long length = body.contentLength();
            // An unknown length stays -1; otherwise the total includes the bytes already on disk,
            // e.g. 1000 on disk plus 4000 sent gives 5000.
            item.totalLength = length < 0 ? -1 : start + length;
            item.downloadedLength = start;
            MediaType type = body.contentType();
            // The MIME type is filled only when the extra is a DownloadExtra that has none yet;
            // parameters such as charset are dropped, e.g. "text/html".
            if (type != null && item.extra instanceof DownloadExtra && ((DownloadExtra) item.extra).mMimeType == null) {
                ((DownloadExtra) item.extra).mMimeType = type.type() + "/" + type.subtype();
            }
            item.status = DownloadItem.STATUS_LOADING;
            listener.onStart(this);
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int read;
                // paused is checked before every read, so a pause stops the loop within one 8 KiB
                // chunk even if the cancel does not interrupt the read.
                while (!paused && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    item.downloadedLength += read;
                    // With an unknown total, progress stays 0 for the whole transfer.
                    item.progress = item.totalLength > 0 ? (float) item.downloadedLength / item.totalLength : 0f;
                    listener.onProgress(this);
                }
            }
        }
        // The loop ended because of a pause, so the partial file stays for a later Range request.
        if (paused) {
            item.status = DownloadItem.STATUS_PAUSE;
            return;
        }
        // The total becomes the bytes actually received, which replaces -1 when the length was
        // unknown.
        item.totalLength = item.downloadedLength;
        item.progress = 1f;
        item.status = DownloadItem.STATUS_FINISH;
    }
}
