/*
 * Binds one DownloadManager id to a row of views. init starts a DownLoadTask on a shared pool; the
 * task calls post each round with four strings (speed, downloaded size, total size, percent), and
 * post schedules a runnable on this object's Handler that updates the bar and texts. setControl
 * attaches views later on; its remove icon opens a dialog that removes the download, cancels the
 * task and refreshes the activity's list.
 */
package www.ijoysoft.browser.utilities;

import android.app.DownloadManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.explore.web.browser.R;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import www.ijoysoft.browser.Dialog.DeleteDialog;
import www.ijoysoft.browser.activities.DownloadFileActivity;

public class DownloadProgress {

	// 创建线程池
	private static Executor executor = Executors.newFixedThreadPool(100);
	private DownloadFileActivity activity;
	private ProgressBar progressBar;
	private TextView left_text;
	private TextView right_text;
	private ImageView remove;
	private DownloadManager downloadManager;
	private DownLoadTask downLoadTask;
	private long id;
	private long lastSize;
	private DeleteDialog deleteDialog;

	public DownloadProgress(DownloadFileActivity activity, DownloadManager downloadManager, long id) {
		this.downloadManager = downloadManager;
		this.id = id;
		this.activity = activity;

	}

	/**
	 * Latest list from the task: written from the task's thread, read by the runnable on the
	 * Handler's thread.
	 */
	private List<String> mlist;
	/**
	 * Bound to the looper of the thread that builds this object; the runnable runs there.
	 */
	private Handler handler = new Handler();

	public void init() {
		// Only the first call starts a task; later calls do nothing.
		if (downLoadTask == null) {
			downLoadTask = new DownLoadTask(this, downloadManager, id, new DownloadListener.Listener() {

				@Override
				public void callback(List<String> progress) {
					// Same as post: keep the list and schedule the runnable; a null list is
					// ignored.
					if (progress != null) {
						mlist = progress;
						handler.post(runnable);
					}

				}
			});
			// 执行Task
			downLoadTask.executeOnExecutor(executor);

		}

	}

	/**
	 * Only the latest list is kept, so if two posts land before the runnable runs, both runs show
	 * the newer values.
	 */
	public void post(List<String> progress) {
		mlist = progress;
		handler.post(runnable);
	}

	public void setControl(ProgressBar progressBar_set, TextView left_set, TextView right_set, ImageView remove_set) {
		// Cleared at once so updates arriving before the posted run below leave the previous views
		// alone.
		progressBar = null;
		left_text = null;
		right_text = null;
		remove = null;
		// new Handler() uses the calling thread's looper; the new views are set and shown on a
		// later pass of that looper.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				progressBar = progressBar_set;
				left_text = left_set;
				right_text = right_set;
				remove = remove_set;
				progressBar.setVisibility(View.VISIBLE);
				left_text.setVisibility(View.VISIBLE);
				right_text.setVisibility(View.VISIBLE);
				remove.setVisibility(View.VISIBLE);

				remove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteDialog = new DeleteDialog(activity, activity.getResources().getString(R.string.stop),
								activity.getResources().getString(R.string.stop_download), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The download leaves DownloadManager before polling stops, then
								// the list is refreshed and the dialog closed.
								downloadManager.remove(id);
								downLoadTask.cancel(true);
								activity.updateList();
								deleteDialog.dismiss();

							}
						});
						deleteDialog.show();

					}

				});
			}
		});

	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Log.i("devlog-id", id + "");
			// Indexes follow the order in which DownLoadTask adds the values.
			String speed = mlist.get(0);// 下载速度
			String currentsize = mlist.get(1);
			String maxsize = mlist.get(2);
			String progress = mlist.get(3);
			Log.i("devlog-dadada", "speed:" + speed + "," + "currentSize:" + currentsize + "," + "maxSize:" + maxsize + "," + "progress:" + progress);
			// The task builds speed with + "", so a null size string arrives as the text "null".
			if (right_text != null&&speed!=null&&!speed.equals("null")) {
				right_text.setText(speed+"/s");
			}
			if (progressBar != null&&progress!=null) {
				// The percent is 0 to 100, truncated by the task.
				progressBar.setProgress(Integer.parseInt(progress));
			}

			if (left_text != null&&maxsize!=null&&currentsize!=null) {
				left_text.setText(currentsize+"/"+maxsize);
			}
			if(progress!=null){
			// At 100 the bar, speed and remove button are hidden, and the left text shows only the
			// total size. The views come together in setControl's run: before it there are none.
			if (progress.equals("100") && progressBar != null) {
				progressBar.setVisibility(View.GONE);
				right_text.setVisibility(View.GONE);
				remove.setVisibility(View.GONE);
				left_text.setText(maxsize);
				if(deleteDialog!=null)
					deleteDialog.dismiss();

			}
			}

		}
	};

	/**
	 * Same steps as the dialog's confirm, without asking; init must have run first, since
	 * downLoadTask is null before it.
	 */
	public void remove() {
		downloadManager.remove(id);
		downLoadTask.cancel(true);
		activity.updateList();
	}

}
