/*
 * Settings screen for which data to clear when the browser exits: browsing history, cookies and
 * cache. It only stores the three on-exit flags in AppPreferences; nothing is cleared here. An
 * option can be changed by tapping its checkbox, which onCheckedChanged saves, or its whole row,
 * which onClick flips and saves directly.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.explore.web.browser.R;
import theme.ThemeManager;
import app.ui.AppPreferences;

public class ActivityClearExit extends ActivityBase implements
        OnClickListener, OnCheckedChangeListener {
    private AppCompatCheckBox browserHistoryCheckBox;
    private AppCompatCheckBox cookiesCheckBox;
    private AppCompatCheckBox cacheCheckBox;
    private View firstItemLayout;
    private View backgroundView;
    private Toolbar toolbar;

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.clear_data_tb);
        toolbar.setNavigationOnClickListener(new ClearExitToolbarListener(this));
        firstItemLayout = findViewById(R.id.ll_1);
        backgroundView = findViewById(R.id.background);
        browserHistoryCheckBox = (AppCompatCheckBox) findViewById(
                R.id.clear_data_browser_history_cb);
        cookiesCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_cookies_cb);
        cacheCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_cache_cb);
        // Listeners go on before the stored flags are loaded; those setChecked calls are not
        // presses, so onCheckedChanged writes nothing back.
        browserHistoryCheckBox.setOnCheckedChangeListener(this);
        cookiesCheckBox.setOnCheckedChangeListener(this);
        cacheCheckBox.setOnCheckedChangeListener(this);
        // The row views get their own click handling, separate from the checkboxes inside them.
        findViewById(R.id.clear_data_browser_history).setOnClickListener(this);
        findViewById(R.id.clear_data_cookies).setOnClickListener(this);
        findViewById(R.id.clear_data_cache).setOnClickListener(this);
        browserHistoryCheckBox.setChecked(AppPreferences.getInstance().isClearUserHistoryOnExit());
        cookiesCheckBox.setChecked(AppPreferences.getInstance().isClearCookiesOnExit());
        cacheCheckBox.setChecked(AppPreferences.getInstance().isClearCacheOnExit());
        adjustActionBarHeight();
        applyTheme();
    }



    /**
     * 布局id
     */

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_clear_exite;
    }

    @Override
    public final void applyTheme() {
        // super runs first so the content view and system UI are refreshed before the toolbar and
        // backgrounds.
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        if (ThemeManager.getInstance().isNightMode()) {
            firstItemLayout.setBackgroundResource(R.drawable.setting_item_bg_night);
            backgroundView.setBackgroundColor(
                    ThemeManager.getInstance().getBackgroundColor());
        } else {
            firstItemLayout.setBackgroundResource(R.drawable.setting_item_bg);
            backgroundView.setBackgroundColor(0xffeeeeee);
        }    
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Only touches on a checkbox itself are saved; a row tap changes the box from code, which
        // this skips.
        if (v.isPressed()) {
            switch (v.getId()) {
                case R.id.clear_data_browser_history_cb:
                    AppPreferences.getInstance().setClearUserHistoryOnExit(isChecked);
                    break;
                case R.id.clear_data_cache_cb:
                    AppPreferences.getInstance().setClearCacheOnExit(isChecked);
                    break;
                case R.id.clear_data_cookies_cb:
                    AppPreferences.getInstance().setClearCookiesOnExit(isChecked);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each row flips its checkbox and writes the preference itself, because the setChecked
        // call here is not a press and onCheckedChanged would ignore it. Example: tapping the
        // cookies row while its box is ticked unticks it and stores false for clearing cookies on
        // exit.
        int id = v.getId();
        switch (id) {
            case R.id.clear_data_browser_history:
                if (browserHistoryCheckBox.isChecked()) {
                    browserHistoryCheckBox.setChecked(false);
                    AppPreferences.getInstance().setClearUserHistoryOnExit(false);
                } else {
                    browserHistoryCheckBox.setChecked(true);
                    AppPreferences.getInstance().setClearUserHistoryOnExit(true);
                }
                break;
            case R.id.clear_data_cookies:
                if (cookiesCheckBox.isChecked()) {
                    AppPreferences.getInstance().setClearCookiesOnExit(false);
                    cookiesCheckBox.setChecked(false);
                } else {
                    AppPreferences.getInstance().setClearCookiesOnExit(true);
                    cookiesCheckBox.setChecked(true);
                }

                break;
            case R.id.clear_data_cache:
                if (cacheCheckBox.isChecked()) {
                    AppPreferences.getInstance().setClearCacheOnExit(false);
                    cacheCheckBox.setChecked(false);
                } else {
                    AppPreferences.getInstance().setClearCacheOnExit(true);
                    cacheCheckBox.setChecked(true);
                }

                break;
            default:
                break;
        }
    }

    /**
     * The toolbar's back arrow leaves the screen as the back key does.
     */
    static final class ClearExitToolbarListener implements View.OnClickListener {
        private final ActivityClearExit activity;

        ClearExitToolbarListener(ActivityClearExit activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onBackPressed();
        }
    }
}
