/*
 * An immutable event carrying the Uri of the picked import file, set once in the constructor.
 */
package event;

import android.net.Uri;

/**
 * The bookmark file the user chose to import.
 */
public class BookmarkImportEvent {
    private final Uri path;

    public BookmarkImportEvent(Uri path) {
        this.path = path;
    }

    public Uri getPath() {
        return path;
    }
}
