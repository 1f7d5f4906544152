/*
 * Lets the user set the screen brightness for the app with a slider and a follow-system checkbox.
 * Each change is previewed at once through BrightnessUtils.setBrightness, which is passed -1 while
 * following the system. useSystemBrightness is the shared mode flag that the checkbox, slider,
 * observer and buttons read or write. show() registers settings observers, styles the views for
 * the day or night theme, loads the saved state and opens the DialogHelper window. Save stores the
 * slider value and the mode in AppPreferences and sets confirmed; any other dismissal restores the
 * stored brightness, and the dismiss handling unregisters both observers.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.explore.web.browser.R;

import app.dialog2.DialogHelper;
import app.ui.AppPreferences;
import util.BrightnessUtils;
import util.DensityUtils;
import theme.ThemeManager;

public class BrightnessDialog {
    private AppCompatSeekBar seekBar;
    private Activity activity;
    private DialogHelper dialog;
    private ImageView indicatorRight;
    private ImageView indicatorLeft;
    private DialogHelper.DialogParams dialogParams;
    private android.view.View contentView;
    /**
     * Set only by the save button just before it dismisses, so the dismiss handling can tell a
     * save from a cancel. It is cleared again on dismiss, so the next showing starts unconfirmed.
     */
    private boolean confirmed = false;
    private AppCompatCheckBox checkBox;
    /**
     * Follow-system mode for the current session. It is loaded from the preference in the
     * constructor and in restoreBrightness, and written back to preferences only on save.
     */
    private boolean useSystemBrightness;
    private TextView titleView;

    /**
     * Holds nine day-theme slider tracks indexed by theme. THUMB_DRAWABLES also has nine entries,
     * so one index from getProgressDrawableIndex is valid for both arrays.
     */
    public static final int[] PROGRESS_DRAWABLES = new int[]{R.drawable.brightness_dialog_progress_day_drawable1, R.drawable.brightness_dialog_progress_day_drawable2
            , R.drawable.brightness_dialog_progress_day_drawable3, R.drawable.brightness_dialog_progress_day_drawable4
            , R.drawable.brightness_dialog_progress_day_drawable5, R.drawable.brightness_dialog_progress_day_drawable6
            , R.drawable.brightness_dialog_progress_day_drawable7, R.drawable.brightness_dialog_progress_day_drawable8
            , R.drawable.brightness_dialog_progress_day_drawable9};
    public static final int[] THUMB_DRAWABLES = new int[]{R.drawable.brightness_dialog_thumb_day_drawable1, R.drawable.brightness_dialog_thumb_day_drawable2
            , R.drawable.brightness_dialog_thumb_day_drawable3, R.drawable.brightness_dialog_thumb_day_drawable4
            , R.drawable.brightness_dialog_thumb_day_drawable5, R.drawable.brightness_dialog_thumb_day_drawable6
            , R.drawable.brightness_dialog_thumb_day_drawable7, R.drawable.brightness_dialog_thumb_day_drawable8
            , R.drawable.brightness_dialog_thumb_day_drawable9};

    /**
     * While following the system, an outside change to the brightness setting moves the slider to
     * the new system value. That setProgress reaches onProgressChanged, which applies -1 again
     * rather than the number.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (BrightnessDialog.this.useSystemBrightness) {
                BrightnessDialog.this.seekBar.setProgress(BrightnessUtils.getBrightness(BrightnessDialog.this.activity));
            }
        }
    };
    private ContentObserver brightnessModeObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                Settings.System.getInt(BrightnessDialog.this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Exception e) {
            }
        }
    };

    public BrightnessDialog(Activity activity) {
        this.activity = activity;
        // Defaults to following the system when nothing has been saved.
        this.useSystemBrightness = AppPreferences.getInstance().getBoolean("prisario_mBrightnessBySys", true);
        // initViews must run first, because initDialogParams puts contentView into the params and
        // the DialogHelper is built from those params.
        initViews();
        initDialogParams();
        this.dialog = new DialogHelper(this.activity, this.dialogParams);
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Without a save, the live preview from the slider or checkbox is undone by
                // reapplying the stored mode and value.
                if (!BrightnessDialog.this.confirmed) {
                    BrightnessDialog.this.restoreBrightness();
                }
                BrightnessDialog.this.confirmed = false;
                BrightnessDialog.this.activity.getContentResolver().unregisterContentObserver(BrightnessDialog.this.brightnessObserver);
                BrightnessDialog.this.activity.getContentResolver().unregisterContentObserver(BrightnessDialog.this.brightnessModeObserver);
            }
        });
    }

    private void initDialogParams() {
        this.dialogParams = DialogHelper.DialogParams.create(this.activity);
        this.dialogParams.contentView = this.contentView;
        this.dialogParams.negativeText = this.activity.getString(R.string.cancel);
        this.dialogParams.positiveText = this.activity.getString(R.string.save);
        this.dialogParams.positiveColor = ThemeManager.getInstance().getThemeColor();
        this.dialogParams.negativeColor = this.dialogParams.positiveColor;
        this.dialogParams.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // confirmed is set before dismiss() so that the dismiss handling which follows
                // skips restoreBrightness.
                BrightnessDialog.this.confirmed = true;
                float lightness;
                if (BrightnessDialog.this.useSystemBrightness) {
                    lightness = -1.0F;
                } else {
                    lightness = (float) BrightnessDialog.this.seekBar.getProgress();
                }
                BrightnessUtils.setBrightness(BrightnessDialog.this.activity, lightness);
                // The slider value is stored in both modes. While following the system it is the
                // last system brightness shown, and that becomes the custom value used after the
                // box is unchecked.
                AppPreferences.getInstance().putInt("prisario_mBrightness", BrightnessDialog.this.seekBar.getProgress());
                AppPreferences.getInstance().putBoolean("prisario_mBrightnessBySys", BrightnessDialog.this.useSystemBrightness);
                dialog.dismiss();
            }
        };
        this.dialogParams.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // Does the same as the listener set on the dialog in the constructor: it restores the
        // brightness if nothing was saved, resets confirmed and unregisters both observers.
        this.dialogParams.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (!BrightnessDialog.this.confirmed) {
                    BrightnessDialog.this.restoreBrightness();
                }
                BrightnessDialog.this.confirmed = false;
                BrightnessDialog.this.activity.getContentResolver().unregisterContentObserver(BrightnessDialog.this.brightnessObserver);
                BrightnessDialog.this.activity.getContentResolver().unregisterContentObserver(BrightnessDialog.this.brightnessModeObserver);
            }
        };
    }

    private void initViews() {
        // Inflated without a parent. show() adds the title only once contentView has a
        // LinearLayout parent.
        this.contentView = this.activity.getLayoutInflater().inflate(R.layout.brightness_dialog, null);
        this.indicatorLeft = this.contentView.findViewById(R.id.brightness_indicator_left);
        this.indicatorRight = this.contentView.findViewById(R.id.brightness_indicator_right);
        this.seekBar = this.contentView.findViewById(R.id.seekbar);
        this.checkBox = this.contentView.findViewById(R.id.checkbox);
        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                float lightness;
                BrightnessDialog.this.useSystemBrightness = isChecked;
                int systemBrightness = BrightnessUtils.getBrightness(BrightnessDialog.this.activity);
                int customBrightness = AppPreferences.getInstance().getInt("prisario_mBrightness", BrightnessUtils.getBrightness(BrightnessDialog.this.activity));
                if (isChecked) {
                    lightness = -1.0F;
                } else {
                    lightness = (float) customBrightness;
                }
                BrightnessUtils.setBrightness(BrightnessDialog.this.activity, lightness);
                // This setProgress also fires onProgressChanged, which repeats the same brightness
                // choice for the new mode.
                BrightnessDialog.this.seekBar.setProgress(isChecked ? systemBrightness : customBrightness);
                BrightnessDialog.this.seekBar.setSelected(isChecked);
            }
        });
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float lightness;
                if (BrightnessDialog.this.useSystemBrightness) {
                    lightness = -1.0F;
                } else {
                    BrightnessDialog.this.checkBox.setChecked(false);
                    lightness = (float) progress;
                }
                BrightnessUtils.setBrightness(BrightnessDialog.this.activity, lightness);
            }

            // Touching the slider leaves follow-system mode before the first progress callback, so
            // dragging always switches to a custom value. The box is unchecked here, before the
            // touched value arrives, so its listener's reset cannot replace that value.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                BrightnessDialog.this.useSystemBrightness = false;
                BrightnessDialog.this.checkBox.setChecked(false);
                seekBar.setSelected(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Inserts the title as the first child of the layout. It is single-line and sized in pixels
     * from params.titleSize, with 24 dp side margins, 20 dp below and none above. The margins are
     * changed on the params object the view holds after addView.
     */
    private void addTitle(Context context, DialogHelper.DialogParams params, LinearLayout layout) {
        this.titleView = new TextView(context);
        this.titleView.setTextColor(params.titleColor);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleSize);
        this.titleView.setText(params.title);
        if (params.titleTypeface != null) {
            this.titleView.setTypeface(params.titleTypeface);
        }
        this.titleView.setSingleLine();
        layout.addView(this.titleView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.titleView.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = DensityUtils.dp2px(context, 24.0f);
        layoutParams.leftMargin = DensityUtils.dp2px(context, 24.0f);
        layoutParams.bottomMargin = DensityUtils.dp2px(context, 20.0f);
    }

    /**
     * Maps the theme index to a drawable index, and any index of 9 or more falls back to 0. For
     * example, theme 4 gives 4 and theme 12 gives 0.
     */
    public static int getProgressDrawableIndex() {
        if (ThemeManager.getInstance().getThemeIndex() >= PROGRESS_DRAWABLES.length) {
            return 0;
        }
        return ThemeManager.getInstance().getThemeIndex();
    }

    public boolean isShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    /**
     * Reloads the mode from preferences, which also discards an unsaved checkbox change in
     * useSystemBrightness. It then applies -1 or the stored custom value, which falls back to the
     * current system brightness.
     */
    public void restoreBrightness() {
        float lightness;
        this.useSystemBrightness = AppPreferences.getInstance().getBoolean("prisario_mBrightnessBySys", true);
        if (this.useSystemBrightness) {
            lightness = -1.0F;
        } else {
            lightness = (float) AppPreferences.getInstance().getInt("prisario_mBrightness", BrightnessUtils.getBrightness(this.activity));
        }
        BrightnessUtils.setBrightness(this.activity, lightness);
    }

    @SuppressLint("RestrictedApi")
    public void show() {
        int progressDrawableIndex = 0;
        int thumbDrawableIndex = 0;
        // Both observers are registered on every show and removed on dismiss, with
        // notifyForDescendants set to true for both URIs.
        this.activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, this.brightnessObserver);
        this.activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true, this.brightnessModeObserver);
        // Night mode uses one fixed set of drawables, while day mode picks the track and thumb
        // from the theme-indexed arrays.
        if (ThemeManager.getInstance().isNightMode()) {
            this.indicatorLeft.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_night));
            this.indicatorRight.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_night));
            this.dialogParams.background = this.activity.getResources().getDrawable(R.drawable.brightness_dialog_bg_night);
            this.seekBar.setProgressDrawable(this.activity.getResources().getDrawable(R.drawable.brightness_dialog_progress_night_drawable));
            this.seekBar.setThumb(this.activity.getResources().getDrawable(R.drawable.brightness_dialog_thumb_night_drawable));
            this.checkBox.setSupportButtonTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{-15504151, -11775396}));
        } else {
            this.indicatorLeft.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_day));
            this.indicatorRight.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_day));
            this.dialogParams.background = this.activity.getResources().getDrawable(R.drawable.brightness_dialog_bg_day);
            AppCompatSeekBar appCompatSeekBar = this.seekBar;
            Resources resources = this.activity.getResources();
            int[] iArr = PROGRESS_DRAWABLES;
            // Both branches leave the index equal to getProgressDrawableIndex(), because 0 is the
            // starting value.
            if (getProgressDrawableIndex() != 0) {
                progressDrawableIndex = getProgressDrawableIndex();
            }
            appCompatSeekBar.setProgressDrawable(resources.getDrawable(iArr[progressDrawableIndex]));
            appCompatSeekBar = this.seekBar;
            resources = this.activity.getResources();
            int[] iArr2 = THUMB_DRAWABLES;
            if (getProgressDrawableIndex() != 0) {
                thumbDrawableIndex = getProgressDrawableIndex();
            }
            appCompatSeekBar.setThumb(resources.getDrawable(iArr2[thumbDrawableIndex]));
            this.checkBox.setSupportButtonTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{ThemeManager.getInstance().getThemeColor(), -3355444}));
        }
        // The slider starts at the system brightness when following the system, and otherwise at
        // the saved custom value. It is set before the checkbox, so if setChecked changes the
        // box's state, the checkbox listener recomputes the same value and brightness.
        this.seekBar.setProgress(this.useSystemBrightness ? BrightnessUtils.getBrightness(this.activity) : AppPreferences.getInstance().getInt("prisario_mBrightness", BrightnessUtils.getBrightness(this.activity)));
        this.seekBar.setSelected(this.useSystemBrightness);
        this.checkBox.setChecked(this.useSystemBrightness);
        // contentView's parent is cast to LinearLayout, and when there is no parent no title is
        // added on this showing. The title view is created once and only recolored on later
        // showings.
        LinearLayout layout = (LinearLayout) this.dialogParams.contentView.getParent();
        this.dialogParams.titleColor = ThemeManager.getInstance().getTextColor();
        if (layout != null) {
            if (this.titleView == null) {
                this.dialogParams.title = this.activity.getString(R.string.setting_brightness);
                addTitle(this.activity, this.dialogParams, layout);
            } else {
                this.titleView.setTextColor(this.dialogParams.titleColor);
            }
        }
        ThemeManager.getInstance().applyTheme(this.dialogParams.contentView);
        this.dialog.show();
    }
}
