/*
 * Converts between a stored percentage and a seek-bar position with size = progress × 5 + 50, and
 * drives a preview TextView from the position. The constructor reads the stored size, inflates the
 * content and wires the bar before building the DialogHelper parameters, because those parameters
 * reference the inflated view. show() reapplies theme colors and drawables, resets the bar to the
 * saved position and adds the title on first use. refreshViews rereads the preference for callers
 * that changed it elsewhere.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.explore.web.browser.R;

import app.dialog2.DialogHelper;
import store.PreferenceStore;
import settings.BrowserSettings;
import theme.ThemeManager;
import util.DensityUtils;

/**
 * Dialog with a seek bar for web page text size, stored as a percentage under
 * "prisario_text_size_change". Save persists it and notifies the listener; Cancel writes nothing.
 */
public class TextSizeDialog {
    private Activity activity;
    /**
     * Optional. The Save handler checks it for null before notifying.
     */
    private TextSizeChangedListener sizeListener;
    private DialogHelper dialog;
    private DialogHelper.DialogParams dialogParams;
    private View contentView;
    /**
     * savedProgress is derived from savedSize by (size − 50) / 5 with integer division in every
     * place either is set. So 100 gives 10, and 102 also gives 10.
     */
    private int savedProgress;
    private int savedSize;
    private TextView titleView;
    private TextView previewText;
    private TextView percentText;
    private AppCompatSeekBar seekBar;
    private ScrollView scrollView;

    public void setSizeListener(TextSizeChangedListener textSizeChangedListener) {
        sizeListener = textSizeChangedListener;
    }

    public TextSizeDialog(Activity activity) {
        this.activity = activity;
        this.savedSize = PreferenceStore.getInstance().getInt("prisario_text_size_change", BrowserSettings.getInstance().getDefaults().textSize);
        // each seek bar step is 5%, starting at 50%
        this.savedProgress = (savedSize - 50) / 5;
        // setupContent must run before setupDialog, which stores contentView into the params. Both
        // must finish before DialogHelper is built from those params.
        setupContent();
        setupDialog();
        dialog = new DialogHelper(this.activity, this.dialogParams);
    }

