/*
 * Stands in for the system media store in Robolectric: insert gives out a row URI and remembers
 * the file it stands for, and openFile then opens that file so the caller can write through the
 * URI. The other queries answer with nothing.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the device's MediaStore, which Robolectric does not have: a row inserted into a
 * collection is the file RELATIVE_PATH/DISPLAY_NAME on external storage, written through the row's
 * URI.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Row URI to target file; kept in memory by this provider instance only.
     */
    private final Map<Uri, File> files = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The relative path from the inserted values is placed under external storage, and mkdirs
        // creates any missing folders.
        File folder = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        folder.mkdirs();
        // Ids count from 1 in insertion order; the first insert gives the collection URI with /1
        // appended.
        Uri row = ContentUris.withAppendedId(uri, files.size() + 1);
        files.put(row, new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
        return row;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // MODE_CREATE is added to the requested mode, so the file need not exist before the first
        // write; the URI must come from insert, or there is no file to open.
        return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
