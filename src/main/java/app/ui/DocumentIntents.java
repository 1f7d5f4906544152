/*
 * Wraps the Storage Access Framework pickers: createDocument and openDocument start the system
 * create or open screen for a result, and the two result handlers turn the returned URI into an
 * EventBus event. The picker must be started with request code 710 for a bookmark backup or 720
 * for an import, and onActivityResult must be forwarded to the matching handler, which posts
 * BookmarkBackupEvent or BookmarkImportEvent so a subscriber does the file work.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import event.BookmarkBackupEvent;
import event.BookmarkImportEvent;
import org.greenrobot.eventbus.EventBus;
import util.LogUtils;

public class DocumentIntents {

    public static void createDocument(Activity activity, String fileName, String mimeType, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType(mimeType);
        // CATEGORY_OPENABLE limits the picker to locations whose documents can be opened as
        // streams; EXTRA_TITLE only suggests the file name, which the user may change.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openDocument(Activity activity, String mimeType, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType(mimeType);
        // Start the picker in the Download folder where supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                    Uri.parse("content://com.android.externalstorage.documents/document/primary:Download"));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void onBackupBookmarksResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Cancelled pickers, other request codes and missing data fall through without effect, so
        // every activity result can be passed here; only a successful 710 result that carries a
        // URI posts an event.
        if (requestCode == 710 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            LogUtils.log("JaneLog", "备份书签 = " + uri);
            // The backup itself is not written here; the URI is handed to whichever subscriber
            // handles BookmarkBackupEvent on the default bus.
            EventBus.getDefault().post(new BookmarkBackupEvent(uri));
        }
    }

    public static void onImportBookmarksResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 720 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            LogUtils.log("JaneLog", "导入书签 = " + uri);
            EventBus.getDefault().post(new BookmarkImportEvent(uri));
        }
    }
}
