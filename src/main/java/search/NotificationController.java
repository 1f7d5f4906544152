/*
 * Posts and removes one ongoing, low-importance notification whose tap opens either the weather
 * screen or the main screen's search. The target is chosen again from the stored notification type
 * each time showNotification runs. System services and the PendingIntent all go through the
 * application context, while release asks the activity whether it is finishing before it cancels.
 * Posting again with the same NOTIFICATION_ID replaces the shown notification rather than adding a
 * second one.
 */
package search;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.explore.web.browser.R;
import com.prisario.browser.activity.MainActivity;

import app.ui.AppPreferences;

/**
 * The ongoing quick notification, switched on in the notification settings. Type 0
 * (prisario_notification_type) opens the weather screen, type 1 the search screen.
 */
public class NotificationController {
    private static final String CHANNEL_ID = "quick_notification";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Taken from the activity in the constructor; every notification call uses this context, not
     * the activity itself.
     */
    private final Context context;
    private final Activity activity;

    public NotificationController(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public void showNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            // Creating a channel whose id already exists adds no second channel, so this runs on
            // every show.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.search), NotificationManager.IMPORTANCE_LOW));
        }
        // Any stored value other than 0 falls to the search branch, so 1 and 5 both open search.
        boolean weather = AppPreferences.getInstance().getInt("prisario_notification_type", 0) == 0;
        Intent intent;
        if (weather) {
            // The weather screen is named by a class-name string, so no class reference to it is
            // needed here.
            intent = new Intent().setClassName(context, "com.prisario.browser.activity.WeatherActivity");
        } else {
            // MainActivity.handleIntent opens the search screen for this action.
            intent = new Intent(context, MainActivity.class).setAction("com.prisario.music.ACTION_SEARCH");
        }
        // Starting an activity from a non-activity context, as a notification tap does, needs a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Android 12 and later require a PendingIntent to declare its mutability, which
        // FLAG_IMMUTABLE does; FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent
        // instead of keeping its old extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_search)
                .setContentTitle(context.getString(weather ? R.string.weather : R.string.search))
                .setContentText(weather ? null : context.getString(R.string.search_or_type_url))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setShowWhen(false);
        try {
            // When posting is refused, nothing is shown, retried or reported.
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            // Notifications are not allowed for the app.
        }
    }

    public void cancelNotification() {
        // Cancelling while nothing is shown does nothing.
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }

    /**
     * When the main screen closes for good, the notification goes with it; a screen recreated on
     * rotation keeps it.
     */
    public void release() {
        if (activity.isFinishing()) {
            cancelNotification();
        }
    }
}
