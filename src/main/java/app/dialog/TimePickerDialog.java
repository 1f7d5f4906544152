/*
 * Wraps a 24-hour TimePicker in a DialogHelper with cancel and confirm buttons. setTime splits a
 * minute count into hour and minute; confirm closes the dialog and reports hour * 60 + minute to
 * the listener. Cancel has no listener, so it only closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.TimePicker;

import com.explore.web.browser.R;

import app.dialog2.DialogHelper;
import app.ui.BrowserUtils;

/**
 * Picks a time of day, in minutes since midnight (19:00 is 1140), the unit the night-mode times
 * are stored in.
 */
public class TimePickerDialog {
    private final TimePicker picker;
    private final DialogHelper dialog;
    private OnTimeSetListener listener;

    public TimePickerDialog(Activity activity) {
        picker = new TimePicker(activity);
        picker.setIs24HourView(true);
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.contentView = picker;
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(R.string.confirm);
        // DialogHelper leaves closing to a button's own listener, so this listener has to dismiss
        // the dialog itself.
        params.positiveListener = (d, which) -> {
            d.dismiss();
            if (listener != null) {
                // The 60L makes the sum a long to match onTimeSet. For example, 07:30 gives 7 * 60
                // + 30 = 450.
                listener.onTimeSet(picker.getHour() * 60L + picker.getMinute());
            }
        };
        dialog = new DialogHelper(activity, params);
    }

    public void setTime(long time) {
        // Values past one day wrap round. For example, 1500 gives 1500 / 60 = 25, and 25 % 24 = 1
        // for the hour, with 1500 % 60 = 0 for the minute, so 01:00.
        picker.setHour((int) (time / 60 % 24));
        picker.setMinute((int) (time % 60));
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * The picker lays itself out again for the new orientation while the dialog stays open.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        picker.requestLayout();
    }

    public interface OnTimeSetListener {
        void onTimeSet(long time);
    }
}
