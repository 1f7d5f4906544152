// Stand-in for com.lzy.okserver.model.ProgressExtra1 of the OkGo download server (com.lzy.net:okserver),
// which is not served: only the extra data a download record carries (its key, MIME type and folder).
package com.lzy.okserver.model;

import java.io.Serializable;

/**
 * Extra data of one download: the task key it belongs to, the file's MIME type, and the folder it
 * is saved in (as a path, and as a document-tree content URI when the folder is on removable
 * storage).
 */
public class ProgressExtra1 implements Serializable {
    public final String mKey;
    public String mMimeType;
    public String mFolderAbsolutePath;
    public String mFolderContentUri;

    public ProgressExtra1(String key) {
        mKey = key;
    }
}
