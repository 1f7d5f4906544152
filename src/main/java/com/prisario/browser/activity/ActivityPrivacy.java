/*
 * Settings screen for three privacy toggles: saving passwords, JavaScript and cookies. Each
 * checkbox is loaded from AppPreferences and written back the moment the user taps it, with no
 * confirm step. The cookie toggle is also pushed to CookieUtil.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.explore.web.browser.R;
import theme.ThemeManager;
import o2.CookieUtil;
import app.ui.AppPreferences;

public class ActivityPrivacy extends ActivityBase
        implements OnCheckedChangeListener {
    private AppCompatCheckBox savePasswordCheckBox;
    private AppCompatCheckBox jsCheckBox;
    private AppCompatCheckBox cookiesCheckBox;
    private View firstItemLayout;
    private View backgroundView;
    private Toolbar toolbar;


    @Override
    protected final void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.privacy_tb);
        toolbar.setNavigationOnClickListener(new PrivacyToolbarListener(this));
        firstItemLayout = findViewById(R.id.ll_1);
        backgroundView = findViewById(R.id.background);
        savePasswordCheckBox = (AppCompatCheckBox) findViewById(R.id.setting_save_password);
        savePasswordCheckBox.setOnCheckedChangeListener(this);
        jsCheckBox = (AppCompatCheckBox) findViewById(R.id.setting_enable_js);
        jsCheckBox.setOnCheckedChangeListener(this);
        cookiesCheckBox = (AppCompatCheckBox) findViewById(R.id.setting_enable_cookies);
        cookiesCheckBox.setOnCheckedChangeListener(this);
        // The saved values are loaded after the listeners are attached; these calls are not
        // presses, so onCheckedChanged skips them and nothing is written back.
        savePasswordCheckBox.setChecked(AppPreferences.getInstance().isSavePassword());
        jsCheckBox.setChecked(AppPreferences.getInstance().isJavaScriptEnabled());
        cookiesCheckBox.setChecked(AppPreferences.getInstance().isCookiesEnabled());
        adjustActionBarHeight();
        applyTheme();
    }

    /**
     * 布局id
     */

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public final void applyTheme() {
        // super runs first, refreshing the content view and status bar before the item background,
        // page background and toolbar.
        super.applyTheme();
        if (ThemeManager.getInstance().isNightMode()) {
            firstItemLayout.setBackgroundResource(R.drawable.setting_item_bg_night);
            backgroundView.setBackgroundColor(
                    ThemeManager.getInstance().getBackgroundColor());
        } else {
            firstItemLayout.setBackgroundResource(R.drawable.setting_item_bg);
            backgroundView.setBackgroundColor(0xffeeeeee);
        }
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // The isPressed check limits saving to the user's own taps.
        if (v.isPressed()) {
            switch (v.getId()) {
                case R.id.setting_save_password:
                    AppPreferences.getInstance().setSavePassword(isChecked);
                    break;
                case R.id.setting_enable_js:
                    AppPreferences.getInstance().setJavaScriptEnabled(isChecked);
                    break;
                case R.id.setting_enable_cookies:
                    AppPreferences.getInstance().setCookiesEnabled(isChecked);
                    // The cookie choice is stored and is also passed to CookieUtil along with
                    // this activity.
                    CookieUtil.setCookieEnabled(this, isChecked);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The toolbar's back arrow leaves the screen as the back key does.
     */
    static final class PrivacyToolbarListener implements View.OnClickListener {
        private final ActivityPrivacy activity;

        PrivacyToolbarListener(ActivityPrivacy activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onBackPressed();
        }
    }
}
