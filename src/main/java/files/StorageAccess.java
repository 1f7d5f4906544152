/*
 * Answers storage questions from the Android version, the legacy-storage flag and file
 * permissions, through one shared instance created eagerly.
 */
package files;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * How this device lets the app reach shared storage.
 */
public class StorageAccess {

    private static final StorageAccess instance = new StorageAccess();

    public static StorageAccess getInstance() {
        return instance;
    }

    /**
     * True from Android 10 on, unless the app still runs with legacy external storage: shared files
     * are then reached through MediaStore and content URIs.
     */
    public boolean isScopedStorage() {
        // The SDK check comes first, so isExternalStorageLegacy, which exists only from Android 10
        // on, is never reached on older versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    /**
     * Whether downloads may go to an internal/external choice of folder by path; under scoped
     * storage the user picks a folder through the system picker instead.
     */
    public boolean supportsStorageChoice() {
        return !isScopedStorage();
    }

    /**
     * Whether the file at path can be written with plain file calls: its nearest existing folder is
     * writable. Folders on removable storage are not, and need a document URI instead.
     */
    public boolean canAccessDirectly(String path) {
        if (path == null) {
            return false;
        }
        // Starts at the parent, so the file itself need not exist; for /a/b/c.txt with only /a
        // present, /a decides.
        File folder = new File(path).getParentFile();
        while (folder != null && !folder.exists()) {
            folder = folder.getParentFile();
        }
        // Walking past the root yields null, which counts as not writable.
        return folder != null && folder.canWrite();
    }
}
