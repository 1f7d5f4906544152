/*
 * Settings screen for automatic weather updates: a switch turns them on or off, a dialog picks the
 * update interval in hours, and a time picker sets two daily times. hour, minute and mode are
 * shared state. AutoUpdatClick loads the stored time into hour and minute and sets mode.
 * AutoUpdateCallbackImpl then overwrites hour and minute with the picked values, and
 * updateTimeText writes the text and the preference for the slot that mode names. Each change is
 * written to PrefStore and followed by UpdateWeatherByWidgetService.schedule, and the static
 * nested listener classes hold the activity and forward events to it.
 */
package yong.desk.weather;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.CompoundButton;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.data.PrefStore;
import com.weather.data.TimeUtil;
import com.lb.library.AndroidUtil;

import yong.desk.weather.dialog.AutoUpdateCallback;
import yong.desk.weather.dialog.TimePickerDialog;
import yong.desk.weather.service.UpdateWeatherByWidgetService;
import yong.desk.weather.util.SwitchHelper;
import yong.desk.weather.view.IntervalView;

public class AutoUpdateActivity extends AppCompatActivity {
    /**
     * Created with the field initialisers, so it holds this activity before onCreate runs; every
     * picker opened by showTimePicker reports back through it.
     */
    private AutoUpdateCallback timeCallback = new AutoUpdateCallbackImpl(this);
    /**
     * hour and minute first hold the stored time used to open the picker, then the picked time
     * written by AutoUpdateCallbackImpl.
     */
    int hour;
    int minute;
    /**
     * 0 for the first time slot and 1 for the second; updateTimeText reads it.
     */
    int mode;

    /**
     * Mirrors the switch; it is set in onCreate from the stored preference and again on each
     * switch change.
     */
    boolean enabled;
    private TextView intervalText;
    TextView firstTimeText;
    TextView secondTimeText;
    private SwitchCompat autoSwitch;
    LinearLayout timeLayout;
    PrefStore prefStore;
    /**
     * Replaced each time the interval item is tapped, so onIntervalSelected dismisses whichever
     * dialog was created last.
     */
    private AlertDialog dialog;

    /**
     * Pads to two digits, e.g. 7 gives "07" and 12 gives "12".
     */
    static String formatTwoDigits(int value)
    {
        return ((value < 10) ? "0" + String.valueOf(value) : String.valueOf(value));
    }

    private void showTimePicker()
    {
        // Opens at the current hour and minute, so the picker starts at the stored time of the
        // tapped slot.
        new TimePickerDialog(this, timeCallback, hour, minute).show();
    }

    // Shows and stores the picked time; mode 0 is the first time, otherwise the second
    static void updateTimeText(AutoUpdateActivity activity)
    {
        // For example, hour 9 and minute 5 give "09:05".
        String time = formatTwoDigits(activity.hour) + ":" + formatTwoDigits(activity.minute);
        if (activity.mode == 0)
        {
            activity.firstTimeText.setText(time);
            activity.prefStore.setFirstTime(time);
            return;
        }
        activity.secondTimeText.setText(time);
        activity.prefStore.setSecondTime(time);
    }

    /**
     * Dispatches taps by view id: back ends the screen, the interval item opens a dialog, and each
     * time item opens the picker for its slot. Other ids do nothing.
     */
    public void AutoUpdatClick(View view)
    {
        if (view.getId() == R.id.auto_update_back)
        {
            AndroidUtil.end(this);
        } else if (view.getId() == R.id.update_interval_item)
        {
            // The clicked view is no longer needed, so the parameter is reused for the inflated
            // dialog content.
            view = LayoutInflater.from(this).inflate(R.layout.dialog_interval, null);
            ((IntervalView)view.findViewById(R.id.interval_view)).setListener(new IntervalSelectListener(this));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            dialog = builder.create();
            dialog.setCancelable(true);
            dialog.show();
        } else if (view.getId() == R.id.time_item_first)
        {
            // Field 0 of the stored time is the hour and field 1 is the minute. mode tells
            // updateTimeText which slot the picked time goes to.
            hour = TimeUtil.getTimeField(PrefStore.getFirstTime(), 0);
            minute = TimeUtil.getTimeField(PrefStore.getFirstTime(), 1);
            showTimePicker();
            mode = 0;
        } else if (view.getId() == R.id.time_item_second)
        {
            // Same as the first slot, but mode 1 routes the picked time to the second text and
            // preference.
            hour = TimeUtil.getTimeField(PrefStore.getSecondTime(), 0);
            minute = TimeUtil.getTimeField(PrefStore.getSecondTime(), 1);
            showTimePicker();
            mode = 1;
        }
    }

