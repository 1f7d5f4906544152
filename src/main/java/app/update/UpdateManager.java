/*
 * Wraps the Play Core AppUpdateManager. It queries update info and hands it, or null on failure,
 * to an InfoCallback; it also starts the update flow and completes a downloaded update. The
 * underlying manager is created lazily on first use, with this object registered as its
 * install-state listener. onStateUpdate then reacts to progress by completing downloaded updates
 * and showing toasts for other states.
 */
package app.update;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;

import util.AppContext;
import util.ExceptionText;
import util.LogUtils;
import util.ToastUtils;

public class UpdateManager implements InstallStateUpdatedListener {
    private AppUpdateManager appUpdateManager;

    /**
     * Both outcomes reach the same callback: success passes the info as delivered and failure
     * passes null, so callers treat a failed query like no result.
     */
    void checkUpdate(final InfoCallback callback) {
        Task<AppUpdateInfo> task = getAppUpdateManager().getAppUpdateInfo();
        task.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (LogUtils.logEnabled) {
                    Log.i("UpdateManager", "checkUpdate onSuccess" + (appUpdateInfo != null
                            ? (" flexibleAllowed: " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                            + " immediateAllowed: " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                            + " versionCode: " + appUpdateInfo.availableVersionCode()
                            + " downloadSize: " + appUpdateInfo.totalBytesToDownload()
                            + " installStatus: " + appUpdateInfo.installStatus()
                            + " updateAvailability: " + appUpdateInfo.updateAvailability())
                            : ": null"));
                }
                callback.onResult(appUpdateInfo);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (LogUtils.logEnabled) {
                    Log.i("UpdateManager", "checkUpdate onFailure:" + ExceptionText.describe(e));
                }
                callback.onResult(null);
            }
        });
    }

    /**
     * The task returned by completeUpdate is not observed, so true only means the call did not
     * throw.
     */
    public boolean completeUpdate() {
        try {
            getAppUpdateManager().completeUpdate();
            return true;
        } catch (Exception e) {
            LogUtils.logException("UpdateManager", e);
            return false;
        }
    }

    /**
     * Created on first call from the application context; the listener is registered only in this
     * branch, so one UpdateManager registers itself once.
     */
    public AppUpdateManager getAppUpdateManager() {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(AppContext.getInstance().getApplication());//创建更新管理器
            appUpdateManager.registerListener(this);//添加更新状态监听
        }
        return appUpdateManager;
    }

    @Override
    public void onStateUpdate(InstallState state) {
        if (LogUtils.logEnabled) {
            Log.i("UpdateManager", "onStateUpdate installStatus: " + state.installStatus()
                    + " bytesDownloaded: " + state.bytesDownloaded()
                    + " totalBytesToDownload: " + state.totalBytesToDownload()
                    + " installErrorCode: " + state.installErrorCode());
        }
        // A finished download is installed right away without asking. The field is used directly
        // because this listener is only registered after the field is set.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {// 状态: 11  更新包已下载
            if (LogUtils.logEnabled) {
                Log.i("UpdateManager", "completeUpdate");
            }
            appUpdateManager.completeUpdate();
        } else if (state.installStatus() == InstallStatus.PENDING) {// 状态: 1  等待下载
            Application application = AppContext.getInstance().getApplication();
            if (application == null) {
                return;
            }
              ToastUtils.show(application, UpdateStringIds.statusPending);
        } else if (state.installStatus() == InstallStatus.DOWNLOADING) {// 状态: 2  更新包正在下载
            Application application = AppContext.getInstance().getApplication();
            if (application == null) {
                return;
            }
              ToastUtils.show(application, UpdateStringIds.statusDownloading);
        } else if (state.installStatus() == InstallStatus.UNKNOWN) { //状态: 0 未知
            Application application = AppContext.getInstance().getApplication();
            if (application == null) {
                return;
            }
               ToastUtils.show(application, UpdateStringIds.statusUnknown);
        } else if (state.installStatus() == InstallStatus.FAILED) {	//状态: 5 失败 的
            Application application = AppContext.getInstance().getApplication();
            if (application == null) {
                return;
            }
        ToastUtils.show(application, UpdateStringIds.updateFailed);
        }
    }

    /**
     * Any exception from the flow yields false.
     */
    public boolean startUpdateFlow(AppUpdateInfo appUpdateInfo, int updateType, Activity activity, int requestCode) {

        try {
            // The request code is handed to the library, which reports the flow's outcome to the
            // activity under that code.
            return getAppUpdateManager().startUpdateFlowForResult(appUpdateInfo, updateType, activity, requestCode);
        } catch (Exception e) {
            LogUtils.logException("UpdateManager", e);
        }
        return false;
    }

    /**
     * Receives the query result, or null when the query failed.
     */
    interface InfoCallback {
        void onResult(AppUpdateInfo info);
    }
}
