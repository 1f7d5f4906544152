/*
 * Rewrites the stored download folder into a relative, encoded path and then has StorageConfig
 * reload it; a missing setting is left alone.
 */
package upgrade;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import storage.StorageConfig;
import store.PreferenceStore;

/**
 * The 3.7.8 upgrade. From that version the download folder setting (prisario_download_dir) holds
 * the folder's path under the storage root, URL-encoded; older versions stored it as written, or
 * as an absolute path.
 */
public class UpgradeHelper {

    public static void apply(Context context) {
        String stored = PreferenceStore.getInstance().getString("prisario_download_dir", null);
        if (stored == null) {
            return;
        }
        // Decoding first means a value that is already encoded comes out the same. Example:
        // "My%20Files" decodes to "My Files" and encodes back to "My%20Files".
        String folder = Uri.decode(stored);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Only paths under the root followed by "/" are shortened. Example: with root
        // /storage/emulated/0, "/storage/emulated/0/Download" becomes "Download", while the bare
        // root stays as written.
        if (folder.startsWith(root + "/")) {
            folder = folder.substring(root.length() + 1);
        }
        // Uri.encode keeps "/" so that nested folders stay nested.
        PreferenceStore.getInstance().putString("prisario_download_dir", Uri.encode(folder, "/"));
        // The reload comes after the write so StorageConfig picks up the new value.
        StorageConfig.getInstance().reload();
    }
}
