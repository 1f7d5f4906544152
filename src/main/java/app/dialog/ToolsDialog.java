/*
 * Builds and shows the browser's tools menu for the main activity, with four actions: translate
 * the current page, save it as PDF, take a screenshot, and sniff page resources. The constructor
 * calls createView to inflate the layout, bind click listeners, set the sniffer count badge, apply
 * the theme and set which buttons are enabled. It then shows the AlertDialog and styles and
 * positions its window for the current orientation. Each click dismisses the dialog first, then
 * onClick picks the action by view id. On a local page all four buttons are disabled.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.android.webviewlib.CustomWebViewClient;
import com.android.webviewlib.entity.DownloadFile;
import com.explore.web.browser.R;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.view.AppWallCountView;

import app.ui.DialogUtils;
import app.ui.PermissionHelper;
import util.StatusBarUtils;
import util.ToastUtils;
import theme.ThemeManager;
import search.BrowserController;

import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the click listener for all four tool buttons, so onClick must tell them
 * apart by view id.
 */
public class ToolsDialog implements View.OnClickListener {

    private final MainActivity activity;

    private final AlertDialog dialog;
    /**
     * Set by createView and used by applyTheme, so it is null until the constructor has run
     * createView.
     */
    private View dialogView;
    /**
     * Can be null if the dialog has no window, so every use checks it first.
     */
    private final Window window;

