/*
 * Shows a centered dialog that either backs up data now or hands the latest backup file to a
 * listener. show() starts a background lookup of the newest backup and then opens the window. The
 * lookup's result is stored in backupFile, and updateBackupInfo then shows or hides the file row.
 * The backup button runs BackupUtils.backup() off the main thread and reports the outcome in a
 * toast. Cancel, backup and more each close the dialog after their action.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.explore.web.browser.R;

import task.TaskBackground;
import task.TaskProgress;
import task.TaskResult;
import task.TaskRunner;
import util.ScreenUtils;
import util.ToastUtils;
import theme.ThemeManager;
import backup.BackupUtils;

import java.io.File;
import java.util.Locale;

public class BackupRestoreDialog implements View.OnClickListener {

    private TextView fileNameView;
    private android.view.View backupDataLayout;
    private Context context;
    private AlertDialog dialog;
    private BackupFileListener listener;
    /**
     * Holds the latest backup found by loadBackupFile. It is null until that lookup finishes, or
     * when the lookup finds nothing, and it is passed to the listener as it is.
     */
    private File backupFile;

    public BackupRestoreDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createView());
        this.dialog = builder.create();
        android.view.Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.WindowFadeAnimation);
            // The background drawable is chosen once, from the night-mode flag at construction, so
            // a later theme switch does not change it for this instance.
            window.setBackgroundDrawableResource(ThemeManager.getInstance().isNightMode() ? R.drawable.dialog_bg_night : R.drawable.dialog_bg_day);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }

    @SuppressLint("InflateParams")
    private android.view.View createView() {
        android.view.View view = LayoutInflater.from(context).inflate(R.layout.dialog_backup_restore, null);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.backup).setOnClickListener(this);
        view.findViewById(R.id.more).setOnClickListener(this);
        this.backupDataLayout = view.findViewById(R.id.backup_data_layout);
        this.fileNameView = view.findViewById(R.id.file_name);
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    /**
     * Runs BackupUtils.findLatestBackup() through the task runner's background step and hands the
     * file to the result callback, which stores it and refreshes the row. When the callback
     * receives a null object, nothing is updated.
     */
    private void loadBackupFile() {
        TaskRunner.with(this).background(new TaskBackground<BackupRestoreDialog, Void,
                        Integer, File>() {
                    @Override
                    public File doInBackground(BackupRestoreDialog object, TaskProgress<Integer> progress, Void... params) {
                        return BackupUtils.findLatestBackup();
                    }
                }).result(new TaskResult<BackupRestoreDialog, File>() {
                    @Override
                    public void onResult(BackupRestoreDialog object, File file) {
                        if (object != null) {
                            object.backupFile = file;
                            object.updateBackupInfo();
                        }
                    }
                }).execute();
    }

    /**
     * A null backupFile hides the row. Otherwise the label is "Bookmarks&History_" followed by the
     * file's last-modified day as eight digits in yyyyMMdd order, formatted in the default locale.
     * The file's own name is not shown.
     */
    private void updateBackupInfo() {
        if (backupFile == null) {
            backupDataLayout.setVisibility(View.GONE);
        } else {
            backupDataLayout.setVisibility(View.VISIBLE);
            String name = "Bookmarks&History_"
                    + new java.text.SimpleDateFormat("yyyyMMdd", Locale.getDefault()).
                    format(backupFile.lastModified());
            fileNameView.setText(name);
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setDialogWidth() {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ScreenUtils.getScreenWidthByRatio(context, 0.90f);
            window.setAttributes(attributes);
        }
    }

    public void setBackupFileListener(BackupFileListener listener) {
        this.listener = listener;
    }

    public interface BackupFileListener {
        void onBackupFileSelected(File file);
    }

    /**
     * A second call while the dialog is visible is ignored, so the lookup is not restarted. The
     * lookup starts before the window opens and fills in the row whenever it completes. The width
     * is set only after show().
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        loadBackupFile();
        dialog.show();
        setDialogWidth();
    }

    @Override
    public void onClick(android.view.View v) {
        final int id = v.getId();
        if (id == R.id.cancel) {
            // only dismiss
        } else if (id == R.id.backup) {
            // The backup runs in the background while the dialog is dismissed right away below.
            // The toast uses the context of the dialog object passed back to the callback, and a
            // null object skips the toast.
            TaskRunner.with(this).background(new TaskBackground<BackupRestoreDialog, Void,
                            Integer, Boolean>() {
                        @Override
                        public Boolean doInBackground(BackupRestoreDialog object, TaskProgress<Integer> progress, Void... params) {
                            return BackupUtils.backup();
                        }
                    }).result(new TaskResult<BackupRestoreDialog, Boolean>() {
                        @Override
                        public void onResult(BackupRestoreDialog object, Boolean success) {
                            if (object != null) {
                                ToastUtils.showToast(object.context, success ? R.string.backup_success : R.string.backup_failed);
                            }
                        }
                    }).execute();
        } else if (id == R.id.more) {
            // backupFile may still be null here if the lookup has not finished or found nothing,
            // and the listener then receives null.
            if (listener != null) {
                listener.onBackupFileSelected(backupFile);
            }
        } else {
            // Clicks from any other view return early and leave the dialog open.
            return;
        }
        dismiss();
    }
}
