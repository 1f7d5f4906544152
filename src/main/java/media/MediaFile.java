/*
 * insert must be called before openOutputStream, because the URI it stores decides where the
 * writes go. Without a successful insert, openOutputStream writes straight to the file at the
 * given path.
 */
package media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import util.AppContext;

/**
 * A file in the shared Downloads collection. Under scoped storage it is created through a
 * MediaStore row (insert) and written through that row's URI.
 */
public class MediaFile {
    private final File file;
    /**
     * Null until insert succeeds; a failed insert resets it to null, so a later open falls back to
     * the file.
     */
    private Uri uri;

    public MediaFile(String path) {
        file = new File(path);
    }

    public File getFile() {
        return file;
    }

    /**
     * Adds the row to MediaStore's Downloads; returns its URI as text, or "" when the insert failed.
     */
    public String insert(ContentValues values) {
        try {
            uri = resolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            uri = null;
        }
        return uri == null ? "" : uri.toString();
    }

    /**
     * Writes through the inserted row when there is one, otherwise to the file itself.
     */
    public OutputStream openOutputStream() throws IOException {
        if (uri != null) {
            OutputStream stream = resolver().openOutputStream(uri);
            // openOutputStream can return null; raising it as an IOException gives callers a
            // single failure path.
            if (stream == null) {
                throw new IOException("No stream for " + uri);
            }
            return stream;
        }
        return new FileOutputStream(file);
    }

    private static ContentResolver resolver() {
        return AppContext.getInstance().getContext().getContentResolver();
    }
}