    /**
     * Needs the interval dialog from AutoUpdatClick. dialog stays null until that dialog has been
     * created once.
     */
    public final void onIntervalSelected(int hours)
    {
        dialog.dismiss();
        // For example, 3 hours shows "3" followed directly by the interval unit string.
        intervalText.setText(hours + getResources().getString(R.string.interval_unit));
        prefStore.setUpdateInterval(hours);
        // Runs after the new interval has been stored.
        UpdateWeatherByWidgetService.schedule(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_auto_update);
        // Setters go through this instance, while the reads below use PrefStore's static getters;
        // the instance is built before any of them.
        prefStore = new PrefStore(this);
        enabled = PrefStore.isAutoUpdateEnabled();
        intervalText = ((TextView)findViewById(R.id.interval_text));
        firstTimeText = ((TextView)findViewById(R.id.time_text_first));
        secondTimeText = ((TextView)findViewById(R.id.time_text_second));
        timeLayout = ((LinearLayout)findViewById(R.id.time_layout));
        autoSwitch = ((SwitchCompat)findViewById(R.id.auto_update_switch));
        SwitchHelper.styleSwitch(autoSwitch, this);
        autoSwitch.setOnCheckedChangeListener(new AutoUpdateSwitchListener(this));
        // For example, a stored interval of 3 shows "3 " followed by the unit string.
        intervalText.setText(PrefStore.getUpdateInterval() + " " + getResources().getString(R.string.interval_unit));
        firstTimeText.setText(PrefStore.getFirstTime());
        secondTimeText.setText(PrefStore.getSecondTime());
        int visibility;
        // The time rows appear only while auto update is enabled.
        if (enabled) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        timeLayout.setVisibility(visibility);
        // Runs after the listener is attached. Restoring true therefore also calls
        // AutoUpdateSwitchListener; restoring false leaves the switch unchanged and calls nothing.
        autoSwitch.setChecked(enabled);
    }

    /**
     * Receives the picked time: it stores the time in the activity's shared fields, lets
     * updateTimeText show and save it for the slot in mode, then reschedules updates.
     */
    static class AutoUpdateCallbackImpl implements AutoUpdateCallback {
        private final AutoUpdateActivity activity;

        AutoUpdateCallbackImpl(AutoUpdateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTimeSet(int hour, int minute) {
            activity.hour = hour;
            activity.minute = minute;
            updateTimeText(activity);
            // Scheduling follows the preference write done in updateTimeText.
            UpdateWeatherByWidgetService.schedule(activity);
        }
    }

    /**
     * Forwards an interval chosen in IntervalView to onIntervalSelected, which dismisses the
     * dialog and stores the value.
     */
    static class IntervalSelectListener implements IntervalView.IntervalChangeListener {
        private final AutoUpdateActivity activity;

        IntervalSelectListener(AutoUpdateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onIntervalChanged(int hours) {
            activity.onIntervalSelected(hours);
        }
    }

    /** Keeps the switch and shows the two times only while auto update is on. */
    static class AutoUpdateSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private final AutoUpdateActivity activity;

        AutoUpdateSwitchListener(AutoUpdateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // The order is field, preference, time rows, then scheduling, so schedule runs after
            // the new state is stored.
            activity.enabled = isChecked;
            activity.prefStore.setAutoUpdateEnabled(isChecked);
            activity.timeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            UpdateWeatherByWidgetService.schedule(activity);
        }
    }
}
