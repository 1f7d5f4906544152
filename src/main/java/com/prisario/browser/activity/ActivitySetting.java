/*
 * Settings screen that shows each stored browser preference, lets the user change it, and writes
 * every change straight back to the AppPreferences singleton. initViews binds the rows and
 * switches, then updatePreferenceViews fills them from stored values. Row taps go through onClick,
 * which opens a choice dialog, a picker or another activity, and switch flips go through
 * onCheckedChanged. Each choice dialog keeps its pick in an AtomicInteger and saves it only on the
 * positive action. Most changes set preferenceChanged, which finish returns as the
 * PreferenceChanged extra, while the auto night settings post an event on the EventBus instead.
 */
package com.prisario.browser.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.explore.web.browser.R;
import app.dialog.BrightnessDialog;
import app.dialog.TextSizeDialog;
import app.dialog.TextSizeDialog.TextSizeChangedListener;
import app.dialog.TimePickerDialog;
import app.dialog.TimePickerDialog.OnTimeSetListener;
import com.prisario.browser.event.BrowserEvent;
import theme.ThemeManager;
import app.ui.AppPreferences;
import com.prisario.browser.util.SettingsState;
import com.lb.library.AndroidUtil;
import com.lb.library.dialog.OnDialogListener;

import app.dialog2.DialogHelper;
import app.dialog2.DialogHelper.DialogParams;
import app.ui.BrowserUtils;
import util.DensityUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click and checked-change listener, so both callbacks dispatch on the view id of
 * the row or switch that fired.
 */
public class ActivitySetting extends ActivityBase implements OnClickListener, OnCheckedChangeListener {
	private SwitchCompat enableWindowSwitch;
	private SwitchCompat restoreLastSwitch;
	private SwitchCompat windowSlideSwitch;
	private SwitchCompat noImageSwitch;
	private SwitchCompat defaultBrowserSwitch;
	private SwitchCompat reopenPrivateTabsSwitch;
	private SwitchCompat controlZoomSwitch;
	private SwitchCompat autoNightModeSwitch;
	private SwitchCompat flipTopSwitch;
	private SwitchCompat deleteApkSwitch;
	private ViewGroup defaultBrowserLayout;
	private View defaultBrowserLine;
	/**
	 * Starts false and is only ever set to true in this class; finish puts it in the result Intent
	 * so the calling activity learns whether a tracked setting changed.
	 */
	private boolean preferenceChanged = false;
	TextView webAgentText;
	TextView textSizeText;
	TextView searchEngineText;
	TextView screenOrientationText;
	TextView quickPageFlipText;
	private TextView downloadLocationText;
	TextView hideToolBarModeText;
	TextView nightTimeText;
	TextView dayTimeText;
	ViewGroup autoNightTimeLayout;
	float toolbarHeightPx;
	private Toolbar toolbar;
	/**
	 * Label tables indexed by the stored preference value. Each order must match the id order in
	 * the matching dialog, because the dialog saves the position of the chosen box as the value.
	 */
	static final int[] webAgentLabels = { R.string.mobile_version, R.string.desktop_version };
	static final int[] searchEngineLabels = { R.string.setting_search_google, R.string.setting_search_bing,
			R.string.setting_search_yahoo, R.string.setting_search_startpage, R.string.setting_search_duckduckgo,
			R.string.setting_search_baidu, R.string.setting_search_yandex, R.string.setting_search_duckduckgo_lite };
	static final int[] screenOrientationLabels = { R.string.setting_screen_auto, R.string.setting_screen_portrait,
			R.string.setting_screen_landscape };
	static final int[] quickPageFlipLabels = { R.string.setting_quick_close, R.string.setting_quick_volume,
			R.string.setting_quick_left, R.string.setting_quick_right };
	static final int[] hideToolBarModeLabels = { R.string.hide_tool_bar_only_address,
			R.string.hide_tool_bar_when_scroll, R.string.hide_tool_bar_never };
	/**
	 * Starts true so the applyTheme call made from initViews, before onResume runs, may still show
	 * the brightness guide; onPause clears it and onResume sets it again.
	 */
	private boolean resumed = true;
	TextSizeDialog textSizeDialog;
	BrightnessDialog brightnessDialog;
	private TimePickerDialog nightTimePicker;
	private TimePickerDialog dayTimePicker;
	/**
	 * Set only while the search engine dialog is open and cleared by its dismiss listener, so
	 * onConfigurationChanged resizes that dialog and no other.
	 */
	View dialogView;

	/**
	 * In landscape the dialog's content view is fixed at 140dp converted to pixels, so the
	 * eight-entry list cannot grow past that height on the short screen; in portrait it wraps its
	 * content. Called when the dialog is built and again on each configuration change while it is
	 * open.
	 */
	private void updateContentViewHeight(View dialog, Configuration configuration) {
		View contentView = dialog.findViewById(R.id.content_view);
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		lp.height = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
				? DensityUtils.dpToPx(this, 140.0f) : ViewGroup.LayoutParams.WRAP_CONTENT;// 横屏
		contentView.setLayoutParams(lp);
	}

