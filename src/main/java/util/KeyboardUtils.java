/*
 * Opens and closes the soft keyboard for a view through the input method service, and can tie both
 * to an edit text's focus. Hiding works from a given view, the focused view or the window itself.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    public static void showKeyboard(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        // The keyboard attaches to the focused view, so focus is taken before the keyboard is
        // requested.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a soft request, and the system may ignore it.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A null view hides the keyboard of whatever window the activity shows.
     */
    public static void hideKeyboard(View view, Activity activity) {
        if (activity == null) {
            return;
        }
        if (view == null) {
            view = activity.getCurrentFocus();
        }
        // With no focused view, the decor view still carries the window token, so the keyboard can
        // still be hidden.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view, Activity activity) {
        hideKeyboard(view, activity);
    }

    /**
     * The keyboard follows the field's focus: it opens when the field gains focus and closes when
     * it loses it.
     */
    public static void bindEditText(final EditText editText, final Activity activity) {
        // A view keeps only one focus listener, so this replaces any listener set earlier.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(v, activity);
                } else {
                    hideKeyboard(v, activity);
                }
            }
        });
    }
}
