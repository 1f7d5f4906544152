/*
 * An AlertDialog whose delete action arrives as a view click listener.
 */
package www.ijoysoft.browser.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.explore.web.browser.R;

/**
 * Asks before deleting: Delete runs the given listener, Cancel only closes.
 */
public class DeleteDialog extends AlertDialog {

    public DeleteDialog(Context context, String message, final View.OnClickListener listener) {
        super(context);
        setMessage(message);
        // A null listener makes Cancel simply dismiss the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Called without a check, so the listener must not be null; it receives the Delete
                // button as the clicked view.
                listener.onClick(getButton(which));
            }
        });
    }
}
