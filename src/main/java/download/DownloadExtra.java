/*
 * Holds data kept beside one DownloadItem: only the task key is fixed at construction, while the
 * MIME type and both folder fields are set later and may stay null.
 */
package download;

import java.io.Serializable;

/**
 * Extra data of one download: the task key it belongs to, the file's MIME type, and the folder it
 * is saved in (as a path, and as a document-tree content URI when the folder is on removable
 * storage).
 */
public class DownloadExtra implements Serializable {
    public final String mKey;
    public String mMimeType;
    public String mFolderAbsolutePath;
    public String mFolderContentUri;

    public DownloadExtra(String key) {
        mKey = key;
    }
}
