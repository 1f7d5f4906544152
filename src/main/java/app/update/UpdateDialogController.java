/*
 * Decides when to offer an in-app update through the Play Core library and shows the matching UI.
 * One shared controller runs three entry points, and each calls UpdateManager.checkUpdate and
 * handles the asynchronous result in a callback. The first is an automatic check when the main
 * activity is created, gated by counters kept in a preference store. The second is a manual check
 * behind a progress dialog with a 5 second timeout. The third is a silent check whose availability
 * flag goes to a settings listener. Activity references are kept in fields so those callbacks can
 * reach the screen, and they are dropped when an activity-destroyed event arrives through the
 * lifecycle listener.
 */
package app.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.alert.AlertDialogs;
import util.AppContext;
import util.AppContext.ActivityEvent;
import util.AppContext.ActivityLifecycleListener;
import util.DensityUtils;
import util.DeviceUtils;
import util.Drawables;
import util.LogUtils;
import util.MainHandler;
import util.TimeFormats;
import util.ToastUtils;
import util.ViewUtils;
import app.dialog2.BaseDialog;
import app.dialog2.DialogHelper;
import app.prefs.PrefStore;

import java.util.HashMap;

/**
 * 在以下条件满足时检查更新：
 * 1. 当前版本安装或更新距今超过2个月
 * 2. 当前两个月周期内弹窗次数少于2
 * 3. 打开App次数满足要求
 * <p>
 * 支持点击`检查更新`立即进行检查
 */
public class UpdateDialogController implements ActivityLifecycleListener {
    /**
     * Static so every path shares the same counters and activity fields; the activities it holds
     * are released in onActivityEvent.
     */
    @SuppressLint("StaticFieldLeak")
    private static UpdateDialogController instance;

    /**
     * Persists KEY_OPEN_COUNT, KEY_DIALOG_COUNT, KEY_LAST_VERSION, KEY_LAST_TWO_MONTH_MULTIPLE and
     * KEY_HIDE_UPDATE_REMINDER across launches; all gating in onMainActivityCreated and
     * handleUpdateInfo reads and writes these keys.
     */
    private final PrefStore prefStore = new PrefStore("prisario_app_update");
    /**
     * One manager for all paths, so its lazily built AppUpdateManager and install-state listener
     * are set up only once.
     */
    private final UpdateManager updateManager = new UpdateManager();
    /// 主页是否执行过检查
    private boolean mainChecked = false;
    /// 设置页是否执行过检查
    private boolean settingsChecked = false;

    /// 与进度对话框相关的clientActivity
    private Activity progressActivity;
    /// 进度对话任务的创建时间，用于管理任务生命周期的合法性
    private long progressStartTime;
    /// 主窗口的Activity
    private Activity mainActivity;
    /// 设置窗口的Activity
    private Activity settingsActivity;
    /// 设置窗口的结果回调
    private UpdateCheckListener settingsCallback;

    private UpdateDialogController() {
    }

    /**
     * Lazily creates the single instance with double-checked locking; the field is never reset
     * here, so every caller gets the same object.
     */
    public static UpdateDialogController getInstance() {
        if (instance == null) {
            synchronized (UpdateDialogController.class) {
                if (instance == null) {
                    instance = new UpdateDialogController();
                }
            }
        }
        return instance;
    }

