package yong.desk.weather.dialog;

import android.content.Context;
import android.widget.TimePicker;

/**
 * Picks an hour and minute (24-hour) and hands them to the callback.
 */
public class TimePickerDialog extends android.app.TimePickerDialog {
    public TimePickerDialog(Context context, final AutoUpdateCallback callback, int hour, int minute) {
        // The listener forwards the picked time to the callback. The final true argument makes the
        // picker 24-hour, with hour and minute as the preset time.
        super(context, new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                callback.onTimeSet(hourOfDay, minuteOfHour);
            }
        }, hour, minute, true);
    }
}
