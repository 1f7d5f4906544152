/*
 * Receives the hour (0 to 23) and minute picked in the dialog.
 */
package yong.desk.weather.dialog;

/**
 * Hears the time picked in TimePickerDialog.
 */
public interface AutoUpdateCallback {
    void onTimeSet(int hour, int minute);
}
