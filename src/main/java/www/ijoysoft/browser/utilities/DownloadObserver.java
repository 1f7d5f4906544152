package www.ijoysoft.browser.utilities;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * Watches one download id. On each change it polls until the status reads successful, sending the
 * percent to the handler as the message code.
 */
public class DownloadObserver extends ContentObserver {

	private Handler mHandler;
	private Context mContext;
	private DownloadManager mDownloadManager;
	private int progress;

	// 查询下载进度
	private DownloadManager.Query query;
	private Cursor cursor;

	@SuppressLint("NewApi") public DownloadObserver(Handler mHandler, Context mContext, long downId) {
		super(mHandler);
		this.mHandler = mHandler;
		this.mContext = mContext;

		mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		// 查询下载进度
		query = new DownloadManager.Query().setFilterById(downId);
	}

	@SuppressLint("NewApi") 
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

		boolean downloading = true;

		while (downloading) {
			cursor = mDownloadManager.query(query);
			cursor.moveToFirst();

			// 下载的大小
			int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			// 总大小
			int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

			// 当前百分比
			progress = (bytes_downloaded * 100) / bytes_total;

			int downStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			cursor.close();
			// The percent travels as the message's what value, delayed 100 ms.
			mHandler.sendEmptyMessageDelayed(progress, 100);

			// Only STATUS_SUCCESSFUL ends the loop.
			if (downStatus == DownloadManager.STATUS_SUCCESSFUL) {
				downloading = false;
			}
		}
	}

}
