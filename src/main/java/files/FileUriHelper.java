/*
 * Turns a file under a download folder into a file Uri, or into a document Uri under the folder's
 * granted tree by appending the file's path below the folder to the tree's document id.
 * findDocument maps both the file and its parent, and when asked, creates a missing file by path
 * or through DocumentsContract, depending on the parent's scheme.
 */
package files;

import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import document.FileUriResult;
import util.AppContext;

/**
 * Maps a file path inside the download folder to something the app can open: the file itself, or,
 * when the folder was granted as a document tree (removable storage), the document URI under that
 * tree.
 */
public class FileUriHelper {

    /**
     * folderPath is the folder's path and folderUri its tree URI; with no tree URI, or a file
     * outside the folder, the plain file is used.
     */
    public static FileUriResult getDocument(File file, String folderPath, String folderUri) {
        if (TextUtils.isEmpty(folderUri) || TextUtils.isEmpty(folderPath)) {
            // Plain-file results carry the File alongside the Uri; document results carry null
            // instead.
            return new FileUriResult(Uri.fromFile(file), file);
        }
        String folder = new File(folderPath).getAbsolutePath();
        String path = file.getAbsolutePath();
        // Checking against folder + "/" keeps a sibling such as /a/bc from counting as inside
        // /a/b.
        if (!path.equals(folder) && !path.startsWith(folder + "/")) {
            return new FileUriResult(Uri.fromFile(file), file);
        }
        Uri tree = Uri.parse(folderUri);
        String documentId = DocumentsContract.getTreeDocumentId(tree);
        // Example: tree id primary:Download, folder /x/Download and file /x/Download/a.txt give
        // the id primary:Download/a.txt; the folder itself keeps the bare tree id.
        if (path.length() > folder.length()) {
            documentId += path.substring(folder.length());
        }
        return new FileUriResult(DocumentsContract.buildDocumentUriUsingTree(tree, documentId), null);
    }

    /**
     * Like getDocument; with create, a missing file is created (empty, of mimeType) in its folder.
     */
    public static FileUriResult findDocument(File file, boolean create, String folderPath, String folderUri, String mimeType) {
        FileUriResult result = getDocument(file, folderPath, folderUri);
        if (!create || result.exists()) {
            return result;
        }
        FileUriResult parent = getDocument(file.getParentFile(), folderPath, folderUri);
        try {
            // A file-scheme parent means the folder is reached by path, so the file is made with
            // mkdirs and createNewFile, and the file Uri is returned either way.
            if (parent.getUri().getScheme().equals("file")) {
                file.getParentFile().mkdirs();
                file.createNewFile();
                return result;
            }
            // A null from createDocument falls back to the uncreated result.
            Uri created = DocumentsContract.createDocument(AppContext.getInstance().getContext().getContentResolver(),
                    parent.getUri(), mimeType, file.getName());
            return created == null ? result : new FileUriResult(created, null);
        } catch (IOException | RuntimeException e) {
            // The caller sees the missing file through exists().
            return result;
        }
    }
}
