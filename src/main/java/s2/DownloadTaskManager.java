/*
 * Creates download tasks and checks whether their files can be written. startDownload picks a free
 * file name in the configured download folder, builds a DownloadItem with its DownloadExtra, hands
 * it to DownloadEngine and posts a DownloadTaskEvent on the default EventBus. checkStorage is
 * separate and startDownload does not call it, so callers check first. When writing is not
 * allowed, checkStorage returns false at once and asks the registered DownloadStateListener on the
 * main thread.
 */
package s2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import download.DownloadExtra;
import download.DownloadItem;
import download.DownloadEngine;
import event.DownloadTaskEvent;
import files.StorageAccess;
import storage.StorageConfig;

/**
 * Starts downloads the user asked for, and checks, before one starts, that its file can be
 * written, asking the screen that listens (the browser) for the storage permission when it cannot.
 */
public class DownloadTaskManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final DownloadTaskManager instance = new DownloadTaskManager();
    /**
     * Volatile because checkStorage may read it on a thread other than the one that sets it. Null
     * means no screen is listening, and the permission request is then skipped.
     */
    private volatile DownloadStateListener listener;

    public static DownloadTaskManager getInstance() {
        return instance;
    }

    public void setDownloadListener(DownloadStateListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads url into the download folder under fileName (or a name guessed from the URL),
     * numbered "name (1).ext" when that file exists or another download takes it, and tells the
     * browser it was added.
     */
    public void startDownload(Activity activity, String url, String fileName, String mimeType) {
        String name = TextUtils.isEmpty(fileName) ? URLUtil.guessFileName(url, null, mimeType) : fileName;
        String folder = StorageConfig.getInstance().getDownloadPath();
        // Requiring dot > 0 keeps a leading dot in the base, so ".config" has no extension, while
        // "archive.tar.gz" splits into "archive.tar" and ".gz".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        // Tries numbers from 1 until a name is free both on disk and in the engine's list. With
        // "report.pdf" and "report (1).pdf" taken, the file becomes "report (2).pdf".
        for (int i = 1; file.exists() || isListed(file); i++) {
            file = new File(folder, base + " (" + i + ")" + extension);
        }
        DownloadItem item = new DownloadItem();
        item.sourceName = url;
        // The timestamp keeps keys apart when the same URL is downloaded more than once.
        item.taskKey = url + "_" + System.currentTimeMillis();
        item.folderPath = folder;
        item.fileName = file.getName();
        item.filePath = file.getPath();
        DownloadExtra extra = new DownloadExtra(item.taskKey);
        extra.mMimeType = mimeType;
        extra.mFolderAbsolutePath = folder;
        extra.mFolderContentUri = StorageConfig.getInstance().getDownloadUri();
        item.extra = extra;
        DownloadEngine.getInstance().addTask(item);
        EventBus.getDefault().post(new DownloadTaskEvent(item));
    }

    // A download not written yet holds its name too.
    private static boolean isListed(File file) {
        // Scans every item the engine lists, so each candidate name costs one pass over the list.
        for (DownloadItem item : DownloadEngine.getInstance().getAllItems()) {
            if (file.getPath().equals(item.filePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when downloads can be written now. Under scoped storage no permission is needed;
     * before it, writing to shared storage needs WRITE_EXTERNAL_STORAGE.
     */
    public boolean checkStorage(Context context) {
        if (StorageAccess.getInstance().isScopedStorage()
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Read once into a local so that the posted runnable calls the listener seen here, even if
        // another is set before it runs.
        final DownloadStateListener current = listener;
        if (current != null) {
            // The listener asks for the permission, which has to happen on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onStorageRequired();
                }
            });
        }
        // Returns before the posted request has run, so the outcome of that request is not
        // reflected in this result.
        return false;
    }
}
