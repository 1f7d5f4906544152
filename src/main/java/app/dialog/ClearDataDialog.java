/*
 * Edits which kinds of browsing data are cleared on exit, using seven checkboxes that are each
 * bound to one boolean preference key. show() reloads the boxes from AppPreferences before opening
 * the window. The save button dismisses the dialog and writes every box back, while cancel
 * dismisses without writing. Both buttons then reload the boxes from preferences, so unsaved ticks
 * are dropped. hasClearOnExitOption is static and tells whether any of the seven keys is set
 * without needing an instance.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.explore.web.browser.R;

import app.ui.AppPreferences;
import util.ScreenUtils;
import theme.ThemeManager;

public class ClearDataDialog implements View.OnClickListener {
    private Context context;
    private AlertDialog dialog;
    private AppCompatCheckBox openTabsCheckBox;
    private AppCompatCheckBox historyCheckBox;
    private AppCompatCheckBox searchCheckBox;
    private AppCompatCheckBox cookiesCheckBox;
    private AppCompatCheckBox cacheCheckBox;
    private AppCompatCheckBox locationCheckBox;
    /**
     * Each box pairs with one key in saveSettings and loadSettings. The browser-history box uses
     * clear_user_history_on_exit and the search box uses clear_search_history_on_exit.
     */
    private AppCompatCheckBox downloadsCheckBox;

    public ClearDataDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createView());
        this.dialog = builder.create();
        android.view.Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.WindowFadeAnimation);
            window.setBackgroundDrawableResource(ThemeManager.
                    getInstance().isNightMode() ? R.drawable.dialog_bg_night : R.drawable.dialog_bg_day);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }

    @SuppressLint("InflateParams")
    private android.view.View createView() {
        android.view.View view = LayoutInflater.from(context).inflate(R.layout.dialog_clear_private_data_on_exit, null);
        // The theme is applied before the boxes are looked up, and the boxes get their checked
        // state later from loadSettings in show().
        ThemeManager.getInstance().applyTheme(view);
        this.openTabsCheckBox = view.findViewById(R.id.open_tabs);
        this.historyCheckBox = view.findViewById(R.id.browser_history);
        this.searchCheckBox = view.findViewById(R.id.search_history);
        this.cookiesCheckBox = view.findViewById(R.id.cookies);
        this.cacheCheckBox = view.findViewById(R.id.cache);
        this.locationCheckBox = view.findViewById(R.id.location_access);
        this.downloadsCheckBox = view.findViewById(R.id.downloads);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        return view;
    }

    /**
     * 判断是否有 “退出后清理数据” 选项
     */
    public static boolean hasClearOnExitOption() {
        // Every key defaults to false, so a key that was never written counts as off, and the
        // first true key ends the check.
        return AppPreferences.getInstance().getBoolean("clear_open_tabs_on_exit", false) ||
                AppPreferences.getInstance().getBoolean("clear_search_history_on_exit", false) ||
                AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false) ||
                AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false) ||
                AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false) ||
                AppPreferences.getInstance().getBoolean("clear_location_access_on_exit", false) ||
                AppPreferences.getInstance().getBoolean("clear_downloads_on_exit", false);
    }

    /**
     * 更新设置
     */
    private void saveSettings() {
        // Writes all seven keys each time, including unchanged ones. This key list must match
        // loadSettings and hasClearOnExitOption.
        AppPreferences.getInstance().putBoolean("clear_open_tabs_on_exit", this.openTabsCheckBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_user_history_on_exit", this.historyCheckBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_search_history_on_exit", this.searchCheckBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_cookies_on_exit", this.cookiesCheckBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_cache_on_exit", this.cacheCheckBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_location_access_on_exit", this.locationCheckBox.isChecked());
        AppPreferences.getInstance().putBoolean("clear_downloads_on_exit", this.downloadsCheckBox.isChecked());
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Missing keys load as unchecked, so all seven boxes start empty on first use.
     */
    public void loadSettings() {
        this.openTabsCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_open_tabs_on_exit", false));
        this.historyCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false));
        this.searchCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_search_history_on_exit", false));
        this.cookiesCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false));
        this.cacheCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false));
        this.locationCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_location_access_on_exit", false));
        this.downloadsCheckBox.setChecked(AppPreferences.getInstance().getBoolean("clear_downloads_on_exit", false));
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setDialogWidth() {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ScreenUtils.getScreenWidthByRatio(context, 0.90f);
            window.setAttributes(attributes);
        }
    }

    public void setOnDismissListener(android.content.DialogInterface.OnDismissListener l) {
        // A null listener is ignored, so this method cannot clear a listener that is already set.
        if (dialog != null && l != null) {
            dialog.setOnDismissListener(l);
        }
    }

    /**
     * Ignored while the dialog is visible, so ticks made in an open dialog are not overwritten by
     * a reload.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        loadSettings();
        dialog.show();
        setDialogWidth();
    }

    @Override
    public void onClick(android.view.View v) {
        final int id = v.getId();
        if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.setting) {
            // Saving after the dismiss still stores the ticked boxes, since dismissing does not
            // change them. The reload below then reads back the values just written.
            dismiss();
            saveSettings();
        } else {
            // Clicks from any other view return early and skip the reload.
            return;
        }
        // After cancel this reverts the boxes to the stored values, so the next show starts from
        // saved state either way.
        loadSettings();
    }
}
