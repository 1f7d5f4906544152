package app.download;

import android.app.DownloadManager;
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
 * Restores downloads listed in history from the system DownloadManager once progress first crosses
 * 350.
 */
public class DownloadRestorer extends ProgressListener {
    // Returns 1 when the download was found and read, 0 when it is missing, -1 on error.
    private int loadDownloadInfo(DownloadItem downloadItem, long id) {
        DownloadManager.Query filterById = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        boolean found;
        try {
            cursor = ((DownloadManager) AppContext.getInstance().getContext().getSystemService("download")).query(filterById);
            found = cursor != null && cursor.moveToFirst();
            if (found) {
                downloadItem.sourceName = cursor.getString(cursor.getColumnIndex("uri"));
                // Appending the current time keeps keys distinct when the same URI is restored
                // more than once.
                downloadItem.taskKey = downloadItem.sourceName + "_" + System.currentTimeMillis();
                String string = cursor.getString(cursor.getColumnIndex("local_uri"));
                String path = "";
                // From API 23 the path is taken from local_uri, and older versions read
                // local_filename. A null local_uri leaves the path empty.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (string != null) {
                        path = Uri.parse(string).getPath();
                    }
                } else {
                    path = cursor.getString(cursor.getColumnIndex("local_filename"));
                }
                // An empty path has no parent. The null parent then throws, and the catch below
                // turns that into -1.
                downloadItem.folderPath = new File(path).getParentFile().getPath();
                downloadItem.filePath = path;
                downloadItem.fileName = cursor.getString(cursor.getColumnIndex("title"));
                downloadItem.totalLength = cursor.getLong(cursor.getColumnIndex("total_size"));
                downloadItem.downloadedLength = cursor.getLong(cursor.getColumnIndex("bytes_so_far"));
                // This is float division, so 512 of 1024 bytes gives 0.5. A total size of 0 yields
                // NaN or Infinity instead of throwing.
                downloadItem.progress = ((float) downloadItem.downloadedLength) / ((float) downloadItem.totalLength);
                downloadItem.status = 4;
                // Status 8 is DownloadManager.STATUS_SUCCESSFUL.
                if (cursor.getInt(cursor.getColumnIndex("status")) == 8) {
                    downloadItem.status = 5;
                }
                downloadItem.date = cursor.getLong(cursor.getColumnIndex("last_modified_timestamp"));
                downloadItem.fingerprint = UrlFingerprint.compute(downloadItem.sourceName);
                DownloadExtra downloadExtra = new DownloadExtra(downloadItem.taskKey);
                downloadExtra.mMimeType = cursor.getString(cursor.getColumnIndex("media_type"));
                downloadItem.extra = downloadExtra;
                LogUtils.log("DownloadTrace", "下载文件恢复 Id = " + id + " 详细信息:\n" + downloadItem.toString());
            }
        } catch (Exception e) {
            // Any failure, such as a missing column making getColumnIndex() return -1, closes the
            // cursor and reports -1.
            DbUtils.closeQuietly(cursor, null);
            return -1;
        } catch (Throwable th) {
            DbUtils.closeQuietly(cursor, null);
            throw th;
        }
        DbUtils.closeQuietly(cursor, null);
        return found ? 1 : 0;
    }

    private void restoreDownloads() {
        List<Long> downloadIds = HistoryManager.getInstance().getDownloadIds();
        // An empty history starts no background task, so restore() is never called.
        if (downloadIds.size() > 0) {
            TaskRunner.create(null).background(new TaskBackground<Void, List<Long>, Void, List<DownloadItem>>() {
                @Override // task.TaskBackground
                @SafeVarargs
                public final List<DownloadItem> doInBackground(Void ignored, TaskProgress<Void> taskProgress, List<Long>... listArr) {
                    // Only IDs that load with result 1 are kept. Missing or failed IDs are dropped
                    // without notice.
                    ArrayList arrayList = new ArrayList(listArr[0].size());
                    for (Long l : listArr[0]) {
                        long downloadId = l.longValue();
                        DownloadItem downloadItem = new DownloadItem();
                        if (DownloadRestorer.this.loadDownloadInfo(downloadItem, downloadId) == 1) {
                            arrayList.add(downloadItem);
                        }
                    }
                    return arrayList;
                }
            }).result(new TaskResult<Void, List<DownloadItem>>() {
                @Override // task.TaskResult
                public void onResult(Void ignored, List<DownloadItem> list) {
                    DownloadEngine.getInstance().restore(list);
                }
            }).execute(downloadIds);
        }
    }

    @Override // app.download.ProgressListener
    public void onProgressChanged(int oldProgress, int newProgress) {
        super.onProgressChanged(oldProgress, newProgress);
        // This fires only when progress crosses 350 upward. Later values at or above 350 do not
        // start the restore again.
        if (oldProgress < 350 && newProgress >= 350) {
            restoreDownloads();
        }
    }
}
