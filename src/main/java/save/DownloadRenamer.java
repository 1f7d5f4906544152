/*
 * Renames a finished download, either on the file system or through the document provider. It then
 * stores the new name and path in its DownloadItem via DownloadEngine.update and reports the
 * outcome as one of the int codes below.
 */
package save;

import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

import document.FileUriResult;
import download.DownloadExtra;
import download.DownloadItem;
import download.DownloadEngine;
import files.FileUriHelper;
import util.AppContext;

/**
 * Renames a downloaded file and its list entry.
 */
public class DownloadRenamer {

    public static final int RENAMED = 0;
    public static final int NAME_TAKEN = -1;
    public static final int FAILED = -2;

    /**
     * fullName includes the extension. Returns RENAMED, NAME_TAKEN when the folder already has
     * such a file, or FAILED (also while the file is still downloading).
     */
    public static int renameFile(DownloadItem item, String fullName) {
        // Waiting and loading items are refused before any file is touched.
        if (item.status == DownloadItem.STATUS_WAITING || item.status == DownloadItem.STATUS_LOADING) {
            return FAILED;
        }
        File file = new File(item.filePath);
        // The new name always stays in the file's current folder.
        File target = new File(file.getParentFile(), fullName);
        String folderPath = null;
        String folderUri = null;
        if (item.extra instanceof DownloadExtra) {
            folderPath = ((DownloadExtra) item.extra).mFolderAbsolutePath;
            folderUri = ((DownloadExtra) item.extra).mFolderContentUri;
        }
        // Existence is checked through FileUriHelper with the item's folder path and content URI,
        // the same resolution the rename below uses.
        if (FileUriHelper.getDocument(target, folderPath, folderUri).exists()) {
            return NAME_TAKEN;
        }
        FileUriResult source = FileUriHelper.getDocument(file, folderPath, folderUri);
        // A file scheme is renamed on the file system; any other URI goes through
        // DocumentsContract, where an exception counts as FAILED.
        if ("file".equals(source.getUri().getScheme())) {
            if (!file.renameTo(target)) {
                return FAILED;
            }
        } else {
            try {
                Uri renamed = DocumentsContract.renameDocument(AppContext.getInstance().getContext().getContentResolver(), source.getUri(), fullName);
                if (renamed == null) {
                    return FAILED;
                }
            } catch (Exception e) {
                return FAILED;
            }
        }
        // The item changes only after a successful rename, so a failure leaves its name and path
        // as they were.
        item.fileName = fullName;
        item.filePath = target.getPath();
        DownloadEngine.getInstance().update(item);
        return RENAMED;
    }
}
