/*
 * Settings screen that turns the dark theme and weather notifications on or off and picks the
 * notification hour. onCreate loads both switch states from PrefStore. A user toggle writes the
 * flipped flag back and applies the theme, or enables or disables notifications and reschedules
 * UpdateWeatherByWidgetService. showDialog(0) builds the hour wheel in onCreateDialog, and its
 * confirm button stores the picked hour and reschedules as well.
 */
package yong.desk.weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.content.DialogInterface;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.voilet.ui.wheel.ArrayWheelAdapter;
import cn.voilet.ui.wheel.WheelView;

import com.lb.library.AndroidUtil;
import com.weather.data.CityDatabase;
import com.weather.data.PrefStore;

import yong.desk.weather.service.UpdateWeatherByWidgetService;
import yong.desk.weather.util.SwitchHelper;
import yong.desk.weather.util.ThemeStore;

public class SettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {


	private TextView themeText;
	PrefStore prefs;
	/**
	 * 23 labels, hours 1 to 23; wheel item i stands for hour i + 1, so neither 0 nor 24 can be
	 * picked.
	 */
	private String[] hourLabels = new String[] 
			{"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
	WheelView wheelView;
	private Dialog hourDialog;
	private SwitchCompat themeSwitch;
	private boolean isNotifyOn = true;
	private boolean isDarkTheme = false;
	/**
	 * Default of 12 until onCreate reads the stored hour; the wheel starts at this hour.
	 */
	private int selectedHour = 12;
	private SwitchCompat notificationSwitch;

	/**
	 * Dispatches a tap by view id: auto update opens its screen, back ends this one, and notify
	 * time shows the hour dialog with id 0.
	 */
	public void handleClick(View v) {
		if(v.getId() == R.id.auto_update) {
			AndroidUtil.start(this, AutoUpdateActivity.class);
		}else if(v.getId() == R.id.btn_back_setting) {
			AndroidUtil.end(this);
		} else if (v.getId() == R.id.notify_time) {
			showDialog(0);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// isPressed is true only for a change made by the user's touch, so the setChecked calls in
		// onCreate neither write preferences nor reschedule.
		if(button.isPressed()) {
			// theme_switch toggles the theme; every other switch, here
			// auto_update_switch, toggles notifications. Both flags are flipped rather than taken
			// from isChecked. They stay in step only because onCreate checks the switches to match
			// them.
			if(button.getId() == R.id.theme_switch) {
				isDarkTheme = !isDarkTheme;
				prefs.setDarkTheme(isDarkTheme);
				prefs.setThemeChanged(true);
				ThemeStore.getInstance();
				ThemeStore.applyTheme(this);
				return;
			} else {
				isNotifyOn = !isNotifyOn;
				prefs.setNotifyEnabled(isNotifyOn);
				if(isNotifyOn) {
					CityDatabase.getInstance(this).enableNotification();
				} else {
					CityDatabase.getInstance(this).disableNotification();
				}
				// Reschedules the update service after notifications are turned on or off.
				UpdateWeatherByWidgetService.schedule(this);
				return;
			}
		} else {
			return;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.layout_settings);
    	notificationSwitch = (SwitchCompat) findViewById(R.id.auto_update_switch);
    	SwitchHelper.applyStyle(notificationSwitch, this);
		notificationSwitch.setOnCheckedChangeListener(this);
    	themeText = (TextView) findViewById(R.id.tv_theme);
    	prefs = new PrefStore(this);
    	isNotifyOn = PrefStore.isNotifyEnabled();
		selectedHour = PrefStore.getNotifyHour();
    	themeSwitch = (SwitchCompat) findViewById(R.id.theme_switch);
    	SwitchHelper.applyStyle(themeSwitch, this);
		themeSwitch.setOnCheckedChangeListener(this);
		isDarkTheme = PrefStore.isDarkTheme();
		// Clears the theme-changed flag each time the screen is created; a theme toggle sets it
		// again.
		prefs.setThemeChanged(false);
    	// The listeners are already attached here, and the isPressed check keeps these calls from
    	// counting as toggles.
    	notificationSwitch.setChecked(isNotifyOn);
    	themeSwitch.setChecked(isDarkTheme);
    }

	@Override
    protected Dialog onCreateDialog(int dialogId) {
    	View v = LayoutInflater.from(this).inflate(R.layout.wheel_dialog_layout, null);
    	wheelView = (WheelView) v.findViewById(R.id.wheelview);
		wheelView.setAdapter(new ArrayWheelAdapter(hourLabels, (byte) 0));
    	wheelView.prepare();
		// Moves the wheel to the stored hour, e.g. hour 12 selects item 11.
		wheelView.setCurrentItem(selectedHour - 1);
    	wheelView.refresh();

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
    	builder.setTitle(R.string.set_notify_time);
		builder.setNeutralButton(R.string.tips_cancel, new NeutralClickListener(this));
    	builder.setPositiveButton(R.string.btn_confirm, new PositiveClickListener(this));
    	hourDialog = builder.create();
    	return hourDialog;
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Runs on every resume, so the label follows the dark mode state, e.g. after the theme has
        // been applied.
        if(PrefStore.isDarkModeActive()) {
        	themeText.setTextColor(getResources().getColor(R.color.dark_enable_text));
        	themeText.setText(getResources().getString(R.string.dark_enable));
        } else {
        	themeText.setTextColor(getResources().getColor(R.color.dark_disable_text));
        	themeText.setText(getResources().getString(R.string.dark_disable));
        }  
	} 

	static class NeutralClickListener implements DialogInterface.OnClickListener {
		NeutralClickListener(SettingActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** Keeps the hour picked on the wheel (item i is hour i + 1). */
	static class PositiveClickListener implements DialogInterface.OnClickListener {
		private final SettingActivity activity;

		PositiveClickListener(SettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Item 0 gives hour 1 and item 22 gives hour 23; the hour is stored, then the update
			// service is rescheduled.
			activity.selectedHour = activity.wheelView.getCurrentItem() + 1;
			activity.prefs.setNotifyHour(activity.selectedHour);
			UpdateWeatherByWidgetService.schedule(activity);
		}
	}
}
