/*
 * An immutable event carrying the chosen backup target Uri, fixed when the event is built.
 */
package event;

import android.net.Uri;

/**
 * The document the user chose to write the bookmark backup to.
 */
public class BookmarkBackupEvent {
    private final Uri path;

    public BookmarkBackupEvent(Uri path) {
        this.path = path;
    }

    public Uri getPath() {
        return path;
    }
}
