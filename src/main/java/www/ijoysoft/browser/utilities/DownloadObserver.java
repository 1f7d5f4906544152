package www.ijoysoft.browser.utilities;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * Watches one download id. On each change it reads the download once, sending the percent to the
 * handler as the message code.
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

		// One read a change: this runs on the handler's thread, which must stay free to deliver the
		// percent, and each further change of the download calls it again. A removed download has
		// no row left to read.
		cursor = mDownloadManager.query(query);
		if (cursor.moveToFirst()) {
			// 下载的大小
			long bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			// 总大小
			long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

			// 当前百分比; 0 while the total is not known yet
			progress = bytes_total > 0 ? (int) (bytes_downloaded * 100 / bytes_total) : 0;

			// The percent travels as the message's what value, delayed 100 ms.
			mHandler.sendEmptyMessageDelayed(progress, 100);
		}
		cursor.close();
	}

}