    /**
     * 根据apk检查结果，控制Google play的弹窗
     *
     * @param appUpdateInfo 检查结果，为空则无结果
     */
    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // Cleared when the main activity is destroyed, so a result that arrives after that is
        // dropped.
        if (mainActivity == null) { // 根本不需要检查了
            return;
        }
        if (appUpdateInfo == null) {
            return;
        }
        // No prompt while a download is running or once the update is installed; DOWNLOADED passes
        // through and is handled below by the custom install dialog.
        if (appUpdateInfo.installStatus() == InstallStatus.INSTALLED
                || appUpdateInfo.installStatus() == InstallStatus.DOWNLOADING) {
            return;
        }
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
            return;
        }
        //获取支持的模式(是灵活还是立即)
        int appUpdateType;
        // FLEXIBLE is preferred when both modes are allowed; -1 marks that neither is, and the
        // method returns.
        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {// 灵活更新
            appUpdateType = AppUpdateType.FLEXIBLE;
        } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) { // 立即更新
            appUpdateType = AppUpdateType.IMMEDIATE;
        } else {
            appUpdateType = -1;
        }
        if (appUpdateType == -1) {
            return;
        }
        // Checked again because the flag can change between the gate in onMainActivityCreated and
        // the arrival of this result.
        if (isUpdateReminderHidden()) { // 设置了禁止再提醒
            return;
        }
        if (LogUtils.logEnabled) {
            Log.i("UpdateManager", "onUpdateResult appUpdateType:" + appUpdateType);
        }

        boolean result;
        // An already downloaded package gets the in-app install dialog instead of the Play flow,
        // and counts as a shown prompt without waiting for the user's choice.
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            result = true;  // 已下载完成，弹窗提示安装
            showUpdateDialog(mainActivity);
        } else {
            // The request code is handed to the library with the flow; false means the flow did
            // not start, so nothing is counted.
            result = updateManager.startUpdateFlow(appUpdateInfo, appUpdateType, mainActivity, 1059);
            if (LogUtils.logEnabled) {
                Log.i("UpdateManager", "onUpdateResult result:" + result);
            }
        }
        // A shown prompt raises the dialog count for the current 60-day period and sets the open
        // count to 0. Example: prompt on launch A; launch B reads 0, stores 1 and returns; launch
        // C reads 1 and checks again.
        if (result) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("KEY_DIALOG_COUNT", prefStore.getInt("KEY_DIALOG_COUNT", 0) + 1); // 弹窗数量增加
            params.put("KEY_OPEN_COUNT", 0); // 启动数量重置
            prefStore.putAll(params);
        }
    }

    /**
     * Builds the install prompt for an update that is already downloaded. Margins and padding are
     * zeroed so the inflated layout sets its own spacing, colors follow the night-mode setting,
     * and both buttons close every open dialog before acting.
     */
    private void showUpdateDialog(final Activity activity) {
        // 弹窗数量增加已经在handleUpdateInfo做了
        DialogHelper.DialogParams dialogParams = DialogHelper.DialogParams.create(activity);
        dialogParams.contentView = activity.getLayoutInflater().inflate(UpdateLayoutIds.dialogLayout, null);
        dialogParams.verticalMargin = 0;
        dialogParams.horizontalMargin = 0;
        dialogParams.paddingLeft = 0;
        dialogParams.paddingTop = 0;
        dialogParams.paddingRight = 0;
        dialogParams.paddingBottom = 0;

        TextView titleText = dialogParams.contentView.findViewById(UpdateViewIds.titleText);
        TextView  messageText = dialogParams.contentView.findViewById(UpdateViewIds.messageText);
        TextView  confirmButton = dialogParams.contentView.findViewById(UpdateViewIds.confirmButton);
        TextView cancelButton = dialogParams.contentView.findViewById(UpdateViewIds.cancelButton);
        // Night styling applies only when the device supports night mode and the current
        // configuration has the night-yes bit set.
        boolean darkMode = DeviceUtils.supportsNightMode() && (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES;
        // A 2dp corner radius, converted to pixels, shared by the dialog background and both
        // button selectors.
        float dialogRadius = DensityUtils.dp2px(activity, 2f);
        if (darkMode) {
            dialogParams.background = Drawables.createRounded(dialogRadius, 0xff202124);
            titleText.setTextColor(0xffffffff);
            messageText.setTextColor(0xb3ffffff);
            ViewUtils.setBackground(cancelButton, Drawables.createSelector(0, 0x26ffffff, dialogRadius));
        } else {
            dialogParams.background = Drawables.createRounded(dialogRadius, 0xffffffff);
            titleText.setTextColor(0xde000000);
            messageText.setTextColor(0x8a000000);
            ViewUtils.setBackground(cancelButton, Drawables.createSelector(0, 0x26000000, dialogRadius));
        }
        // The confirm button keeps the same colors in both themes.
        confirmButton.setTextColor(0xffffffff);
        ViewUtils.setBackground(confirmButton, Drawables.createSelector(0xff02865f, 0x26ffffff, dialogRadius));
        cancelButton.setTextColor(0xff02865f);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog.dismissAll();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is closed before completeUpdate, and the boolean that call returns is
                // ignored here.
                BaseDialog.dismissAll();
                // 安装已下载的更新
                updateManager.completeUpdate();
            }
        });
        DialogHelper.show(activity, dialogParams);
    }

    @Override
    public void onActivityEvent(ActivityEvent activityEvent) {
        // Only a destroyed activity releases references. The checks are else-if, so an activity
        // held in two fields clears only the first match.
        if (activityEvent.getType() == ActivityEvent.DESTROYED) {
            if (activityEvent.getActivity() == mainActivity) {
                mainActivity = null;
            } else if (activityEvent.getActivity() == progressActivity) {
                // The progress dialog shown on this activity is closed before the reference is
                // dropped.
                BaseDialog.dismiss(progressActivity);
                progressActivity = null;
                settingsCallback = null;
            } else if (activityEvent.getActivity() == settingsActivity) {
                // With settingsCallback cleared, a result that arrives after the settings screen
                // is gone reaches no listener.
                settingsActivity = null;
                settingsCallback = null;
            }
        }
    }

    /**
     * Runs the automatic check on a fresh main-activity start. The gates, in order, are: no saved
     * state, reminder not hidden, the open count, more than 60 days since install or update, and
     * fewer than 2 prompts in the current 60-day period. Only when all pass does it register for
     * lifecycle events, remember the activity and start the asynchronous check.
     */
    public void onMainActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set before any early return, so the debug toast in checkUpdateWithProgress treats the
        // main check as called even when it was skipped.
        mainChecked = true;
        if (savedInstanceState != null) { // Activity重建时不检查
            return;
        }
        if (isUpdateReminderHidden()) {
            return;
        }
        // The default of 1 lets a fresh install with no stored count pass this gate on its first
        // launch.
        int activityOpenCount = prefStore.getInt("KEY_OPEN_COUNT", 1);//getActivityOpenCount
        if (LogUtils.logEnabled) {
            Log.i("UpdateManager", "checkUpdateInMainActivity activityOpenCount:" + activityOpenCount);
        }
        if (activityOpenCount < 1) {
            prefStore.putInt("KEY_OPEN_COUNT", activityOpenCount + 1); //setActivityOpenCount
            return;
        }

        VersionInfo versionInfo = VersionInfo.fromContext(activity);
        long nowTime = System.currentTimeMillis();
        if (LogUtils.logEnabled) {
            Log.i("UpdateManager", "checkUpdateInMainActivity activityOpenCount:" + versionInfo);
            Log.i("UpdateManager", "checkUpdateInMainActivity nowTime:" + TimeFormats.format(nowTime, null));
        }
        // 2 * 30 * 24 * 3600 * 1000 ms is 5,184,000,000 ms, or 60 days. Only the last factor is
        // long; the int product before it, 5,184,000, still fits. An invalid VersionInfo, from a
        // failed package lookup, also skips the check.
        if (!versionInfo.isValid() || nowTime - versionInfo.getLastUpdateTime() <= 2 * 30 * 24 * 3600 * 1000L) { // 距上次安装或更新超过2个月才检查
            return;
        }

        //检查lastVersion是否更新了，倍数叠加了
        String lastVersion = prefStore.getString("KEY_LAST_VERSION", "");
        // Counts whole 60-day periods since install or update: 130 days gives 2, 179 days still
        // gives 2, and 180 days gives 3. It is at least 1 here because the gate above passed.
        int twoMonthMultiple = (int) ((nowTime - versionInfo.getLastUpdateTime()) / (2 * 30 * 24 * 3600 * 1000L));
        // When the version name differs from the stored one, tracking restarts: the name and the
        // current period are stored and the dialog count is removed.
        if (!versionInfo.getVersionName().equals(lastVersion)) { //记录lastVersion，lastTwoMonthMultiple
            HashMap<String, Object> updateParams = new HashMap<String, Object>();
            updateParams.put("KEY_LAST_VERSION", versionInfo.getVersionName());
            updateParams.put("KEY_LAST_TWO_MONTH_MULTIPLE", twoMonthMultiple);
            prefStore.putAllAndRemove(updateParams, "KEY_DIALOG_COUNT");
        }
        // Right after a version change this equals twoMonthMultiple; otherwise it differs only
        // when elapsed time has crossed into a new 60-day period.
        int lastTwoMonthMultiple = prefStore.getInt("KEY_LAST_TWO_MONTH_MULTIPLE", twoMonthMultiple); //无值时默认为twoMonthMultiple
        if (LogUtils.logEnabled) {
            Log.i("UpdateManager", "checkUpdateInMainActivity twoMonthMultiple:" + twoMonthMultiple + " lastTwoMonthMultiple:" + lastTwoMonthMultiple);
        }

        // Entering a new period clears the dialog count, so at 180 days after install, for
        // example, the limit of 2 prompts starts over.
        if (lastTwoMonthMultiple != twoMonthMultiple) { //清空DIALOG_COUNT，记录新的倍数
            HashMap<String, Object> updateParams = new HashMap<String, Object>();
            updateParams.put("KEY_LAST_TWO_MONTH_MULTIPLE", twoMonthMultiple);
            prefStore.putAllAndRemove(updateParams, "KEY_DIALOG_COUNT");
        }

        int dialogOpenCount = prefStore.getInt("KEY_DIALOG_COUNT", 0);
        if (LogUtils.logEnabled) {
            Log.i("UpdateManager", "checkUpdateInMainActivity dialogOpenCount:" + dialogOpenCount);
        }
        // At most 2 prompts per 60-day period; the count is raised in handleUpdateInfo.
        if (dialogOpenCount >= 2) {
            return;
        }

        //注册Activity生命周期监听并检查更新
        AppContext.getInstance().addLifecycleListener(this);
        mainActivity = activity;
        updateManager.checkUpdate(new UpdateManager.InfoCallback() {
            @Override
            public void onResult(AppUpdateInfo info) {
                handleUpdateInfo(info);
            }
        });
    }

    /**
     * Manual check behind a cancelable progress dialog. The ProgressCheckCallback is built before
     * checkUpdate so that progressStartTime and the 5 second timeout are in place before any
     * result can arrive.
     */
    public void checkUpdateWithProgress(final Activity activity) {
        // Debug-only hint shown when the automatic main check or the settings check was never
        // invoked.
        if (LogUtils.debugToastEnabled) {
            if (!mainChecked) {
                ToastUtils.show(activity, "首页没有调用检查更新");
            } else if (!settingsChecked) {
                ToastUtils.show(activity, "设置界面没有调用News检测");
            }
        }
        AppContext.getInstance().addLifecycleListener(this);
        // Replaces any earlier progress activity; the new callback also replaces
        // progressStartTime, so a callback from an earlier manual check becomes stale.
        progressActivity = activity;
        final ProgressCheckCallback progressCallback = new ProgressCheckCallback();
        updateManager.checkUpdate(progressCallback);
        AlertDialogs.AlertDialogParams progressParams = AlertDialogs.AlertDialogParams.create(activity);
        progressParams.message = activity.getString(UpdateStringIds.checkingUpdate);
        progressParams.cancelable = true;
        //关闭进度弹窗时取消检查任务
        progressParams.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancelling the dialog zeroes progressStartTime, so a late result fails the
                // start-time check and is dropped.
                progressCallback.onDialogDismissed();
            }
        };
        AlertDialogs.show(activity, progressParams);
    }

    /**
     * Silent check for the settings screen: nothing is shown, and only an UpdateResult with the
     * available flag reaches the listener.
     */
    public void checkUpdateForSettings(final Activity activity, final UpdateCheckListener callback) {
        settingsChecked = true;
        AppContext.getInstance().addLifecycleListener(this);
        settingsActivity = activity;
        settingsCallback = callback;
        updateManager.checkUpdate(new UpdateManager.InfoCallback() {
            @Override
            public void onResult(AppUpdateInfo info) {
                UpdateResult result = new UpdateResult();
                // The flag starts true and is cleared for a failed query, for only IMMEDIATE being
                // allowed, for an installed update and when no update is available. So an
                // available update that is downloading or downloaded reports true.
                boolean available = true;
                if (info == null) {
                    available = false;
                } else if (!info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) &&
                        info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    available = false;
                } else if (info.installStatus() == InstallStatus.INSTALLED || info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                    //已安装或没有可用更新
                    available = false;
                }
                result.setAvailable(available);
                // Reads the field rather than the parameter, so a destroyed settings screen gets
                // no call and a newer checkUpdateForSettings call receives this result instead.
                if (settingsCallback != null) {
                    settingsCallback.onUpdateChecked(result);
                }
            }
        });
    }

    /**
     * Persisted opt-out, false by default; the automatic path checks it before querying and again
     * on the result, while the manual and settings checks ignore it.
     */
    public boolean isUpdateReminderHidden() {
        return prefStore.getBoolean("KEY_HIDE_UPDATE_REMINDER", false);
    }

    public void setUpdateReminderHidden(boolean hidden) {
        prefStore.putBoolean("KEY_HIDE_UPDATE_REMINDER", hidden);
    }

    /**
     * Callback and timeout task for one manual check. Its start time is copied into
     * progressStartTime on construction and serves as the token for the shared state: results act
     * only while the two match. Dismissal or timeout sets progressStartTime to 0, so anything that
     * arrives later is dropped.
     */
    private final class ProgressCheckCallback implements UpdateManager.InfoCallback, Runnable {
        private final long startTime; // 什么时候点的检查更新

        private ProgressCheckCallback() {
            // A start time above 0 is what run and onDialogDismissed test for, so 0 stands for no
            // active check.
            this.startTime = SystemClock.elapsedRealtime();
            progressStartTime = startTime;
            // The 5000 ms timeout is removed in onResult, so it only fires when no result came
            // back in time.
            MainHandler.getInstance().postDelayed(this, 5000);
        }

        /**
         * 处理检查结果：关闭进度弹窗，然后启动更新或给出提示
         */
        private void handleCheckResult(AppUpdateInfo appUpdateInfo) {
            // Stale when the dialog was dismissed, the timeout fired, or a newer check started,
            // including during the delay posted by onResult.
            if (progressStartTime != startTime) {
                return;
            }
            if (progressActivity == null) {
                return;
            }
            BaseDialog.dismiss(progressActivity); // 关闭进度条Dialog
            if (appUpdateInfo == null) {
                ToastUtils.show(progressActivity, UpdateStringIds.noUpdate);
                return;
            }

            int appUpdateType; //支持的更新模式
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) { // 灵活更新
                appUpdateType = AppUpdateType.FLEXIBLE;
            } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) { // 立即更新
                appUpdateType = AppUpdateType.IMMEDIATE;
            } else { //都不支持
                appUpdateType = -1;
            }
            // Uses the same mode preference as handleUpdateInfo, but every outcome here gives the
            // user feedback: no update, downloading, install, or a failure toast.
            if (appUpdateInfo.installStatus() == InstallStatus.INSTALLED || appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE || appUpdateType == -1) {
                ToastUtils.show(progressActivity, UpdateStringIds.noUpdate);
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADING) { //状态: 2 正在下载
                ToastUtils.show(progressActivity, UpdateStringIds.statusDownloading);
            } else {
                boolean result;
                // Unlike the automatic path, a downloaded package is installed at once, without
                // the prompt dialog.
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    // 状态 = 11，直接安装
                    result = updateManager.completeUpdate();
                } else {
                    result = updateManager.startUpdateFlow(appUpdateInfo, appUpdateType, progressActivity, 1059);
                    if (LogUtils.logEnabled) {
                        Log.i("UpdateManager", "onCheckUpdateResult result:" + result);
                    }
                }
                if (!result) {
                    ToastUtils.show(progressActivity, UpdateStringIds.updateFailed);
                }
            }
        }

        @Override
        public void onResult(final AppUpdateInfo appUpdateInfo) {
            // The timeout is removed before the stale check, so even a stale result cancels its
            // own timeout.
            MainHandler.getInstance().removeCallbacks(this);
            if (progressStartTime != startTime) {
                return;
            }
            // Keeps the progress dialog up for at least 2 s: a result after 600 ms waits 1400 ms
            // more, while one after 2500 ms gives -500 and is handled at once.
            final long delta = 2000 - (SystemClock.elapsedRealtime() - startTime);
            if (delta > 0) {
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleCheckResult(appUpdateInfo);
                    }
                }, delta);
            } else {
                handleCheckResult(appUpdateInfo);
            }
        }

        public void onDialogDismissed() {
            if (LogUtils.logEnabled) {
                Log.i("UpdateManager", "onProgressDialogDismiss");
            }
            // Only the first call while a check is active has effect; zeroing makes a pending or
            // delayed result stale, and removing the timeout stops the no-update toast.
            if (progressStartTime > 0) {
                progressStartTime = 0;
                MainHandler.getInstance().removeCallbacks(this);
                if (LogUtils.logEnabled) {
                    Log.i("UpdateManager", "onCheckUpdateResult 关闭进度弹窗取消任务");
                }
            }
        }

        @Override
        public void run() {
            // Fires 5 s after the start when no result arrived. Zeroing first makes any later
            // result stale; then all dialogs close and the user gets the no-update message.
            if (progressStartTime > 0) {
                if (LogUtils.logEnabled) {
                    Log.i("UpdateManager", "onCheckUpdateResult 5秒倒计时结束");
                }
                progressStartTime = 0;
                BaseDialog.dismissAll();
                ToastUtils.show(progressActivity, UpdateStringIds.noUpdate);
            }
        }
    }
}
