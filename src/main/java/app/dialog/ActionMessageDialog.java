/*
 * Wraps one Snackbar attached to the activity's content view. The action version shows for the
 * long duration and the plain version for the short one. setAction adds the Open button only on
 * the action version. setAction returns this, so it can be chained before show.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import com.explore.web.browser.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * A short message bar at the bottom of the activity, in night or day colours, optionally with an
 * "Open" action. It hides by itself after a few seconds.
 */
public class ActionMessageDialog {
    private final Snackbar snackbar;
    private final boolean withAction;

    private ActionMessageDialog(Activity activity, String message, boolean night, boolean withAction) {
        this.withAction = withAction;
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message,
                withAction ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        // The background and text colours are fixed per mode rather than taken from ThemeManager.
        snackbar.setBackgroundTint(night ? 0xff2b2b2b : 0xfff5f5f5);
        snackbar.setTextColor(night ? 0xb3ffffff : 0xde000000);
    }

    public static ActionMessageDialog create(Activity activity, String message, boolean night) {
        return new ActionMessageDialog(activity, message, night, false);
    }

    public static ActionMessageDialog createWithAction(Activity activity, String message, boolean night) {
        return new ActionMessageDialog(activity, message, night, true);
    }

    public ActionMessageDialog setAction(final OnActionClickListener listener) {
        // On a dialog made with create, the listener is dropped without being stored.
        if (withAction) {
            snackbar.setAction(R.string.open, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });
        }
        return this;
    }

    public void show() {
        snackbar.show();
    }

    public interface OnActionClickListener {
        void onClick(View v);
    }
}
