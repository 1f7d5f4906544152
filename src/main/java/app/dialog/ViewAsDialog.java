/*
 * Offers three tab layouts, numbered 0, 1 and 2 for list, stack and grid, and stores the chosen
 * number under "key_tab_view_as". viewMode is read from preferences once, when the view is built.
 * Taps on a row or its check box change it, and updateViews mirrors it into check boxes and icons.
 * Done writes it, dismisses and then calls the confirm listener; Cancel only dismisses and leaves
 * the preference as it was.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import com.explore.web.browser.R;

import config.PrefKeys;
import theme.ThemeManager;
import app.ui.AppPreferences;

public class ViewAsDialog implements OnClickListener, DialogInterface.OnDismissListener, CompoundButton.OnCheckedChangeListener {
    private final AlertDialog dialog;
    /**
     * Required: Done calls it without a null check.
     */
    private final ConfirmListener confirmListener;
    private final Context context;
    private final Window window;

    /**
     * 0 is list, 1 is stack and 2 is grid. Any other stored value leaves all three boxes unchecked
     * and all three icons unselected.
     */
    private int viewMode;

    private AppCompatImageView listIcon;
    private AppCompatImageView stackIcon;
    private AppCompatImageView gridIcon;
    private AppCompatCheckBox listCheck;
    private AppCompatCheckBox stackCheck;
    private AppCompatCheckBox gridCheck;
    private View dialogView;

    public ViewAsDialog(Context context, ConfirmListener confirmListener) {
        this.context = context;
        this.confirmListener = confirmListener;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createView());
        dialog = builder.create();
        dialog.setOnDismissListener(this);
        window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(0.56f);
            window.setBackgroundDrawableResource(ThemeManager.getInstance().isNightMode() ? R.drawable.main_menu_dialog_bg_night : R.drawable.main_menu_dialog_bg_day);
            window.setWindowAnimations(R.style.WindowBottomAnimation);
        }
    }

    @SuppressLint("InflateParams")
    private View createView() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_tab_view_as, null);
        setupViews(dialogView);
        applyTheme();
        return dialogView;
    }

    private void setupViews(View view) {
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.done).setOnClickListener(this);
        view.findViewById(R.id.list_layout).setOnClickListener(this);
        view.findViewById(R.id.stack_layout).setOnClickListener(this);
        view.findViewById(R.id.gird_layout).setOnClickListener(this);
        listCheck = view.findViewById(R.id.view_as_check_list);
        listCheck.setOnCheckedChangeListener(this);
        stackCheck = view.findViewById(R.id.view_as_check_stack);
        stackCheck.setOnCheckedChangeListener(this);
        gridCheck = view.findViewById(R.id.view_as_check_gird);
        gridCheck.setOnCheckedChangeListener(this);
        listIcon = view.findViewById(R.id.view_as_image_list);
        stackIcon = view.findViewById(R.id.view_as_image_stack);
        gridIcon = view.findViewById(R.id.view_as_image_gird);
        viewMode = AppPreferences.getInstance().getInt("key_tab_view_as", PrefKeys.defaultTabViewAs);
        updateViews();
    }

    /**
     * Sets all three boxes and icons from viewMode, so exactly one is on for values 0 to 2. These
     * setChecked calls can fire onCheckedChanged, which ignores them because no box is pressed.
     */
    private void updateViews() {
        listCheck.setChecked(viewMode == 0);
        listIcon.setImageResource(viewMode == 0 ? R.drawable.list_selected : R.drawable.list_unselected);
        stackCheck.setChecked(viewMode == 1);
        stackIcon.setImageResource(viewMode == 1 ? R.drawable.stack_selected : R.drawable.stack_unselected);
        gridCheck.setChecked(viewMode == 2);
        gridIcon.setImageResource(viewMode == 2 ? R.drawable.gird_selected : R.drawable.gird_unselected);
    }

    public void applyTheme() {
        ThemeManager.getInstance().applyTheme(dialogView);
    }

    /**
     * Landscape anchors the dialog to the bottom end corner with the dimension-resource width,
     * wrapped height and a vertical margin of 0.035. Portrait spans the full width. The margin is
     * reset to 0 in portrait, so rotating back removes it.
     */
    public void updateWindowLayout(Configuration configuration) {
        if (window == null) {
            return;
        }
        float verticalMargin = 0;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_main_menu_land_width);
            verticalMargin = 0.035f;
        } else {
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.width = LayoutParams.MATCH_PARENT;
        }
        layoutParams.verticalMargin = verticalMargin;
        window.setAttributes(layoutParams);
    }

    public void show() {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        // The layout is applied before dialog.show(), from the configuration at call time.
        updateWindowLayout(context.getResources().getConfiguration());
        dialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only touch-driven changes count. Programmatic setChecked calls from updateViews arrive
        // with isPressed false and return here, which prevents a loop. Tapping the already checked
        // box unchecks it, but viewMode stays the same and updateViews checks it again.
        if (!buttonView.isPressed()) {
            return;
        }
        int id = buttonView.getId();
        if (id == R.id.view_as_check_list) {
            viewMode = 0;
        } else if (id == R.id.view_as_check_stack) {
            viewMode = 1;
        } else if (id == R.id.view_as_check_gird) {
            viewMode = 2;
        } else {
            return;
        }
        updateViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.list_layout) {
            viewMode = 0;
            updateViews();
        } else if (id == R.id.stack_layout) {
            viewMode = 1;
            updateViews();
        } else if (id == R.id.gird_layout) {
            viewMode = 2;
            updateViews();
        } else if (id == R.id.cancel) {
            dialog.dismiss();
        } else if (id == R.id.done) {
            // Stores the value before dismissing and notifying, so the new value is already saved
            // when onConfirm runs.
            AppPreferences.getInstance().putInt("key_tab_view_as", viewMode);
            dialog.dismiss();
            confirmListener.onConfirm();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