    @SuppressLint("InflateParams")
    private View createView() {
        // Inflated with no parent so that the AlertDialog, through setView, supplies the layout
        // parameters.
        dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_tools, null);
        bindViews(dialogView);
        applyTheme();
        // Enabled states are read once, when the view is created, and do not follow later page
        // changes while the menu is open.
        updateButtonStates(dialogView);
        return dialogView;
    }

    private void bindViews(View view) {
        view.findViewById(R.id.translate).setOnClickListener(this);
        view.findViewById(R.id.save_as_pdf).setOnClickListener(this);
        view.findViewById(R.id.screenshot).setOnClickListener(this);
        view.findViewById(R.id.resource_sniffer).setOnClickListener(this);
        AppWallCountView appWallCountView = view.findViewById(R.id.tool_sniffer_count);
        // The sniffer count badge shows only when there is a current web view and files were found
        // that the sniffer list has not shown yet. Otherwise it is GONE, so it takes no space.
        if (BrowserController.getInstance().getCurrentWebView() != null) {
            CustomWebViewClient customWebViewClient = BrowserController.getInstance().getCurrentWebView().getCustomWebViewClient();
            List<DownloadFile> downloadFiles = customWebViewClient.getDownloadFiles();
            // Shows the total number of found files, but only while the client reports resources
            // the sniffer list has not shown yet.
            if (downloadFiles != null && downloadFiles.size() > 0 && customWebViewClient.hasNewResource()) {
                appWallCountView.setVisibility(View.VISIBLE);
                appWallCountView.setText(String.valueOf(downloadFiles.size()));
            } else {
                appWallCountView.setVisibility(View.GONE);
            }
        } else {
            appWallCountView.setVisibility(View.GONE);
        }
    }

    /**
     * In landscape the dialog sits in the bottom-end corner with a fixed width taken from a
     * dimension resource. In portrait it spans the full width at the bottom.
     */
    private void updateLayout(Configuration configuration) {
        if (window != null) {
            float verticalMargin = 0.0f;
            WindowManager.LayoutParams params = window.getAttributes();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                params.gravity = Gravity.END | Gravity.BOTTOM;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_main_menu_land_width);
                verticalMargin = 0.035f;
            } else { // 竖屏
                params.gravity = Gravity.BOTTOM;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // verticalMargin is a fraction of the screen height, so 0.035 on a 1080-pixel-tall
            // landscape screen lifts the dialog by about 38 pixels. It is set to 0 in portrait so
            // the params read back from the window carry no margin left over from an earlier
            // landscape layout.
            params.verticalMargin = verticalMargin;
            window.setAttributes(params);
        }
    }

    /**
     * Each button gets both a real enabled state, which stops clicks, and the theme's enabled or
     * disabled look, so the two stay in step.
     */
    private void updateButtonStates(View view) {
        boolean localPage = BrowserController.getInstance().isLocalPage();
        View translateView = view.findViewById(R.id.translate);
        translateView.setEnabled(!localPage);
        ThemeManager.getInstance().applyEnabledTheme(translateView, !localPage);
        View saveAsPdfView = view.findViewById(R.id.save_as_pdf);
        saveAsPdfView.setEnabled(!localPage);
        ThemeManager.getInstance().applyEnabledTheme(saveAsPdfView, !localPage);
        View resourceSnifferView = view.findViewById(R.id.resource_sniffer);
        resourceSnifferView.setEnabled(!localPage);
        ThemeManager.getInstance().applyEnabledTheme(resourceSnifferView, !localPage);
        View screenshotView = view.findViewById(R.id.screenshot);
        screenshotView.setEnabled(!localPage);
        ThemeManager.getInstance().applyEnabledTheme(screenshotView, !localPage);
    }

    public void applyTheme() {
        ThemeManager.getInstance().applyTheme(dialogView);
    }


    /**
     * show() creates the dialog window, so getWindow is called only after it. The window styling
     * is then applied to a dialog that is already visible.
     */
    public ToolsDialog(MainActivity activity) {
        this.activity = activity;
        AlertDialog.Builder bulder = new AlertDialog.Builder(activity, R.style.DialogTranslucentNavigationTheme);
        bulder.setView(createView());
        dialog = bulder.show();
        window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(0.56f);
            // The background follows night mode as it is when the dialog is built.
            window.setBackgroundDrawableResource(ThemeManager.getInstance().isNightMode() ? R.drawable.dialog_bg_night_normal : R.drawable.dialog_bg_day_normal);
            window.setWindowAnimations(R.style.WindowBottomAnimation);
            StatusBarUtils.setTranslucent(window);
            StatusBarUtils.setStatusBarColor(window, 0x33000000, !ThemeManager.getInstance().isNightMode());
        }
        // Runs after window styling, so the orientation-based gravity, width and margin are the
        // last attributes applied.
        updateLayout(activity.getResources().getConfiguration());
    }

    @Override
    public void onClick(View v) {
        // The menu closes before any check, so even a click that then does nothing, such as
        // translate on a local page, still dismisses it.
        dialog.dismiss();
        int id = v.getId();
        if (id == R.id.translate) {
            if (BrowserController.getInstance().isLocalPage()) {
                return;
            }
            // Uses the device's default language as the target. For example, a German default
            // locale gives langpair=auto|de, and the current URL is percent-encoded into the u
            // parameter.
            String language = Locale.getDefault().getLanguage();
            String translateUrl = "https://translate.google.com/translate?u="
                    + Uri.encode(BrowserController.getInstance().getCurrentUrl())
                    + "&langpair=auto|" + language
                    + "&complete=1&hl=auto&newwindow=1&ie=UTF-8&oe=UTF-8&prev=/language_tools";
            BrowserController.getInstance().loadUrl(translateUrl);
        } else if (id == R.id.save_as_pdf) {
            // PDF saving checks media permission with an empty type, and the screenshot checks it
            // with "image". When it is missing, both request storage permission with request code
            // 3.
            if (PermissionHelper.hasMediaPermission(activity, "")) {
                try {
                    // 当前网页为本地网页，不保存为 PDF
                    if (BrowserController.getInstance().isLocalPage()) {
                        ToastUtils.show(activity, R.string.save_offline_failed);
                        return;
                    }
                    // Any exception from opening the save dialog is only printed, and the tools
                    // menu is already gone.
                    DialogUtils.showSavePdfDialog(activity, BrowserController.getInstance().getCurrentWebView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                PermissionHelper.requestStoragePermission(activity, 3);
            }
        } else if (id == R.id.resource_sniffer) {
            // The resource sniffer runs with no permission or local-page check here, apart from
            // the button being disabled on local pages.
            activity.sniffResources();
        } else if (id == R.id.screenshot) {
            if (PermissionHelper.hasMediaPermission(activity, "image")) {
                // 当前网页为首页，不截屏
                if (activity.isHome()) {
                    ToastUtils.show(activity, R.string.save_offline_failed);
                    return;
                }
                // The bitmap is kept on the activity as well as shown in its screenshot image
                // view, so the activity can use it after this dialog is gone.
                activity.screenshotLayout.setVisibility(View.VISIBLE);
                activity.screenshotBitmap = BrowserController.getInstance().getScreenshot();
                activity.screenshotImage.setImageBitmap(activity.screenshotBitmap);
            } else {
                PermissionHelper.requestStoragePermission(activity, 3);
            }
        }
    }

}
