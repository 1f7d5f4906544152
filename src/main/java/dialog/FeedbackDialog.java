/*
 * A DialogFragment whose dialog is a one-message AlertDialog with a confirm button. getInstance
 * returns a fresh fragment on every call.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.explore.web.browser.R;

/**
 * Thanks the user once the feedback was handed to the sending app.
 */
public class FeedbackDialog extends DialogFragment {
    public static FeedbackDialog getInstance() {
        return new FeedbackDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener still closes the dialog, because AlertDialog buttons dismiss on click.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.feedback_thanks)
                .setPositiveButton(R.string.confirm, null)
                .create();
    }
}
