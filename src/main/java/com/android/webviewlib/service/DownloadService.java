/*
 * Runs a foreground service while downloads are active, driven by static helpers that other code
 * calls. The static flags created and downloading are shared by the whole process, so callers can
 * poll them without binding. start sends an action intent. onStartCommand then enters the
 * foreground with a notification built by DownloadNotificationManager, and on the task-done action
 * it schedules a delayed teardown through updateState. stop, onDestroy and both timeout callbacks
 * clear the two flags.
 */
package com.android.webviewlib.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lb.library.service.LifecycleService;

import android.os.Build;

import util.MainHandler;
import util.LogUtils;

import notification.DownloadNotificationManager;

public class DownloadService extends LifecycleService {
    /**
     * Set true by showProgressNotification. Cleared by updateState when stopping, by stop and by
     * onDestroy.
     */
    private static boolean downloading;
    /**
     * Set in onCreate. onStartCommand reads it to discard commands that arrive after stop has
     * cleared it.
     */
    private static boolean created;

    /**
     * Returns false only if starting the service throws; the exception is logged and not rethrown.
     */
    public static boolean start(Context context, String action) {
        try {
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction(action);
            // From O, a service started this way must call startForeground soon after.
            // onStartCommand does this for the two known actions and for commands arriving after
            // stop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return true;
        } catch (Exception e) {
            LogUtils.log("DownloadService", "e1: " + e);
            return false;
        }
    }

    /**
     * Matched with equals in onStartCommand; any other non-null action falls through to
     * START_NOT_STICKY.
     */
    public static String actionUpdateProgress = "ACTION_UPDATE_DOWNLOAD_PROGRESS";
    public static String actionTaskDone = "ACTION_DOWNLOAD_TASK_DONE";

    public static boolean isDownloading() {
        return downloading;
    }


    public static boolean isCreated() {
        return created;
    }

    private void resetState() {
        updateState(true, true);
    }

    private void showProgressNotification(String msg) {
        // Foreground notification id 16666 with the data-sync type. Also marks the service as
        // downloading.
        // The service type exists from Android Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(16666, DownloadNotificationManager.getInstance().getBuilder(getApplicationContext()).build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(16666, DownloadNotificationManager.getInstance().getBuilder(getApplicationContext()).build());
        }
        downloading = true;
    }

    /**
     * Passes isStopForeground to stopForeground(boolean), where true also removes the
     * notification. Both flags become the inverse of isStopService, so every call here, which
     * passes (true, true), clears them and calls stopSelf.
     */
    private void updateState(boolean isStopForeground, boolean isStopService) {
        stopForeground(isStopForeground);
        downloading = !isStopService;
        created = !isStopService;
        if (isStopService) {
            stopSelf();
        }
    }

    /**
     * Clears both flags at once, without waiting for onDestroy, so isCreated reports false as soon
     * as this returns.
     */
    public static void stop(Context context, String action, Bundle extras) {
        try {
            Intent intent = new Intent(context, DownloadService.class);
            if (action != null) {
                intent.setAction(action);
            }
            context.stopService(intent);
            created = false;
            downloading = false;
        } catch (Exception e) {
            LogUtils.logError("DownloadService", e);
        }
    }

    /**
     * Platform callback when the foreground service's allowed run time ends; the service stops
     * itself before delegating to super.
     */
    @Override
    public void onTimeout(int startId) {
        LogUtils.log("DownloadService", "onTimeout ... startId: " + startId);
        updateState(true, true);
        super.onTimeout(startId);
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        LogUtils.log("DownloadService", "onTimeout ... startId: " + startId + " fgsType: " + fgsType);
        updateState(true, true);
        super.onTimeout(startId, fgsType);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        created = true;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        created = false;
        downloading = false;
        super.onDestroy();
    }

    /**
     * @return START_STICKY    系统会在资源允许的情况下, 把服务进程重启, 然后重新创建服务, 并且调用 onStartCommand() 方法;
     * START_NOT_STICKY: 当服务进程被杀死后系统不会自动重启即使系统有足够的资源.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can deliver a null intent when it recreates a sticky service after its
        // process was killed. That case returns non-sticky without doing anything.
        String action = intent != null ? intent.getAction() : null;
        LogUtils.log("DownloadService", "onStartCommand:" + action);
        if (action == null) {
            return START_NOT_STICKY;
        }

        // Skips commands that arrive after stop() has cleared the created flag. Such a command
        // still enters the foreground, as a foreground start must, and then stops the service.
        if (!isCreated()) {
            showProgressNotification(null);
            updateState(true, true);
            return START_NOT_STICKY;
        }

        // START_STICKY only while progress is being reported, so a download killed mid-way may
        // bring the service back.
        if (actionUpdateProgress.equals(action)) {
            showProgressNotification(null);
            return START_STICKY;
        } else if (actionTaskDone.equals(action)) {
            // After 1000 ms, resetState leaves the foreground, removes the notification, clears
            // both flags and stops the service.
            showProgressNotification(null);
            MainHandler.getInstance().postDelayed(this::resetState, 1000L);
        }
        return START_NOT_STICKY;
    }

}
