/*
 * Shows a dialog whose seek bar sets the opacity of a filter view and saves the value to
 * PreferenceStore on every change. The constructor inflates the layout and wires the seek bar,
 * then builds the DialogHelper parameters around the inflated container. show() sets the
 * background, applies the theme and shows the dialog. It then clears the content view's side and
 * bottom margins, which needs layout parameters to be present.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.explore.web.browser.R;

import app.dialog2.DialogHelper;
import app.ui.BrowserUtils;
import theme.ThemeManager;
import store.PreferenceStore;

public class WebFilterDialog {

    private DialogHelper.DialogParams params;
    private View container;
    private View filterView;
    private final Activity activity;
    private final DialogHelper dialog;

    public WebFilterDialog(Activity activity) {
        this.activity = activity;
        // initSeekBar must run first, because initParams stores container, which is null until it
        // is inflated.
        initSeekBar();
        initParams();
        dialog = new DialogHelper(activity, params);
    }

    private void initParams() {
        params = DialogHelper.DialogParams.create(activity);
        params.contentView = container;
    }

    private void initSeekBar() {
        container = View.inflate(activity, R.layout.dialog_web_view_filter_alpha, null);
        AppCompatSeekBar seekBar = container.findViewById(R.id.seekbar);
        filterView = container.findViewById(R.id.filter_view);
        int alpha = PreferenceStore.getInstance().getFilterAlpha();
        // The saved value is applied before the listener is attached, so setting the start value
        // does not write it back.
        seekBar.setProgress(alpha);
        // Maps progress to alpha as progress × 0.6 / 100, so 50 gives 0.3 and 100 gives 0.6.
        filterView.setAlpha((float) alpha * 0.6f / 100.0f);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int alpha = seekBar.getProgress();
                filterView.setAlpha((float) seekBar.getProgress() * 0.6f / 100.0f);
                // Persists on every change, including each step of a drag, not only when the touch
                // ends.
                PreferenceStore.getInstance().setFilterAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    protected void fixLayoutMargins() {
        ViewGroup.LayoutParams layoutParams = params.contentView.getLayoutParams();
        // Only LinearLayout parameters are adjusted, and the top margin is left as it was.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutParams;
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            lp.bottomMargin = 0;
            params.contentView.setLayoutParams(lp);
        }
    }

    public void show() {
        // The background is the logo drawable from BrowserUtils, resolved against the activity's
        // theme.
        params.background = androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(), BrowserUtils.getLogoResId(), activity.getTheme());
        ThemeManager.getInstance().applyTheme(params.contentView);
        dialog.show();
        // Runs after dialog.show(), because the content view's layout parameters are read here and
        // may only be set once the view is attached.
        fixLayoutMargins();
    }

}
