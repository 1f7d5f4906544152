/*
 * Gives every browser screen a fixed startup sequence, theme and status-bar handling, a queue of
 * deferred tasks and a split permission result. The queue is ready only while both initFinished
 * and resumed hold: onInitFinished and onResume each pass the other flag to setReady, and onPause
 * closes it. refreshSystemBars depends on fullScreen, hasToolbar and ActivityConfig, and
 * onThemeChanged calls it whenever colors change. Permission results go to PermissionManager first
 * and then to the screen's own hooks, unless the screen already heard them as a listener.
 */
package com.prisario.browser.activity.base;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.android.ijoysoftlib.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.BrowserUtils;
import c2.PermissionManager;
import task.TaskQueue;
import theme.ThemeManager;
import util.StatusBarUtils;
import v1.ActivityConfig;

/**
 * Base of the browser's screens. onCreate runs the hooks in this order: interceptLaunch (true
 * stops here), the layout of getLayoutId becomes the content view (rootView), initView,
 * onThemeChanged, initData, onInitFinished.
 */
public abstract class WebBaseActivity extends BaseActivity {
    // The content view inflated from getLayoutId().
    protected View rootView;
    // True while the screen is wider than high; read before the layout is chosen.
    protected boolean landscape;
    /**
     * Read by refreshSystemBars and changed only through setFullScreen, which applies the bars
     * again at once.
     */
    private boolean fullScreen;
    /**
     * Set by onInitFinished; it lets onCreate skip the call when a subclass already made it, and
     * tells onResume whether queued tasks may run.
     */
    private boolean initFinished;
    /**
     * True between onResume and onPause; onInitFinished passes it so that tasks still wait if
     * setup ends while the screen is paused.
     */
    private boolean resumed;
    /**
     * Holds the tasks given to runTask until the queue is set ready.
     */
    private final TaskQueue taskQueue = new TaskQueue();

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves rootView null, which is why onThemeChanged and onTopPaddingChanged
        // check it.
        if (interceptLaunch()) {
            return;
        }
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Inflated with no parent, so the layout root's own layout params are dropped and
        // setContentView gives it the window's content frame.
        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        initView(savedInstanceState);
        // The theme is applied after initView, so overrides of onThemeChanged and setupToolbar
        // find their views, and before initData runs.
        onThemeChanged();
        initData();
        // A screen may call it itself at the end of initData (MainActivity does).
        if (!initFinished) {
            onInitFinished();
        }
    }

    /**
     * Runs before any view exists. Returning true stops the launch; the screen then finishes
     * itself.
     */
    public boolean interceptLaunch() {
        return false;
    }

    /**
     * Loads the screen's data once its views exist. The base has none.
     */
    public void initData() {
    }

    /**
     * The screen is set up: tasks queued with runTask may run from now on while it is resumed.
     */
    public void onInitFinished() {
        initFinished = true;
        // Tasks run only if the screen is also resumed; if setup ends while paused, onResume opens
        // the queue later.
        taskQueue.setReady(resumed);
    }

    /**
     * Colors the screen for the current theme; subclasses add their own views after calling
     * super.
     */
    public void onThemeChanged() {
        if (rootView != null) {
            rootView.setBackgroundColor(getBackgroundColor());
        }
        // The bars are refreshed on every theme change, since the light-bar choice and the
        // background color both come from the theme.
        refreshSystemBars();
        setupToolbar();
    }

    /**
     * Styles the screen's own toolbar for the current theme; the base has none.
     */
    public void setupToolbar() {
    }

    /**
     * Applies the current theme again after it was changed elsewhere.
     */
    public void refreshTheme() {
        onThemeChanged();
    }

    /**
     * Night mode was switched while the screen is open; a screen with day and night layouts
     * builds its views again. The base has nothing to build.
     */
    protected void onNightModeChanged(boolean night) {
    }

    public int getBackgroundColor() {
        return ThemeManager.getInstance().getBackgroundColor();
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        refreshSystemBars();
    }

    /**
     * Hides the status bar in full screen. A screen with its own toolbar styles the bar itself;
     * for the others the bar is transparent over the content, which is padded by the bar's height,
     * in the immersive style, and takes the background color otherwise.
     */
    public void refreshSystemBars() {
        Window window = getWindow();
        // The fullscreen flag is set before the toolbar check, so screens with their own toolbar
        // still hide the bar in full screen.
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (hasToolbar()) {
            return;
        }
        boolean lightBar = BrowserUtils.shouldUseLightStatusBar(this);
        if (ActivityConfig.isEnabled()) {
            StatusBarUtils.applyTransparentStatus(this);
            StatusBarUtils.setLightStatusBar(this, lightBar);
            // The padding is the bar height, or 0 in full screen where the bar is hidden; a 63 px
            // bar gives rootView a 63 px top padding.
            onTopPaddingChanged(fullScreen ? 0 : getStatusBarHeight(this));
        } else {
            StatusBarUtils.setStatusBarColor(this, getBackgroundColor(), lightBar);
        }
    }

    /**
     * True when the screen lays out its own top bar under the status bar and styles the bar.
     */
    protected boolean hasToolbar() {
        return false;
    }

    /**
     * Keeps the content clear of a transparent status bar.
     */
    public void onTopPaddingChanged(int padding) {
        if (rootView != null) {
            // Only the top padding changes; left, right and bottom are kept from the view.
            rootView.setPadding(rootView.getPaddingLeft(), padding, rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
    }

    /**
     * Runs the task now if the screen is set up and resumed, else when it next is. replace drops
     * a pending task of the same name.
     */
    public void runTask(TaskQueue.Task task, boolean replace) {
        taskQueue.add(task, replace);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Opens the queue only if onInitFinished has already run.
        taskQueue.setReady(initFinished);
        refreshDefaultBrowserState();
    }

    /**
     * Shows again whether this browser is the default one; called on every resume, since that can
     * change in the system's screens. The base shows nothing about it.
     */
    protected void refreshDefaultBrowserState() {
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Closed before super.onPause so that no queued task starts once the screen is pausing.
        taskQueue.setReady(false);
        super.onPause();
    }

    /**
     * Splits the result into granted and denied permissions for PermissionManager's listeners and
     * this screen's hooks. A screen that is itself a registered listener hears it once, through
     * the manager.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result counts as denied; two permissions with one
            // GRANTED result give one granted and one denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        PermissionManager manager = PermissionManager.getInstance();
        // Checked before dispatch, so the outcome does not change if a listener removes itself
        // while it is being notified.
        boolean listening = this instanceof PermissionManager.Listener && manager.hasListener((PermissionManager.Listener) this);
        manager.dispatch(requestCode, granted, denied);
        if (!listening) {
            // Each hook runs only for a non-empty list, so a screen never gets an empty granted or
            // denied call.
            if (!granted.isEmpty()) {
                onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                onPermissionsDenied(requestCode, denied);
            }
        }
    }

    public void onPermissionsGranted(int requestCode, List<String> grantedList) {
    }

    public void onPermissionsDenied(int requestCode, List<String> deniedList) {
    }
}
