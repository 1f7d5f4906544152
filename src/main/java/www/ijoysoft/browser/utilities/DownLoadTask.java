package www.ijoysoft.browser.utilities;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls DownloadManager once a second for one download id. Each round pushes progress to
 * DownloadProgress until the download completes, fails or is removed, or the task is cancelled.
 */
public class DownLoadTask extends AsyncTask<String, String, String> {
	private DownloadManager downloadManager;

	private long id;

	private DownloadListener.Listener listener;

	private DownloadProgress downloadProgress;
	private long lastSize;
	public DownLoadTask(DownloadProgress downloadProgress, DownloadManager downloadManager,long id,DownloadListener.Listener listener) {
		this.downloadManager = downloadManager;
		this.id = id;
		this.listener=listener;
		this.downloadProgress=downloadProgress;
		lastSize=0;
	}

	@Override
	protected String doInBackground(String... params) {

		long progress = 0;
		// max starts at 1 so the loop runs at least once before the real total is read; a total
		// the server has not reported yet (-1) keeps the polling going.
		long max = 1;
		DownloadManager.Query q = new DownloadManager.Query().setFilterById(id);
		Cursor cursor = null;
		while ((progress < max || max <= 0) && !isCancelled()) {// 当下载进度小于任务总进度，并且任务没有被取消
			Log.i("iscancel-le", isCancelled()+"");
			// Each round's cursor is closed when the next is opened; the last one after the loop.
			if (cursor != null) {
				cursor.close();
			}
			cursor = downloadManager.query(q);
			List<String> mlist=new ArrayList<String>();
			if (cursor != null && cursor.moveToFirst()) {
				cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME));
				progress = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				// Speed is the bytes gained since the previous poll, which is per second given the
				// one-second sleep.
				String speed=Utils.getLongSizeToString(progress-lastSize);
				lastSize=progress;
				max = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				Log.i("devlog-dadada", progress+"-"+max);
				// Percent is truncated: 512 of 2048 bytes gives 25; 0 while the total is not known.
				double out = max > 0 ? ((double) progress / max) : 0;
				int mprogress = (int) (out * 100);
				String sizes[] = Utils.getLongSizeToString(progress, max);
				// List order is speed, current size, total size, percent. DownloadProgress reads
				// the list by these indexes.
				mlist.add(speed+"");
				mlist.add(sizes[0]);
				mlist.add(sizes[1]);
				mlist.add(mprogress+"");
				downloadProgress.post(mlist);
				// A failed download gets no further: the polling ends with it.
				if (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else {
				// A removed download has no row left to poll.
				break;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}

}
