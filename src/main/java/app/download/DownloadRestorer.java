/*
 * onUpgrade calls restoreDownloads, which takes the download IDs kept by HistoryManager and, on a
 * background task, queries DownloadManager for each through loadDownloadInfo. Only IDs that return
 * 1 become DownloadItem entries; missing or failing ones are dropped without notice. The finished
 * list goes to DownloadEngine.restore in the result callback.
 */
package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import download.DownloadExtra;

import task.TaskBackground;
import task.TaskProgress;
import task.TaskResult;
import task.TaskRunner;

import download.DownloadItem;

import util.AppContext;
import util.DbUtils;
import util.LogUtils;

import data.HistoryManager;

import download.DownloadEngine;

import hashing.UrlFingerprint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Restores downloads listed in history from the system DownloadManager on an upgrade from a
 * version before 350.
 */
public class DownloadRestorer extends UpgradeListener {
    // Returns 1 when the download was found and read, 0 when it is missing, -1 on error.
    private int loadDownloadInfo(DownloadItem downloadItem, long id) {
        // Queries a single row by ID; only the first row of the cursor is read.
        DownloadManager.Query filterById = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        boolean found;
        try {
            cursor = ((DownloadManager) AppContext.getInstance().getContext().getSystemService(Context.DOWNLOAD_SERVICE)).query(filterById);
            // A null cursor or an empty result counts as not found and yields 0.
            found = cursor != null && cursor.moveToFirst();
            if (found) {
                downloadItem.sourceName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                // The key is the source URI, an underscore and the current time in ms, so the same
                // URI restored at a different millisecond gets a different key.
                downloadItem.taskKey = downloadItem.sourceName + "_" + System.currentTimeMillis();
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String path = "";
                // From API 23 the path comes from the local URI and stays empty if that URI is
                // null; older releases read the local file name column.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (localUri != null) {
                        path = Uri.parse(localUri).getPath();
                    }
                } else {
                    path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                }
                // With an empty path getParentFile returns null, and the exception this throws is
                // caught below, so the item ends as -1.
                downloadItem.folderPath = new File(path).getParentFile().getPath();
                downloadItem.filePath = path;
                downloadItem.fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                downloadItem.totalLength = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                downloadItem.downloadedLength = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Fraction from 0 to 1, e.g. 512 of 1024 bytes gives 0.5; a total of 0 makes it
                // NaN or Infinity.
                downloadItem.progress = ((float) downloadItem.downloadedLength) / ((float) downloadItem.totalLength);
                // Any status other than successful, including running or paused, is recorded as an
                // error.
                downloadItem.status = DownloadItem.STATUS_ERROR;
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    downloadItem.status = DownloadItem.STATUS_FINISH;
                }
                downloadItem.date = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
                downloadItem.fingerprint = UrlFingerprint.compute(downloadItem.sourceName);
                DownloadExtra downloadExtra = new DownloadExtra(downloadItem.taskKey);
                downloadExtra.mMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                downloadItem.extra = downloadExtra;
                LogUtils.log("DownloadTrace", "下载文件恢复 Id = " + id + " 详细信息:\n" + downloadItem.toString());
            }
        } catch (Exception e) {
            // Any exception closes the cursor and returns -1, so the half-filled item is not kept;
            // other Throwables close it too and are rethrown.
            DbUtils.closeQuietly(cursor, null);
            return -1;
        } catch (Throwable th) {
            DbUtils.closeQuietly(cursor, null);
            throw th;
        }
        // The normal path closes the cursor here before reporting found (1) or missing (0).
        DbUtils.closeQuietly(cursor, null);
        return found ? 1 : 0;
    }

    private void restoreDownloads() {
        List<Long> downloadIds = HistoryManager.getInstance().getDownloadIds();
        // An empty ID list starts no task, and DownloadEngine.restore is not called.
        if (downloadIds.size() > 0) {
            TaskRunner.create(null).background(new TaskBackground<Void, List<Long>, Void, List<DownloadItem>>() {
                @Override
                @SafeVarargs
                public final List<DownloadItem> doInBackground(Void ignored, TaskProgress<Void> taskProgress, List<Long>... params) {
                    // params[0] is the downloadIds list passed to execute.
                    List<DownloadItem> downloadItems = new ArrayList<>(params[0].size());
                    for (long downloadId : params[0]) {
                        DownloadItem downloadItem = new DownloadItem();
                        if (loadDownloadInfo(downloadItem, downloadId) == 1) {
                            downloadItems.add(downloadItem);
                        }
                    }
                    return downloadItems;
                }
            }).result(new TaskResult<Void, List<DownloadItem>>() {
                @Override
                public void onResult(Void ignored, List<DownloadItem> list) {
                    // Runs in the result callback with only the successfully read items, which may
                    // be an empty list.
                    DownloadEngine.getInstance().restore(list);
                }
            }).execute(downloadIds);
        }
    }

    @Override
    public void onUpgrade(int oldVersion, int newVersion) {
        // Base handling runs first, before the version check.
        super.onUpgrade(oldVersion, newVersion);
        // This fires only when the version crosses 350 upward. Later upgrades from 350 or above
        // do not start the restore again.
        if (oldVersion < 350 && newVersion >= 350) {
            restoreDownloads();
        }
    }
}
