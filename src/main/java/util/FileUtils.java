/*
 * Deletes files and whole folder trees, checks paths, and names the app's private storage folder,
 * using internal storage when external storage is missing.
 */
package util;

import android.content.Context;

import java.io.File;

/**
 * File helpers and the app's own folder.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. Returns true when nothing is left.
     */
    public static boolean deleteFile(File file) {
        // Having nothing to delete counts as success, and that includes a null file.
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles gives null for a plain file, so only folders recurse. A child that fails to
        // delete leaves its folder non-empty, which makes the final delete return false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The app's external files folder (internal files folder when no external storage is
     * mounted), with a trailing slash.
     */
    public static String getAppDir() {
        Context context = AppContext.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }
}