    private void setupDialog() {
        dialogParams = DialogHelper.DialogParams.create(activity);
        dialogParams.customView = contentView;
        dialogParams.negativeButtonText = activity.getString(R.string.cancel);
        dialogParams.positiveButtonText = activity.getString(R.string.save);
        dialogParams.positiveColor = ThemeManager.getInstance().getThemeColor();
        dialogParams.titleColor = dialogParams.positiveColor;
        dialogParams.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reads the bar position rather than savedProgress, so the value dragged to is
                // what gets saved; for example, progress 14 saves 120. The listener is told before
                // the preference is written.
                savedSize = seekBar.getProgress() * 5 + 50;
                savedProgress = (savedSize - 50) / 5;
                if (sizeListener != null) {
                    sizeListener.onTextSizeChanged(savedSize);
                }
                PreferenceStore.getInstance().putInt("prisario_text_size_change", savedSize);
                dialog.dismiss();
            }
        };
    }

    private void setupContent() {
        contentView = activity.getLayoutInflater().inflate(R.layout.slide_style_text_size_dialog, null);
        previewText = contentView.findViewById(R.id.tv_content);
        percentText = contentView.findViewById(R.id.tv_percent);
        seekBar = contentView.findViewById(R.id.seekbar);
        scrollView = contentView.findViewById(R.id.ll_TV);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Preview size is in sp, and integer arithmetic truncates toward zero. Progress 10
                // gives 17, 0 gives 10, 20 gives 24, and 7 gives 17 + (−21 / 10) = 15.
                previewText.setTextSize(17 + (7 * (progress - 10)) / 10);
                percentText.setText(String.format(activity.getString(R.string.percent), seekBar.getProgress() * 5 + 50));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Inserts the title at index 0 of the dialog's container, above the custom view. It has 24dp
     * side margins and a 20dp gap below, and titleSize is applied as raw pixels.
     */
    private void addTitle(Context context, DialogHelper.DialogParams params, LinearLayout container) {
        titleView = new TextView(context);
        titleView.setTextColor(params.titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleSize);
        titleView.setText(params.title);
        if (params.titleTypeface != null) {
            titleView.setTypeface(params.titleTypeface);
        }
        titleView.setSingleLine();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 0;
        lp.leftMargin = lp.rightMargin = DensityUtils.dp2px(context, 24.0f);
        lp.bottomMargin = DensityUtils.dp2px(context, 20.0f);
        container.addView(titleView, 0, lp);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void updateLayout(Configuration configuration) {
        Window win = dialog.getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            // Only landscape sets a 480dp width; portrait leaves the width unchanged. The scroll
            // area is 90dp tall in landscape and 160dp otherwise.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.width = DensityUtils.dp2px(activity, 480.0f);
            }
            win.setAttributes(lp);
        }
        // The cast requires the scroll view's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        layoutParams.height = DensityUtils.dp2px(activity, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 160);
        scrollView.setLayoutParams(layoutParams);
    }

    /**
     * Rereads the stored size and pushes it into the preview, the percentage label and the bar,
     * discarding any unsaved drag.
     */
    public void refreshViews() {
        this.savedSize = PreferenceStore.getInstance().getInt("prisario_text_size_change", BrowserSettings.getInstance().getDefaults().textSize);
        this.savedProgress = (savedSize - 50) / 5;
        previewText.setTextSize(17 + (7 * (this.savedProgress - 10)) / 10);
        percentText.setText(String.format(activity.getString(R.string.percent), this.savedSize));
        this.seekBar.setProgress(this.savedProgress);
    }

    public void show() {
        if (ThemeManager.getInstance().isNightMode()) {
            this.scrollView.setBackgroundResource(R.drawable.text_size_dialog_content_night_bg);
        } else {
            this.scrollView.setBackgroundResource(R.drawable.text_size_dialog_content_day_bg);
        }
        // Preview and label are set from the saved values here, and setProgress below moves the
        // bar back to the saved position. A drag left from a cancelled session therefore does not
        // carry over.
        previewText.setTextSize(17 + (7 * (this.savedProgress - 10)) / 10);
        percentText.setText(String.format(activity.getString(R.string.percent), this.savedSize));
        if (ThemeManager.getInstance().isNightMode()) {
            // Night mode uses fixed drawables. Day mode picks both drawables from
            // BrightnessDialog's arrays with the same index, so the progress and thumb drawables
            // stay matched.
            this.seekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.brightness_dialog_progress_night_drawable));
            this.seekBar.setThumb(activity.getResources().getDrawable(R.drawable.brightness_dialog_thumb_night_drawable));
        } else {
            this.seekBar.setProgressDrawable(activity.getResources().getDrawable(BrightnessDialog.PROGRESS_DRAWABLES[BrightnessDialog.getProgressDrawableIndex()]));
            this.seekBar.setThumb(activity.getResources().getDrawable(BrightnessDialog.THUMB_DRAWABLES[BrightnessDialog.getProgressDrawableIndex()]));
        }
        this.seekBar.setProgress(this.savedProgress);
        // The shape is recolored with the theme's dialog background and set on the params before
        // dialog.show(). A null drawable leaves the previous background in place.
        GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.shape_rect_bg);
        if (shape != null) {
            shape.setColor(ThemeManager.getInstance().getDialogBackgroundColor());
            dialogParams.background = shape;
        }
        // Taken from the text color at each show, replacing the theme color set in setupDialog.
        dialogParams.titleColor = ThemeManager.getInstance().getTextColor();
        // The title is added once, on the first show where the custom view has a parent. Later
        // shows only recolor it.
        LinearLayout layout = (LinearLayout) dialogParams.customView.getParent();
        if (layout != null) {
            if (titleView == null) {
                dialogParams.title = activity.getString(R.string.setting_webpage_font_size);
                addTitle(activity, dialogParams, layout);
            } else {
                titleView.setTextColor(dialogParams.titleColor);
            }
        }
        ThemeManager.getInstance().applyTheme(dialogParams.customView);
        dialog.show();
        updateLayout(activity.getResources().getConfiguration());
    }

    public interface TextSizeChangedListener {
        void onTextSizeChanged(int textSize);
    }
}
