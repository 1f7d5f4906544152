/*
 * Base for the browser's screens: onCreate either sends the user to WelcomeActivity or sets up the
 * window (status bar, full screen, brightness), registers the screen as a ThemeManager observer,
 * inflates getLayoutId() and hands off to initViews. Subclasses override applyTheme and call super
 * first, so the content view and system UI flags are refreshed before they restyle their own
 * views. Every subclass here that has a layout calls adjustActionBarHeight and applyTheme from
 * initViews once its view fields are found. The observer is dropped in onStop when finishing, or
 * else in onDestroy. onResume reapplies orientation and brightness each time the screen returns.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.explore.web.browser.R;
import theme.ThemeManager;
import com.prisario.browser.module.theme.ThemeObserver;
import app.ui.AppPreferences;
import app.ui.BrowserUtils;
import com.android.ijoysoftlib.base.BaseActivity;
import util.AppContext;
import util.BrightnessUtils;
import util.ScreenUtils;
import com.stats.agent.StatsAgent;

@SuppressLint("Registered")
public abstract class ActivityBase extends AppCompatActivity implements ThemeObserver {
    /**
     * Root view passed to ThemeManager in applyTheme; it is set by both setContentView overloads
     * and stays null when getLayoutId() returns -1 and nothing else sets it.
     */
    public  View contentView;

    /**
     * Called at the end of onCreate, after the layout is set, and only on the path that does not
     * redirect to WelcomeActivity.
     */
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * 布局id，返回-1则不设置布局
     */
    protected abstract int getLayoutId();

    /**
     * 设置ActionBar颜色
     */
    public final void setActionBarColor(int color) {
        // There is nothing to color below API 19, and setActionBarHeight only sizes the margin
        // strip from KitKat on as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // 获取内容视图
        View systemDecorView = findViewById(android.R.id.content);
        // The view with id action_bar_margin_top is the strip above the toolbar that
        // setActionBarHeight sizes; layouts without it are left unchanged.
        View view = systemDecorView.findViewById(R.id.action_bar_margin_top);
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * 根据主题设置布局延伸到状态栏下方，浅色主题在API 23以上使用深色状态栏图标
     */
    public final void updateSystemUiVisibility(){
        // ActivityMain is matched by its fully qualified class name as a string, so renaming or
        // moving that class silently turns this skip off.
        if (getClass().getName().equals("com.prisario.browser.activity.ActivityMain")) return;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // Night mode never gets the light-status-bar flag, so its status bar icons stay light.
            if (ThemeManager.getInstance().isNightMode()) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                if(ThemeManager.getInstance().isLightStatusBar()){
                    // With a light status bar below API 23 no flags are set here, so the decor
                    // view keeps whatever visibility it already had.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //API 23 以上，状态栏使用深色图标
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }else{
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        }
    }
    /**
     * 调整上边栏高度，兼容沉浸性式状态栏
     */
    public final void adjustActionBarHeight(){
        // Looks for the margin view inside the content frame, so it only has an effect after the
        // layout is set.
        setActionBarHeight(findViewById(android.R.id.content));
    }
    /**
     * 实现ThemeObserver接口
     */
    @Override
    public void applyTheme() {
        ThemeManager.getInstance().applyTheme(contentView);
        // Runs after the theme is applied so the status bar icons match the current night or light
        // setting.
        updateSystemUiVisibility();
    }

    /**
     * 子类重写此方法，返回true则不跳转欢迎界面，默认false
     */
    protected boolean shouldSkipWelcome() {
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and before any view is inflated, or the
        // inflated views keep the manifest theme.
        setTheme(BrowserUtils.getThemeResId());
        super.onCreate(savedInstanceState);

        // Window setup, observer registration and layout run only when the app is already
        // initialized or the subclass opts out of the welcome screen.
        if ((shouldSkipWelcome() || AppContext.getInstance().isAppInitialized())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The translucent flag lets the layout draw under the status bar on API 19 to 21;
                // from API 22 it is swapped for a transparent bar color, which needs the
                // draw-bar-backgrounds flag and no translucent flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    //透明 status bar
                    Window w = getWindow();
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.setStatusBarColor(Color.TRANSPARENT);
                }
            }
            // Full screen is read from preferences on each creation; setActionBarHeight reads the
            // same flag to give the margin strip zero height.
            if (AppPreferences.getInstance().isFullScreen()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Registered before the layout exists; the matching removal is in onStop or onDestroy.
            ThemeManager.getInstance().addObserver(this);
            // The stored brightness goes through its string form into a Float; onResume sets it
            // again right afterwards, passing -1.0f instead when auto brightness is on.
            BrightnessUtils.setBrightness(this, Float.valueOf(ThemeManager.getInstance().getBrightness() + ""));

            // -1 means the subclass sets no layout, as ActivityQrcode does; initViews is still
            // called.
            if (getLayoutId() != -1) {
                // Inflated without a parent; setContentView stores it in contentView again through
                // the override below.
                contentView = getLayoutInflater().inflate(getLayoutId(), null);
                setContentView(contentView);
            }
            initViews(savedInstanceState);

        } else {
            // On the redirect path nothing is registered or inflated; the incoming intent's data
            // URI is forwarded to the welcome screen and this screen finishes.
            Intent intent = new Intent(ActivityBase.this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (getIntent() != null) {
                intent.setData(getIntent().getData());
            }
            startActivity(intent);
            finish();
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also when the system destroys the screen without finishing it (a rotation, a reclaim).
        ThemeManager.getInstance().removeObserver(this);
    }

    @Override
    protected void onPause() {
        // Stats reporting pauses before the superclass call here and resumes after it in onResume.
        StatsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.onResume(this);

        // ActivityQrcode always gets orientation value 1 (portrait) instead of the user's
        // orientation setting.
        ScreenUtils.setOrientation(this, !(this instanceof ActivityQrcode) ? AppPreferences.getInstance().getScreenOrientation() : 1);
        // Runs on every resume, so the brightness is reapplied each time the screen comes back.
        BrightnessUtils.setBrightness(this, ThemeManager.getInstance().isAutoBrightness() ? -1.0f : ThemeManager.getInstance().getBrightness());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The observer is removed here only when the activity is finishing (else in onDestroy). A
        // stopped activity that is kept alive still receives theme changes.
        if (isFinishing())
            ThemeManager.getInstance().removeObserver(this);
    }

    /**
     * 调整上边栏高度，兼容沉浸性式状态栏
     *
     * @param systemDecorView 包含状态栏占位视图的视图
     */
    public void setActionBarHeight(View systemDecorView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Looks inside the given root, which adjustActionBarHeight passes as the content frame.
        View view = systemDecorView.findViewById(R.id.action_bar_margin_top);

        if (view != null) {
            // 全屏时高度为0，否则为状态栏高度
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // A view may have no layout params yet; new ones match the parent's width and start at
            // zero height.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }
            // Example: with a status bar 72 px tall and full screen off, the strip becomes 72 px;
            // with full screen on it is 0, as there is no status bar to clear.
            lp.height = AppPreferences.getInstance().isFullScreen() ? 0 : BaseActivity.getStatusBarHeight(this);
            view.setLayoutParams(lp);
        }
    }



    @Override
    public void setContentView(int viewId) {
        // Routed through the View overload so contentView always holds the current root.
        setContentView(getLayoutInflater().inflate(viewId, null));
    }

    @Override
    public void setContentView(View view) {
        contentView =view;
        super.setContentView(view);

    }
}
