/*
 * Builds the PendingIntents a download notification uses and decodes them when they come back. The
 * content intent reopens MainActivity, while pause and restore are broadcasts limited to this
 * package; all three carry the task tag under "download_progress_tag". handleDownloadIntent
 * reverses this: it matches the action, reads the tag back, and opens the download page or pauses
 * or resumes the task found in DownloadEngine.
 */
package app.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;

import download.DownloadEngine;
import storage.DownloadTask;
import util.PendingFlags;

public class DownloadNotificationIntents {

    /**
     * The flags passed to the platform come from PendingFlags.getFlags().
     */
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode,
                                                         Intent intent, int currentFlags) {
        return PendingIntent.getActivity(context, requestCode, intent, PendingFlags.getFlags());
    }

    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode,
                                                          Intent intent, int currentFlags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingFlags.getFlags());
    }

    public static PendingIntent createContentIntent(Context context, String tag) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.prisario.browser.download.content");
        intent.putExtra("download_progress_tag", tag);
        // A request code taken from elapsedRealtime and truncated to int differs between calls, so
        // PendingIntents built for different tags are not merged; the platform treats intents that
        // differ only in their extras as the same PendingIntent.
        return getActivityPendingIntent(context, (int) SystemClock.elapsedRealtime(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createPauseIntent(Context context, String tag) {
        Intent intent = new Intent("com.prisario.browser.download.pause");
        // Explicit to this app: MainActivity's receiver is registered not exported.
        intent.setPackage(context.getPackageName());
        intent.putExtra("download_progress_tag", tag);
        // Same per-call request code as the content intent, so each notification's pause action
        // keeps its own tag.
        return getBroadcastPendingIntent(context, (int) SystemClock.elapsedRealtime(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createRestoreIntent(Context context, String tag) {
        Intent intent = new Intent("com.prisario.browser.download.restore");
        // Explicit to this app: MainActivity's receiver is registered not exported.
        intent.setPackage(context.getPackageName());
        intent.putExtra("download_progress_tag", tag);
        return getBroadcastPendingIntent(context, (int) SystemClock.elapsedRealtime(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns true when the intent carries one of the three download actions, even if no task
     * matches the tag, so the caller can stop further handling; any other action, or a null
     * action, returns false.
     */
    public static boolean handleDownloadIntent(Activity activity, Intent intent) {
        if ("com.prisario.browser.download.content".equals(intent.getAction())) {
            DownloadActivity.openDownloadPage(activity,
                    intent.getStringExtra("download_progress_tag"));
            return true;
        }
        if ("com.prisario.browser.download.pause".equals(intent.getAction())) {
            String tag = intent.getStringExtra("download_progress_tag");
            // getTask can return null for a tag it no longer holds; that case is ignored and the
            // action still counts as handled.
            DownloadTask downloadTask = DownloadEngine.getInstance().getTask(tag);
            if (downloadTask != null) {
                downloadTask.pause();
            }
            return true;
        }
        if ("com.prisario.browser.download.restore".equals(intent.getAction())) {
            String tag = intent.getStringExtra("download_progress_tag");
            DownloadTask downloadTask = DownloadEngine.getInstance().getTask(tag);
            if (downloadTask != null) {
                downloadTask.resume();
            }
            return true;
        }
        return false;
    }
}