	/**
	 * Shows or hides the night and day time rows to match the stored auto night flag, which it
	 * reads itself rather than taking as a parameter. It returns early when the layout is already
	 * VISIBLE for on or GONE for off, so repeated calls do not replay the fade. With animator true
	 * the alpha runs over 300 ms, 0 to 1 when showing and 1 to 0 when hiding; with false the
	 * visibility changes at once.
	 */
	private void updateNightTimeLayout(boolean animator) {
		final boolean visible = AppPreferences.getInstance().getBoolean("prisario_auto_night_on_off", false);
		if (visible && autoNightTimeLayout.getVisibility() == View.VISIBLE
				|| !visible && autoNightTimeLayout.getVisibility() == View.GONE) {
			return;
		}
		if (animator) {
			final float[] values = visible ? new float[] { 0f, 1f } : new float[] { 1f, 0f };
			ValueAnimator mAnimator = ValueAnimator.ofFloat(values);
			mAnimator.setDuration(300);
			mAnimator.setInterpolator(new DecelerateInterpolator());
			mAnimator.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					float value = (float) valueAnimator.getAnimatedValue();
					autoNightTimeLayout.setAlpha(value);
				}
			});
			mAnimator.addListener(new ValueAnimator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {
					// Made visible at the start in both directions: a fade-in from alpha 0 needs a
					// visible view, and during a fade-out the view must stay visible until the
					// end.
					autoNightTimeLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// visible is the captured final value, so a fade-out ends GONE and a fade-in
					// ends VISIBLE regardless of the last alpha.
					autoNightTimeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}
			});
			mAnimator.start();
		} else {
			autoNightTimeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Posts a BrowserEvent with no data and the code 101 on the default EventBus; it is called
	 * only after preferenceReset on confirm of the reset dialog.
	 */
	private static void postResetEvent() {
		BrowserEvent browserEvent = new BrowserEvent();
		browserEvent.setData(null, 101);
		EventBus.getDefault().post(browserEvent);
	}

	/**
	 * The brightness dialog is created on first use and reused after that, so applyTheme can check
	 * whether it is already showing.
	 */
	private void showBrightnessDialog() {
		if (brightnessDialog == null) {
			brightnessDialog = new BrightnessDialog(this);
		}
		brightnessDialog.show();
	}

	/**
	 * 选择搜索引擎对话框
	 */
	@SuppressLint("InflateParams")
	private void showSearchEngineDialog() {
		// Builds a single-choice list out of check boxes. The stored index checks its box, a
		// pressed box records its position in currentIndex and unchecks the rest, confirm saves
		// currentIndex and cancel saves nothing.
		DialogParams builder = BrowserUtils.createStyledDialog(this);
		builder.title = getString(R.string.setting_search_engine);
		dialogView = getLayoutInflater().inflate(R.layout.dialog_setting_search_engine, null);
		// Sized for the current orientation now; later rotations reach updateContentViewHeight
		// through onConfigurationChanged for as long as dialogView is set.
		updateContentViewHeight(dialogView, getResources().getConfiguration());
		builder.contentView = dialogView;
		builder.negativeText = getString(R.string.cancel);
		builder.positiveText = getString(R.string.confirm);

		ViewGroup dialogRootView = (ViewGroup) builder.contentView;
		// Order must match searchEngineLabels and the index stored by setSearchEngine. Both hold 8
		// entries, the same as searchEngineCheckBoxes.
		final int ids[] = { R.id.setting_search_google, R.id.setting_search_bing, R.id.setting_search_yahoo,
				R.id.setting_search_startpage, R.id.setting_search_duckduckgo, R.id.setting_search_baidu,
				R.id.setting_search_yandex, R.id.setting_search_duckduckgo_lite };

		// oldIndex is kept to decide on confirm whether anything changed; currentIndex starts
		// equal to it, so confirming without a tap stores the same value again.
		final int oldIndex = AppPreferences.getInstance()
				.getSearchEngine();
		// A final holder is needed because the anonymous listeners below must change the value
		// after this method has returned.
		final AtomicInteger currentIndex = new AtomicInteger(oldIndex);
		final AppCompatCheckBox searchEngineCheckBoxes[] = new AppCompatCheckBox[8];
		OnCheckedChangeListener listener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isPressed is true only for the box the user tapped, so the setChecked(false)
				// calls below, which fire this same listener for the other boxes, are ignored
				// instead of starting another pass.
				if (buttonView.isPressed()) {
					AppCompatCheckBox click = (AppCompatCheckBox) buttonView;
					for (int i = 0; i < searchEngineCheckBoxes.length; i++) {
						AppCompatCheckBox checkBox = searchEngineCheckBoxes[i];
						if (click == checkBox) {
							currentIndex.set(i);
						} else {
							checkBox.setChecked(false);
						}
					}
				}
			}
		};
		for (int i = 0; i < searchEngineCheckBoxes.length; i++) {
			AppCompatCheckBox checkBox = (AppCompatCheckBox) builder.contentView.findViewById(ids[i]);
			// The initial state is set before the listener is attached, so it triggers no
			// callback.
			checkBox.setChecked(i == oldIndex);
			checkBox.setOnCheckedChangeListener(listener);
			searchEngineCheckBoxes[i] = checkBox;
		}
		builder.onClickListener = new OnDialogListener() {

			@Override
			public void onPositiveAction() {
				// The index is saved even when unchanged; only a real change marks
				// preferenceChanged and refreshes the row label.
				AppPreferences.getInstance()
						.setSearchEngine(currentIndex.get());
				if (currentIndex.get() != oldIndex) {
					preferenceChanged = true;
					// The label is read back from preferences and reduced with %, so a stored
					// value at or past the table length still picks a label; for example 9 with
					// eight labels gives 9 % 8 = 1.
					searchEngineText.setText(searchEngineLabels[AppPreferences.getInstance()
							.getSearchEngine() % searchEngineLabels.length]);
				}
			}

			@Override
			public void onNegativeAction() {
			}
		};
		builder.onDismissListener = new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Dropping the reference stops onConfigurationChanged from resizing a view that is
				// no longer shown.
				dialogView = null;
			}
		};
		// The theme is applied to the inflated content before the dialog is shown, so it opens
		// already styled.
		ThemeManager.getInstance()
				.applyTheme(dialogRootView);
		DialogHelper.showDialog(this, builder);
	}

	/**
	 * 设置屏幕方向对话框
	 */
	@SuppressLint("InflateParams")
	private void showScreenOrientationDialog() {
		// Same check box single-choice pattern with three entries ordered as
		// screenOrientationLabels. It does not set dialogView, so rotation leaves its height
		// unchanged.
		DialogParams builder = BrowserUtils.createStyledDialog(this);
		builder.title = getString(R.string.setting_screen_orientation);
		builder.contentView = getLayoutInflater().inflate(R.layout.dialog_setting_screen_orientation, null);
		builder.negativeText = getString(R.string.cancel);
		builder.positiveText = getString(R.string.confirm);

		ViewGroup dialogRootView = (ViewGroup) builder.contentView;
		final int ids[] = { R.id.setting_screen_auto, R.id.setting_screen_portrait, R.id.setting_screen_landscape };

		final int oldIndex = AppPreferences.getInstance()
				.getScreenOrientation();
		final AtomicInteger currentIndex = new AtomicInteger(oldIndex);

		final AppCompatCheckBox screenOrientationCheckBoxes[] = new AppCompatCheckBox[3];

		OnCheckedChangeListener listener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isPressed()) {
					AppCompatCheckBox click = (AppCompatCheckBox) buttonView;
					for (int i = 0; i < screenOrientationCheckBoxes.length; i++) {
						AppCompatCheckBox checkBox = screenOrientationCheckBoxes[i];
						if (click == checkBox) {
							currentIndex.set(i);
						} else {
							checkBox.setChecked(false);
						}
					}
				}
			}
		};
		for (int i = 0; i < screenOrientationCheckBoxes.length; i++) {
			AppCompatCheckBox checkBox = (AppCompatCheckBox) builder.contentView.findViewById(ids[i]);
			checkBox.setChecked(i == oldIndex);
			checkBox.setOnCheckedChangeListener(listener);
			screenOrientationCheckBoxes[i] = checkBox;
		}
		builder.onClickListener = new OnDialogListener() {

			@Override
			public void onPositiveAction() {
				AppPreferences.getInstance()
						.setScreenOrientation(currentIndex.get());
				// Only a changed choice marks preferenceChanged; the row label is refreshed from
				// the value just stored.
				if (currentIndex.get() != oldIndex) {
					preferenceChanged = true;
					screenOrientationText.setText(screenOrientationLabels[AppPreferences.getInstance()
							.getScreenOrientation() % screenOrientationLabels.length]);
				}
			}

			@Override
			public void onNegativeAction() {
			}
		};
		ThemeManager.getInstance()
				.applyTheme(dialogRootView);
		DialogHelper.showDialog(this, builder);
	}

	/**
	 * 设置快速翻页对话框
	 */
	@SuppressLint("InflateParams")
	private void showQuickPageFlipDialog() {
		// Same single-choice pattern with four entries ordered as quickPageFlipLabels, saved
		// through setQuickPageFlip on confirm.
		DialogParams builder = BrowserUtils.createStyledDialog(this);
		builder.title = getString(R.string.setting_quick_page_flip);
		builder.contentView = getLayoutInflater().inflate(R.layout.dialog_setting_quick_page_flip, null);
		builder.negativeText = getString(R.string.cancel);
		builder.positiveText = getString(R.string.confirm);

		ViewGroup dialogRootView = (ViewGroup) builder.contentView;
		final int ids[] = { R.id.setting_quick_close, R.id.setting_quick_volume, R.id.setting_quick_left,
				R.id.setting_quick_right };

		final int oldIndex = AppPreferences.getInstance()
				.getQuickPageFlip();
		final AtomicInteger currentIndex = new AtomicInteger(oldIndex);

		final AppCompatCheckBox quickPageFlipCheckBoxes[] = new AppCompatCheckBox[4];

		OnCheckedChangeListener listener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isPressed()) {
					AppCompatCheckBox click = (AppCompatCheckBox) buttonView;
					for (int i = 0; i < quickPageFlipCheckBoxes.length; i++) {
						AppCompatCheckBox checkBox = quickPageFlipCheckBoxes[i];
						if (click == checkBox) {
							currentIndex.set(i);
						} else {
							checkBox.setChecked(false);
						}
					}
				}
			}
		};
		for (int i = 0; i < quickPageFlipCheckBoxes.length; i++) {
			AppCompatCheckBox checkBox = (AppCompatCheckBox) builder.contentView.findViewById(ids[i]);
			checkBox.setChecked(i == oldIndex);
			checkBox.setOnCheckedChangeListener(listener);
			quickPageFlipCheckBoxes[i] = checkBox;
		}
		builder.onClickListener = new OnDialogListener() {

			@Override
			public void onPositiveAction() {
				AppPreferences.getInstance()
						.setQuickPageFlip(currentIndex.get());
				if (currentIndex.get() != oldIndex) {
					preferenceChanged = true;
					quickPageFlipText.setText(quickPageFlipLabels[AppPreferences.getInstance()
							.getQuickPageFlip() % quickPageFlipLabels.length]);
				}
			}

			@Override
			public void onNegativeAction() {
			}
		};
		ThemeManager.getInstance()
				.applyTheme(dialogRootView);
		DialogHelper.showDialog(this, builder);
	}

	@SuppressLint("InflateParams")
	private void showHideToolBarDialog() {
		// Same single-choice pattern, but the value is stored directly as an int under
		// prisario_hide_tool_bar_mode, read as 0 when unset.
		DialogParams builder = BrowserUtils.createStyledDialog(this);
		builder.title = getString(R.string.hide_tool_bar_mode);
		builder.contentView = getLayoutInflater().inflate(R.layout.dialog_hide_tool_bar_mode, null);
		builder.negativeText = getString(R.string.cancel);
		builder.positiveText = getString(R.string.confirm);

		ViewGroup dialogRootView = (ViewGroup) builder.contentView;
		// Order must match hideToolBarModeLabels and the int stored under
		// "prisario_hide_tool_bar_mode".
		final int ids[] = { R.id.hide_tool_bar_only_address,
	            R.id.hide_tool_bar_when_scroll,
	            R.id.hide_tool_bar_never };
		final int oldIndex = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
		final AtomicInteger currentIndex = new AtomicInteger(oldIndex);

		final AppCompatCheckBox hideToolBarModeCheckBoxes[] = new AppCompatCheckBox[3];

		OnCheckedChangeListener listener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isPressed()) {
					AppCompatCheckBox click = (AppCompatCheckBox) buttonView;
					for (int i = 0; i < hideToolBarModeCheckBoxes.length; i++) {
						AppCompatCheckBox checkBox = hideToolBarModeCheckBoxes[i];
						if (click == checkBox) {
							currentIndex.set(i);
						} else {
							checkBox.setChecked(false);
						}
					}
				}
			}
		};
		for (int i = 0; i < hideToolBarModeCheckBoxes.length; i++) {
			AppCompatCheckBox checkBox = (AppCompatCheckBox) builder.contentView.findViewById(ids[i]);
			checkBox.setChecked(i == oldIndex);
			checkBox.setOnCheckedChangeListener(listener);
			hideToolBarModeCheckBoxes[i] = checkBox;
		}
		builder.onClickListener = new OnDialogListener() {

			@Override
			public void onPositiveAction() {
				// Saved on every confirm; the label below is read back through the same key and
				// default so it matches what updatePreferenceViews shows.
				AppPreferences.getInstance().putInt("prisario_hide_tool_bar_mode", currentIndex.get());
				if (currentIndex.get() != oldIndex) {
					preferenceChanged = true;
					hideToolBarModeText.setText(hideToolBarModeLabels[AppPreferences.getInstance().getInt(
							"prisario_hide_tool_bar_mode", 0) % hideToolBarModeLabels.length]);
				}
			}

			@Override
			public void onNegativeAction() {
			}
		};
		ThemeManager.getInstance()
				.applyTheme(dialogRootView);
		DialogHelper.showDialog(this, builder);
	}

	/**
	 * Posts a BrowserEvent with no data and the code 103. It is used after the auto night switch
	 * or either time changes, none of which set preferenceChanged, so this event is how those
	 * changes leave this screen.
	 */
	static void postSettingChanged() {
		BrowserEvent browserEvent = new BrowserEvent();
		browserEvent.setData(null, 103);
		EventBus.getDefault().post(browserEvent);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected final void initViews(Bundle savedInstanceState) {
	    toolbarHeightPx = DensityUtils.dpToPx(this, 153.0f);
	    toolbar = (Toolbar)findViewById(R.id.settings_tb);
	    // The toolbar's navigation icon is routed through onBackPressed, the same path as the back
	    // key.
	    toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// Every tappable row is routed to onClick, which dispatches on the view id.
		findViewById(R.id.setting_text_size).setOnClickListener(this);
		findViewById(R.id.setting_web_agent).setOnClickListener(this);
		findViewById(R.id.setting_search_engine).setOnClickListener(this);
		findViewById(R.id.setting_screen_orientation).setOnClickListener(this);
		findViewById(R.id.setting_quick_page_flip).setOnClickListener(this);
		findViewById(R.id.setting_flash).setOnClickListener(this);
		findViewById(R.id.setting_privacy).setOnClickListener(this);
		findViewById(R.id.setting_clear_data).setOnClickListener(this);
		findViewById(R.id.setting_reset_default).setOnClickListener(this);
		findViewById(R.id.setting_brightness).setOnClickListener(this);
		findViewById(R.id.setting_clear_data_exit).setOnClickListener(this);
		findViewById(R.id.setting_default_browser_layout).setOnClickListener(this);
		findViewById(R.id.setting_reopen_prive_tabs).setOnClickListener(this);
		findViewById(R.id.hide_tool_bar_mode).setOnClickListener(this);
		findViewById(R.id.auto_on_night_layout).setOnClickListener(this);
		findViewById(R.id.auto_on_day_layout).setOnClickListener(this);
		findViewById(R.id.notification_search_bar).setOnClickListener(this);

		// Looked up here but shown or hidden in onResume, because that check must run each time
		// the screen returns.
		defaultBrowserLayout = (ViewGroup) findViewById(R.id.setting_default_browser_layout);
		defaultBrowserLine = findViewById(R.id.setting_default_browser_line);
		defaultBrowserSwitch = (SwitchCompat) findViewById(R.id.setting_default_browser);

		textSizeText = (TextView) findViewById(R.id.setting_text_size_text);
		webAgentText = (TextView) findViewById(R.id.setting_web_agent_text);
		searchEngineText = (TextView) findViewById(R.id.setting_search_engine_text);
		screenOrientationText = (TextView) findViewById(R.id.setting_screen_orientation_text);
		quickPageFlipText = (TextView) findViewById(R.id.setting_quick_page_flip_text);
		downloadLocationText = (TextView) findViewById(R.id.setting_download_location_text);
		hideToolBarModeText = (TextView) findViewById(R.id.hide_tool_bar_mode_text);
		autoNightTimeLayout = (ViewGroup) findViewById(R.id.auto_on_off_night_time_layout);
		nightTimeText = (TextView) findViewById(R.id.auto_on_night_time);
		dayTimeText = (TextView) findViewById(R.id.auto_on_day_time);

		// Switches share onCheckedChanged. Attaching listeners before updatePreferenceViews sets
		// their states does not write anything back, because those programmatic changes are not
		// pressed.
		enableWindowSwitch = (SwitchCompat) findViewById(R.id.setting_enable_window);
		enableWindowSwitch.setOnCheckedChangeListener(this);

		restoreLastSwitch = (SwitchCompat) findViewById(R.id.setting_restore_last);
		restoreLastSwitch.setOnCheckedChangeListener(this);

		windowSlideSwitch = (SwitchCompat) findViewById(R.id.setting_window_slide);
		windowSlideSwitch.setOnCheckedChangeListener(this);

		noImageSwitch = (SwitchCompat) findViewById(R.id.setting_no_image);
		noImageSwitch.setOnCheckedChangeListener(this);

		reopenPrivateTabsSwitch = (SwitchCompat) findViewById(R.id.setting_reopen_prive_tabs);
		reopenPrivateTabsSwitch.setOnCheckedChangeListener(this);

		controlZoomSwitch = (SwitchCompat) findViewById(R.id.control_zoom);
		controlZoomSwitch.setOnCheckedChangeListener(this);

		flipTopSwitch = (SwitchCompat) findViewById(R.id.flip_top_on_off);
		flipTopSwitch.setOnCheckedChangeListener(this);

		autoNightModeSwitch = (SwitchCompat) findViewById(R.id.auto_on_off_night_mode);
		autoNightModeSwitch.setOnCheckedChangeListener(this);
		
		deleteApkSwitch = (SwitchCompat) findViewById(R.id.delete_apk_after_installed);
		deleteApkSwitch.setOnCheckedChangeListener(this);
		
		// Fills labels and switches from stored values before the night time layout and theme are
		// applied.
		updatePreferenceViews();
		// 去掉Flash按钮
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			findViewById(R.id.setting_flash_layout).setVisibility(View.GONE);
			findViewById(R.id.flash_line).setVisibility(View.GONE);
		}
		// Without animation, so the time rows start in the stored state instead of fading in when
		// the screen opens.
		updateNightTimeLayout(false);
		adjustActionBarHeight();
		applyTheme();
	}

	@Override
	public final void applyTheme() {
		super.applyTheme();
		if (ThemeManager.getInstance()
				.isNightMode()) {
			contentView.setBackgroundColor(ThemeManager.getInstance()
					.getBackgroundColor());
		} else {
			contentView.setBackgroundColor(0xffeeeeee);
		}
		ThemeManager.getInstance()
				.applyToolbarTheme(toolbar);
		ThemeManager.getInstance()
				.themeSwitches(windowSlideSwitch, enableWindowSwitch, restoreLastSwitch, noImageSwitch, defaultBrowserSwitch,
						reopenPrivateTabsSwitch, controlZoomSwitch, flipTopSwitch, autoNightModeSwitch,
						deleteApkSwitch);
		// The brightness guide runs only while in the foreground and only once. It is marked shown
		// even when the brightness dialog was already open, so it never reappears.
		if (resumed && ThemeManager.getInstance()
				.isNightMode()) {
			if (AppPreferences.getInstance()
					.isFirstShowBrightness()) {
				// Avoids opening the guide over a brightness dialog the user already has open.
				if (brightnessDialog == null || !brightnessDialog.isShowing()) {
					showBrightnessDialog();
				}
				AppPreferences.getInstance()
						.setFirstShowBrightness(false);
			}
		}
	}

	@Override
	public void finish() {
		// Overriding finish means any exit that goes through finish returns RESULT_OK with the
		// flag, so the caller always receives a result Intent.
		Intent intent = new Intent();
		intent.putExtra("PreferenceChanged", preferenceChanged);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Reads every displayed preference again and pushes it to its row; called when the screen is
	 * built and after a reset. Setting switch states here does not write back, because
	 * onCheckedChanged acts only on pressed switches.
	 */
	public final void updatePreferenceViews() {
		// The stored text size is formatted through the percent string resource, and the same
		// format is used when the text size dialog reports a change.
		textSizeText.setText(String.format(getString(R.string.percent), AppPreferences.getInstance()
				.getTextSize()));
		// The agent is kept as the main version keeps it: 0 mobile, any other value desktop.
		String userAgent = AppPreferences.getInstance().getInt("prisario_web_view_agent", 0) == 0 ? "Mobile" : "DESKTOP";
		webAgentText.setText(userAgent.equals("Mobile") ? webAgentLabels[0] : webAgentLabels[1]);

		searchEngineText.setText(searchEngineLabels[AppPreferences.getInstance()
				.getSearchEngine() % searchEngineLabels.length]);
		screenOrientationText.setText(screenOrientationLabels[AppPreferences.getInstance()
				.getScreenOrientation() % screenOrientationLabels.length]);
		quickPageFlipText.setText(quickPageFlipLabels[AppPreferences.getInstance()
				.getQuickPageFlip() % quickPageFlipLabels.length]);
		downloadLocationText.setText(BrowserUtils.getDownloadDirectoryName(this));
		enableWindowSwitch.setChecked(AppPreferences.getInstance()
				.isEnableWindow());
		restoreLastSwitch.setChecked(AppPreferences.getInstance()
				.isRestoreLast());
		windowSlideSwitch.setChecked(AppPreferences.getInstance()
				.isWindowSlide());
		// The switch reads as no image, so it shows the inverse of isLoadImage.
		noImageSwitch.setChecked(!AppPreferences.getInstance()
				.isLoadImage());
		reopenPrivateTabsSwitch.setChecked(AppPreferences.getInstance()
				.isReopenPrivateTabs());
		// Unset keys fall back to true for zoom and flip to top, and to false for auto night and
		// deleting installed APKs.
		controlZoomSwitch.setChecked(AppPreferences.getInstance().getBoolean("prisario_web_support_zoom", true));
		flipTopSwitch.setChecked(AppPreferences.getInstance().getBoolean("prisario_flip_top_on_off", true));
		hideToolBarModeText.setText(hideToolBarModeLabels[AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0)
				% hideToolBarModeLabels.length]);
		autoNightModeSwitch.setChecked(AppPreferences.getInstance().getBoolean("prisario_auto_night_on_off", false));
		// Times are stored as minutes; unset values fall back to 19 * 60 = 1140 for night and 7 *
		// 60 = 420 for day, the same defaults the time pickers start from.
		nightTimeText.setText(BrowserUtils.formatDuration(AppPreferences.getInstance().getLong("prisario_night_on_time", 19 * 60L)));
		dayTimeText.setText(BrowserUtils.formatDuration(AppPreferences.getInstance().getLong("prisario_day_on_time", 7 * 60L)));
		deleteApkSwitch.setChecked(AppPreferences.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false));
	}

	/**
	 * Public setter for the flag, for changes made outside the handlers in this class.
	 */
	public final void markPreferenceChanged() {
		preferenceChanged = true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only pressed switches are handled, so programmatic setChecked calls never write
		// preferences. Restore last, reopen private tabs, auto night and delete APK do not set
		// preferenceChanged.
		if (buttonView.isPressed()) {
			switch (buttonView.getId()) {
			case R.id.setting_enable_window:
				AppPreferences.getInstance().setEnableWindow(isChecked);
				preferenceChanged = true;
				break;
			case R.id.setting_no_image:
				// Checked means images off, so the stored load-image flag is the inverse of
				// isChecked.
				boolean isLoadImage = !isChecked;
				AppPreferences.getInstance().setLoadImage(isLoadImage);
				preferenceChanged = true;
				break;
			case R.id.setting_restore_last:
				AppPreferences.getInstance().setRestoreLast(isChecked);
				break;
			case R.id.setting_window_slide:
				AppPreferences.getInstance().setWindowSlide(isChecked);
				preferenceChanged = true;
				break;
			case R.id.control_zoom:
				AppPreferences.getInstance().putBoolean("prisario_web_support_zoom", isChecked);
				preferenceChanged = true;
				break;
			case R.id.flip_top_on_off:
				AppPreferences.getInstance().putBoolean("prisario_flip_top_on_off", isChecked);
				preferenceChanged = true;
				break;
			case R.id.setting_reopen_prive_tabs:
				AppPreferences.getInstance().setReopenPrivateTabs(isChecked);
				break;
			case R.id.auto_on_off_night_mode:
		        // The put must come before updateNightTimeLayout, which reads the flag from
		        // preferences instead of taking isChecked; animated here because the user toggled
		        // it.
		        AppPreferences.getInstance().putBoolean("prisario_auto_night_on_off", isChecked);
		        updateNightTimeLayout(true);
		        postSettingChanged();
			    break;  
			case R.id.delete_apk_after_installed:
	            AppPreferences.getInstance().putBoolean("prisario_auto_delete_apk_after_installed", isChecked);
	            break;    
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_text_size:
			// Created once and kept. Its listener saves each reported progress at once, sets the
			// text zoom flag in SettingsState, marks preferenceChanged and refreshes the percent
			// label.
			if (textSizeDialog == null) {
				textSizeDialog = new TextSizeDialog(this);
				textSizeDialog.setSizeListener(new TextSizeChangedListener() {
					
					@Override
					public void onTextSizeChanged(int progress) {
						AppPreferences.getInstance()
							.setTextSize(progress);
						SettingsState.getInstance().setTextZoomChanged(true);
						preferenceChanged = true;
						textSizeText.setText(String.format(getString(R.string.percent), AppPreferences.getInstance()
								.getTextSize()));
						
					}
				});
			}
			textSizeDialog.show();
			break;
		case R.id.setting_web_agent:
			// Two-choice version of the check box dialog, built inline. Unlike the other dialogs,
			// the saved value is not the index itself but 0 or 1 chosen from it.
			DialogParams builder = BrowserUtils.createStyledDialog(this);
			builder.title = getString(R.string.setting_web_agent);
			builder.contentView = getLayoutInflater().inflate(R.layout.dialog_setting_agent_version, null);
			builder.negativeText = getString(R.string.cancel);
			builder.positiveText = getString(R.string.confirm);

			ViewGroup dialogRootView = (ViewGroup) builder.contentView;
			final int ids[] = { R.id.mobile_version, R.id.desktop_version };

			String userAgent = AppPreferences.getInstance().getInt("prisario_web_view_agent", 0) == 0 ? "Mobile" : "DESKTOP";
			// Only the stored 0 ("Mobile") maps to index 0. Anything else ("DESKTOP") maps to 1.
			final int oldIndex = (userAgent.equals("Mobile") ? 0 : 1);
			final AtomicInteger currentIndex = new AtomicInteger(oldIndex);

			final AppCompatCheckBox webAgentCheckBoxes[] = new AppCompatCheckBox[2];

			OnCheckedChangeListener listener = new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (buttonView.isPressed()) {
						AppCompatCheckBox click = (AppCompatCheckBox) buttonView;
						for (int i = 0; i < webAgentCheckBoxes.length; i++) {
							AppCompatCheckBox checkBox = webAgentCheckBoxes[i];
							if (click == checkBox) {
								currentIndex.set(i);
							} else {
								checkBox.setChecked(false);
							}
						}
					}
				}
			};
			for (int i = 0; i < webAgentCheckBoxes.length; i++) {
				AppCompatCheckBox checkBox = (AppCompatCheckBox) builder.contentView.findViewById(ids[i]);
				checkBox.setChecked(i == oldIndex);
				checkBox.setOnCheckedChangeListener(listener);
				webAgentCheckBoxes[i] = checkBox;
			}
			builder.onClickListener = new OnDialogListener() {

				@Override
				public void onPositiveAction() {
					// Index 0 saves 0 ("Mobile"), and every other index saves 1 ("DESKTOP"), the
					// values the main version reads.
					if (currentIndex.get() == 0) {
					    AppPreferences.getInstance().putInt("prisario_web_view_agent", 0);
					} else {
						AppPreferences.getInstance().putInt("prisario_web_view_agent", 1);
					}
					if (currentIndex.get() != oldIndex) {
						preferenceChanged = true;
						// The label follows currentIndex directly rather than reading the stored
						// int back.
						webAgentText.setText(
								currentIndex.get() == 0 ? webAgentLabels[0] : webAgentLabels[1]);
					}
				}

				@Override
				public void onNegativeAction() {
				}
			};
			ThemeManager.getInstance()
					.applyTheme(dialogRootView);
			DialogHelper.showDialog(this, builder);
			break;
		case R.id.setting_search_engine:
			showSearchEngineDialog();
			break;
		case R.id.setting_screen_orientation:
			showScreenOrientationDialog();
			break;
		case R.id.setting_quick_page_flip:
			showQuickPageFlipDialog();
			break;
		case R.id.hide_tool_bar_mode:
			showHideToolBarDialog();
			break;
		case R.id.setting_privacy:
			AndroidUtil.start(this, ActivityPrivacy.class);
			break;
		case R.id.setting_clear_data:
			AndroidUtil.start(this, ActivityClearCache.class);
			break;
		case R.id.setting_brightness:
			showBrightnessDialog();
			break;
		case R.id.setting_clear_data_exit:
			AndroidUtil.start(this, ActivityClearExit.class);
			break;
		case R.id.setting_flash:
			// The row's selected state holds the flash flag, and isSelected is the state a tap
			// would switch it to. Turning it off never shows the warning, since the package check
			// runs only when isSelected is true.
			boolean isSelected = !v.isSelected();
			// Enabling while BrowserUtils.isPackageInstalled returns true for this package shows a
			// warning instead. The row stays unselected and nothing is stored.
			if (isSelected && BrowserUtils.isPackageInstalled(this, "com.adobe.flashplayer")) {
				DialogParams flashBuilder = BrowserUtils.createStyledDialog(this);
				flashBuilder.title = getString(R.string.setting_flash);
				flashBuilder.message = getString(R.string.setting_flash_warning);
				flashBuilder.positiveText = getString(R.string.confirm);
				DialogHelper.showDialog(this, flashBuilder);
			} else {
				// The selection is changed first and the stored value is read back from the view,
				// so row and preference agree.
				v.setSelected(isSelected);
				AppPreferences.getInstance()
						.setFlashEnabled(v.isSelected());
				preferenceChanged = true;
			}
			break;
		case R.id.setting_reset_default:
			final DialogParams resetBuilder = BrowserUtils.createStyledDialog(this);
			resetBuilder.title = getString(R.string.setting);
			resetBuilder.message = getString(R.string.setting_reset_default_tip);
			resetBuilder.negativeText = getString(R.string.cancel);
			resetBuilder.positiveText = getString(R.string.confirm);
			resetBuilder.onClickListener = new OnDialogListener() {

				@Override
				public void onPositiveAction() {
					// preferenceReset must run first, because updatePreferenceViews and
					// updateNightTimeLayout both read the reset values from preferences; the event
					// is posted last.
					AppPreferences.getInstance()
							.preferenceReset();
					preferenceChanged = true;
					updatePreferenceViews();
					updateNightTimeLayout(true);
					postResetEvent();
				}

				@Override
				public void onNegativeAction() {
				}
			};
			DialogHelper.showDialog(this, resetBuilder);
			break;
		case R.id.setting_default_browser_layout:
			startActivity(new Intent(this, DefaultBrowserActivity.class));
			break;
		case R.id.auto_on_night_layout:
			// The picker is created once, but its time and listener are set again on each open so
			// it starts from the current stored value. The chosen minutes are saved, shown and
			// announced through postSettingChanged without touching preferenceChanged.
			if (nightTimePicker == null) {
				nightTimePicker = new TimePickerDialog(this);
			}
			nightTimePicker.setTime(AppPreferences.getInstance().getLong("prisario_night_on_time", 19 * 60L));
			nightTimePicker.setOnTimeSetListener(new OnTimeSetListener() {

				@Override
				public void onTimeSet(long timeInMinute) {
					AppPreferences.getInstance()
							.setNightOnTime(timeInMinute);
					nightTimeText.setText(BrowserUtils.formatDuration(timeInMinute));
					postSettingChanged();
				}
			});
			nightTimePicker.show();
			break;
		case R.id.auto_on_day_layout:
			// Same as the night picker, with the day key and a default of 420 minutes.
			if (dayTimePicker == null) {
				dayTimePicker = new TimePickerDialog(this);
			}
			dayTimePicker.setTime(AppPreferences.getInstance().getLong("prisario_day_on_time", 7 * 60L));
			dayTimePicker.setOnTimeSetListener(new OnTimeSetListener() {

				@Override
				public void onTimeSet(long timeInMinute) {
					AppPreferences.getInstance()
							.setDayOnTime(timeInMinute);
					dayTimeText.setText(BrowserUtils.formatDuration(timeInMinute));
					postSettingChanged();
				}
			});
			dayTimePicker.show();
			break;
		case R.id.notification_search_bar:
			Intent intent = new Intent(ActivitySetting.this, NotificationActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Adjusts open dialogs to the new configuration in place: the search engine list is
		// resized while dialogView is set, and each showing time picker receives the new
		// configuration.
		super.onConfigurationChanged(newConfig);
		if (dialogView != null) {
			updateContentViewHeight(dialogView, newConfig);
		}
		if (nightTimePicker != null && nightTimePicker.isShowing()) {
			nightTimePicker.onConfigurationChanged(newConfig);
		}
		if (dayTimePicker != null && dayTimePicker.isShowing()) {
			dayTimePicker.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops applyTheme from showing the brightness guide while the screen is not in the
		// foreground.
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Refreshed on every resume, so a default browser change made in DefaultBrowserActivity
		// shows once the user returns. The row appears only when isSpecialRomDevice is true, and
		// the switch is checked only when the default browser package equals this app's package
		// name; a null package leaves it unchecked because equals returns false.
		if (BrowserUtils.isSpecialRomDevice()) {
			defaultBrowserLayout.setVisibility(View.VISIBLE);
			defaultBrowserLine.setVisibility(View.VISIBLE);
			String packageName = BrowserUtils.getDefaultBrowserPackage(this);
			defaultBrowserSwitch.setChecked(this.getPackageName()
					.equals(packageName));
		} else {
			defaultBrowserLayout.setVisibility(View.GONE);
			defaultBrowserLine.setVisibility(View.GONE);
		}
	}
}
