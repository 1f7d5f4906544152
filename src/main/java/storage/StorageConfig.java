/*
 * A lazily created singleton that works out the download folder from StoragePreference and
 * PreferenceStore. reload takes the first case that applies: external storage with a usable
 * granted tree URI, then external storage with a removable volume, then the device's shared
 * storage. It stores the result in downloadPath, downloadUri, encodedFolderName and
 * internalStorage. The getters share reload's lock, so a reader never sees a path from one choice
 * and a URI from another. setCustomUri stores a picker result and reloads; copyFile writes into
 * the current folder either by file path or through a content URI.
 */
package storage;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.core.content.ContextCompat;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import document.FileUriResult;
import files.FileUriHelper;
import files.StorageAccess;
import settings.StoragePreference;
import store.PreferenceStore;
import util.AppContext;

/**
 * The download folder in use. On the device's shared storage it is a folder named by the
 * prisario_download_dir setting (URL-encoded, "Download" by default); on removable storage it is
 * the folder the user granted through the system picker, or the folder of that name on the
 * removable storage chosen in the internal/external list.
 */
public class StorageConfig {

    private static volatile StorageConfig instance;

    /**
     * Public and written only by reload; code reading it directly does so outside the lock.
     */
    public boolean internalStorage = true;
    /**
     * Kept URL-encoded and decoded wherever it becomes a path, e.g. "My%20Files" becomes "My
     * Files".
     */
    private String encodedFolderName;
    private String downloadPath;
    // Tree URI of the granted folder; "" on the device's own storage.
    private String downloadUri = "";

    private StorageConfig() {
        reload();
    }

    public static StorageConfig getInstance() {
        if (instance == null) {
            synchronized (StorageConfig.class) {
                if (instance == null) {
                    instance = new StorageConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Rereads the storage choice and folder name from the settings.
     */
    public synchronized void reload() {
        encodedFolderName = PreferenceStore.getInstance().getString("prisario_download_dir", Environment.DIRECTORY_DOWNLOADS);
        String treeUri = StoragePreference.getInstance().getStorageUri();
        boolean external = StoragePreference.getInstance().isExternalStorage();
        // The tree is tried only when external storage is chosen; an unusable URI gives null and
        // falls through to the removable-volume case.
        String treePath = external ? treePath(treeUri) : null;
        if (treePath != null) {
            internalStorage = false;
            downloadPath = treePath;
            downloadUri = treeUri;
            return;
        }
        // Chosen in the internal/external list: the folder on the removable storage.
        String storagePath = external ? getStoragePath() : null;
        if (storagePath != null) {
            internalStorage = false;
            downloadUri = "";
            // The decoded name is joined to the app's folder on the removable volume, e.g.
            // "Download" becomes a Download subfolder there.
            downloadPath = new File(storagePath, Uri.decode(encodedFolderName)).getAbsolutePath();
            return;
        }
        // Also reached when external storage was chosen but no removable volume is present.
        internalStorage = true;
        downloadUri = "";
        File root = Environment.getExternalStorageDirectory();
        // Under scoped storage only the shared Downloads folder takes new files by path.
        String folder = StorageAccess.getInstance().isScopedStorage() ? Environment.DIRECTORY_DOWNLOADS : Uri.decode(encodedFolderName);
        downloadPath = new File(root, folder).getAbsolutePath();
    }

    /**
     * The app's folder on removable storage (an SD card), or null when the device has none. Apps
     * may write there without a permission.
     */
    public String getStoragePath() {
        // The array has one entry per storage volume, and an entry is null when that volume is
        // unavailable.
        File[] folders = ContextCompat.getExternalFilesDirs(AppContext.getInstance().getContext(), null);
        // The first folder is on the device's own storage, the others on removable volumes.
        for (int i = 1; i < folders.length; i++) {
            if (folders[i] != null) {
                return folders[i].getAbsolutePath();
            }
        }
        return null;
    }

    public void refresh() {
        reload();
    }

    /**
     * Uses a folder granted through the system picker. Returns false for a URI that is not a
     * document tree on a known volume.
     */
    public boolean setCustomUri(Uri uri) {
        // Every check runs before anything is stored, so a rejected URI leaves the settings
        // unchanged.
        if (uri == null || !DocumentsContract.isTreeUri(uri) || treePath(uri.toString()) == null) {
            return false;
        }
        StoragePreference.getInstance().setStorageUri(uri.toString());
        // The external flag is set too, so that reload takes the tree branch.
        StoragePreference.getInstance().setExternal(true);
        reload();
        return true;
    }

    /**
     * The path of a tree URI of the external-storage provider: "primary:Download" is the Download
     * folder of the device's storage, "1A2B-3C4D:Music" the Music folder of that volume.
     */
    private static String treePath(String treeUri) {
        // No pick yet, stored as "", gives null.
        if (treeUri == null || treeUri.isEmpty()) {
            return null;
        }
        String documentId;
        try {
            // A URI that is not a tree makes getTreeDocumentId throw, which counts as unusable.
            documentId = DocumentsContract.getTreeDocumentId(Uri.parse(treeUri));
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = documentId.indexOf(':');
        // A document id with no volume prefix cannot be mapped to a path.
        if (colon < 0) {
            return null;
        }
        String volume = documentId.substring(0, colon);
        String relative = documentId.substring(colon + 1);
        // A volume other than the primary one is mapped under /storage, e.g. "1A2B-3C4D:Music"
        // gives /storage/1A2B-3C4D/Music.
        File root = "primary".equals(volume) ? Environment.getExternalStorageDirectory() : new File("/storage", volume);
        // An id that names a whole volume, such as "primary:", gives that volume's root.
        return relative.isEmpty() ? root.getAbsolutePath() : new File(root, relative).getAbsolutePath();
    }

    public synchronized String getDownloadPath() {
        return downloadPath;
    }

    public synchronized String getDownloadUri() {
        return downloadUri;
    }

    public synchronized String getEncodedFolderName() {
        return encodedFolderName;
    }

    /**
     * Copies a file into the download folder (through its document URI when the folder is a
     * granted tree); with deleteSource the original is removed afterwards. Returns false on failure.
     */
    public boolean copyFile(String sourcePath, String targetPath, boolean deleteSource) {
        File target = new File(targetPath);
        // The scheme of the returned URI decides how the target is opened: a file URI by path,
        // anything else through the content resolver.
        FileUriResult result = FileUriHelper.findDocument(target, true, getDownloadPath(), getDownloadUri(), "*/*");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            if ("file".equals(result.getUri().getScheme())) {
                out = new FileOutputStream(target);
            } else {
                out = AppContext.getInstance().getContext().getContentResolver().openOutputStream(result.getUri());
            }
            // The resolver may give no stream; this counts as failure, and the source is kept.
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            // After a failure the source is never deleted, and a partly written target may remain.
            return false;
        } finally {
            // The finally block runs on the early returns as well, so both streams are closed
            // every time.
            closeQuietly(in);
            closeQuietly(out);
        }
        if (deleteSource) {
            // The result of the delete is not checked, so true is returned even if the source
            // could not be deleted.
            new File(sourcePath).delete();
        }
        return true;
    }

    private static void closeQuietly(Closeable closeable) {
        // Null when the stream was never opened, e.g. when the source file is missing.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
