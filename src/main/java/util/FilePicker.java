/*
 * Opens a picker for images that can be opened as a stream. When no app handles the request, the
 * error is logged and nothing opens.
 */
package util;

import android.app.Activity;
import android.content.Intent;

/**
 * Lets the user pick a file in another app; the pick comes back as an activity result.
 */
public class FilePicker {
    public interface PickCallback<T> {
        void onAttachmentPicked(T item);
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // The pick arrives in the activity's onActivityResult with this requestCode.
            activity.startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.error(e.getMessage());
        }
    }
}
