/*
 * Settings screen for the app's night mode. It offers following the system theme, a scheduled
 * on/off switch with separate night and day start times, and darkening of web content. Each switch
 * writes straight to AppPreferences or PreferenceStore when the user touches it. Following the
 * system and the schedule exclude each other, so turning one on turns the other off. The panel
 * with the schedule times is shown only while the schedule is on, and updateTimeLayout opens or
 * closes it; only web darkening changes mark the result that finish returns as RESULT_OK.
 */
package com.prisario.browser.activity;

import event.CommandEvent;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import app.dialog.TimePickerDialog;
import app.dialog.WebFilterDialog;

import util.DensityUtils;

import app.ui.AppPreferences;
import app.ui.BrowserUiUtils;
import app.ui.BrowserUtils;
import app.ui.DrawableHelper;

import store.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import theme.ThemeManager;

public class NightModeActivity extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Full height of the time panel in pixels, converted from 153 dp. The open and close animation
     * scales the panel height between 0 and this value.
     */
    private float maxPanelHeight;
    private View timeLayout;
    private Toolbar toolbar;
    private SwitchCompat followSystemSwitch;
    private SwitchCompat autoNightSwitch;
    private TextView nightTimeText;
    private TextView dayTimeText;
    private SwitchCompat webDarkSwitch;
    private TimePickerDialog nightPicker;
    private TimePickerDialog dayPicker;
    /**
     * The last panel animation started, kept so that a new change can end it first.
     */
    private ValueAnimator panelAnimator;
    /**
     * Set only by web darkening changes and read in finish.
     */
    private boolean settingsChanged = false;

    public static void start(AppCompatActivity activity) {
        // Request code 2000 lets the calling activity pick out this screen's result in
        // onActivityResult.
        activity.startActivityForResult(new Intent(activity, NightModeActivity.class), 2000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_night_mode;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        this.maxPanelHeight = DensityUtils.dp2px(this, 153.0f);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        findViewById(R.id.auto_on_night_layout).setOnClickListener(this);
        findViewById(R.id.auto_on_day_layout).setOnClickListener(this);
        findViewById(R.id.web_view_dark_filter_layout).setOnClickListener(this);
        followSystemSwitch = (SwitchCompat) findViewById(R.id.follow_the_system);
        followSystemSwitch.setOnCheckedChangeListener(this);
        autoNightSwitch = (SwitchCompat) findViewById(R.id.auto_on_off_night_mode);
        autoNightSwitch.setOnCheckedChangeListener(this);
        this.timeLayout = findViewById(R.id.auto_on_off_night_time_layout);
        nightTimeText = (TextView) findViewById(R.id.auto_on_night_time);
        dayTimeText = (TextView) findViewById(R.id.auto_on_day_time);
        webDarkSwitch = (SwitchCompat) findViewById(R.id.web_view_dark_switch);
        webDarkSwitch.setOnCheckedChangeListener(this);
        // The switch listeners are already attached, but setChecked called from code is not a
        // press, so onCheckedChanged ignores these calls and nothing is saved again.
        refreshSwitches();
        // No animation on first display: the panel is simply shown or hidden.
        updateTimeLayout(false);
    }


    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbar(toolbar);
        DrawableHelper.tintSwitches(followSystemSwitch, autoNightSwitch, webDarkSwitch);
    }

    public void finish() {
        // The result is set just before finishing, so both back navigation and the toolbar arrow,
        // which calls onBackPressed, return it.
        if (settingsChanged) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }

    /**
     * Brings the time panel in line with the schedule setting, with or without animation. The
     * animator runs a value from 0 to 1 when opening, or from 1 to 0 when closing, over 300 ms.
     * Each step sets alpha to the value and height to maxPanelHeight times the value; for example,
     * 0.5 with a 306 px maximum gives a height of 153 px.
     */
    public void updateTimeLayout(boolean animation) {
        // A change still running jumps to its end first, so the visibility read below is final.
        if (panelAnimator != null && panelAnimator.isRunning()) {
            panelAnimator.end();
        }
        boolean autoOnOff = AppPreferences.getInstance().isAutoNightOnOff();
        int visibility = this.timeLayout.getVisibility();
        // Nothing to do when the layout already matches the setting
        if (autoOnOff) {
            if (visibility == View.VISIBLE) {
                return;
            }
        } else if (visibility == View.GONE) {
            return;
        }
        if (animation) {
            ValueAnimator animator;
            if (autoOnOff) {
                animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            } else {
                animator = ValueAnimator.ofFloat(1.0f, 0.0f);
            }
            animator.setDuration(300L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    timeLayout.setAlpha(value);
                    int lpHeight = (int) (maxPanelHeight * value);
                    ViewGroup.LayoutParams layoutParams = timeLayout.getLayoutParams();
                    layoutParams.height = lpHeight;
                    timeLayout.setLayoutParams(layoutParams);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The panel must be visible for the whole animation, including while closing,
                    // or the shrinking would not be seen.
                    timeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End and cancel both settle the final visibility, so a closed panel becomes
                    // GONE once its height reaches zero.
                    timeLayout.setVisibility(autoOnOff ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    timeLayout.setVisibility(autoOnOff ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            panelAnimator = animator;
            animator.start();
        } else {
            this.timeLayout.setVisibility(autoOnOff ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshSwitches() {
        followSystemSwitch.setChecked(AppPreferences.getInstance().isNightFollowSystem());
        autoNightSwitch.setChecked(AppPreferences.getInstance().isAutoNightOnOff());
        // Both stored times are displayed through BrowserUtils.formatDuration.
        nightTimeText.setText(BrowserUtils.formatDuration(AppPreferences.getInstance().getNightOnTime()));
        dayTimeText.setText(BrowserUtils.formatDuration(AppPreferences.getInstance().getDayOnTime()));
        webDarkSwitch.setChecked(PreferenceStore.getInstance().isWebDarkMode());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed is true only for a user touch. setChecked calls from code, such as
        // refreshSwitches or the cross-switch updates below, therefore save nothing.
        if (buttonView.isPressed()) {
            int id = buttonView.getId();
            if (id == R.id.follow_the_system) {
                AppPreferences.getInstance().setNightFollowSystem(isChecked);
                if (isChecked) {
                    // Following the system turns the schedule off, both on screen and in
                    // preferences. This setChecked is not a press, so it does not run the schedule
                    // branch.
                    autoNightSwitch.setChecked(false);
                    AppPreferences.getInstance().setAutoNightOnOff(false);
                }
                // Closes the time panel when the schedule was just turned off.
                updateTimeLayout(true);
                // Only the night bits of uiMode
                BrowserUiUtils.applyNightMode(this, getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK, true);
            } else if (id == R.id.auto_on_off_night_mode) {
                if (isChecked) {
                    followSystemSwitch.setChecked(false);
                    AppPreferences.getInstance().setNightFollowSystem(false);
                }
                AppPreferences.getInstance().setAutoNightOnOff(isChecked);
                updateTimeLayout(true);
                // The schedule preference is saved before the event is posted, so a subscriber
                // that reads it on receipt gets the new value.
                EventBus.getDefault().post(new CommandEvent(103));
            } else if (id == R.id.web_view_dark_switch) {
                PreferenceStore.getInstance().setWebDarkMode(isChecked);
                // Only this switch marks the result; the follow-system and schedule switches do
                // not.
                settingsChanged = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        TimePickerDialog timePickerDialog;
        int id = v.getId();
        if (id == R.id.auto_on_night_layout) {
            // Each picker is created once and reused. Its time and listener are reset on every
            // open, so it always starts from the saved value.
            if (nightPicker == null) {
                nightPicker = new TimePickerDialog(this);
            }
            nightPicker.setTime(AppPreferences.getInstance().getNightOnTime());
            nightPicker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(long time) {
                    nightTimeText.setText(BrowserUtils.formatDuration(time));
                    AppPreferences.getInstance().setNightOnTime(time);
                    // Text and preference are updated before posting the same code-103
                    // CommandEvent that the schedule switch sends.
                    EventBus.getDefault().post(new CommandEvent(103));
                }
            });
            timePickerDialog = nightPicker;
        } else if (id == R.id.auto_on_day_layout) {
            if (dayPicker == null) {
                dayPicker = new TimePickerDialog(this);
            }
            dayPicker.setTime(AppPreferences.getInstance().getDayOnTime());
            dayPicker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(long time) {
                    dayTimeText.setText(BrowserUtils.formatDuration(time));
                    AppPreferences.getInstance().setDayOnTime(time);
                    EventBus.getDefault().post(new CommandEvent(103));
                }
            });
            timePickerDialog = dayPicker;
        } else if (id == R.id.web_view_dark_filter_layout) {
            new WebFilterDialog(this).show();
            // The filter dialog is shown without waiting for its outcome, so opening it counts as
            // a change whether or not anything is altered.
            settingsChanged = true;
            return;
        } else {
            // Other ids return without showing anything, which also keeps timePickerDialog from
            // being used unassigned.
            return;
        }
        timePickerDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a picker that is on screen is told about the new configuration, e.g. after a
        // rotation.
        if (nightPicker != null && nightPicker.isShowing()) {
            nightPicker.onConfigurationChanged(newConfig);
        }
        if (dayPicker != null && dayPicker.isShowing()) {
            dayPicker.onConfigurationChanged(newConfig);
        }
    }
}
