/*
 * Wraps a Uri and an optional File. Existence checks and deletion use the File when one was given;
 * otherwise they go through the content resolver and DocumentsContract for the Uri. The Uri is
 * kept in both cases and getUri returns it as given.
 */
package document;

import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

import util.AppContext;

/**
 * A file found by FileUriHelper: either a plain file, or a document inside a folder the user
 * granted through the system picker.
 */
public class FileUriResult {
    private final Uri uri;
    // Set only for a plain file.
    private final File file;

    public FileUriResult(Uri uri, File file) {
        this.uri = uri;
        this.file = file;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean exists() {
        if (file != null) {
            return file.exists();
        }
        Cursor cursor = null;
        try {
            cursor = AppContext.getInstance().getContext().getContentResolver().query(uri,
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            // Asks only for the document id column; one or more rows means the provider still
            // knows the document.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            // A document that is gone, or a revoked grant, reads as missing.
            return false;
        } finally {
            if (cursor != null) {
                // Closed on every path, including after a failed query.
                cursor.close();
            }
        }
    }

    public boolean delete() {
        if (file != null) {
            return file.delete();
        }
        try {
            // Deletion goes through the document's provider; any exception counts as not deleted.
            return DocumentsContract.deleteDocument(AppContext.getInstance().getContext().getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }
}
