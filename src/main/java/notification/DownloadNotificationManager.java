/*
 * One shared instance returns a new builder on each call, so anything a caller adds to one builder
 * does not carry over to the next. The channel and icon come from DownloadEngine.
 */
package notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.explore.web.browser.R;

import download.DownloadEngine;

/**
 * The notification the download service shows while it runs in the foreground, on the download
 * engine's channel and with its icon.
 */
public class DownloadNotificationManager {

    private static final DownloadNotificationManager instance = new DownloadNotificationManager();

    public static DownloadNotificationManager getInstance() {
        return instance;
    }

    public NotificationCompat.Builder getBuilder(Context context) {
        // setOnlyAlertOnce keeps later updates of the same notification from sounding or vibrating
        // again.
        return new NotificationCompat.Builder(context, DownloadEngine.CHANNEL_ID)
                .setSmallIcon(DownloadEngine.getInstance().getSmallIcon())
                .setContentTitle(context.getString(R.string.downloading2))
                .setOnlyAlertOnce(true);
    }
}
