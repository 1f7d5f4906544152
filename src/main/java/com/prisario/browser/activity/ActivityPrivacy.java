package com.prisario.browser.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.explore.web.browser.R;
import theme.ThemeManager;
import com.prisario.browser.module.web.CookieHelper;
import com.prisario.browser.util.BrowserSettings;

/**
 * Privacy switches for saving passwords, JavaScript and cookies. Each change is stored as soon as
 * the user presses a box.
 */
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
        toolbar.a(new PrivacyToolbarListener(this));
        firstItemLayout = findViewById(R.id.ll_1);
        backgroundView = findViewById(R.id.background);
        savePasswordCheckBox = (AppCompatCheckBox) findViewById(R.id.setting_save_password);
        savePasswordCheckBox.setOnCheckedChangeListener(this);
        jsCheckBox = (AppCompatCheckBox) findViewById(R.id.setting_enable_js);
        jsCheckBox.setOnCheckedChangeListener(this);
        cookiesCheckBox = (AppCompatCheckBox) findViewById(R.id.setting_enable_cookies);
        cookiesCheckBox.setOnCheckedChangeListener(this);
        // These calls fire onCheckedChanged, which ignores them because the boxes are not pressed.
        savePasswordCheckBox.setChecked(BrowserSettings.getInstance().isSavePassword());
        jsCheckBox.setChecked(BrowserSettings.getInstance().isJavaScriptEnabled());
        cookiesCheckBox.setChecked(BrowserSettings.getInstance().isCookiesEnabled());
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
        super.applyTheme();
        if (ThemeManager.getInstance().isNightMode()) {
            firstItemLayout.setBackgroundResource(R.drawable.setting_item_bg_night);
            backgroundView.setBackgroundColor(
                    ThemeManager.getInstance().getNightBackgroundColor());
        } else {
            firstItemLayout.setBackgroundResource(R.drawable.setting_item_bg);
            backgroundView.setBackgroundColor(0xffeeeeee);
        }
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Only changes from the user's own press are stored. Setting a box from code must not
        // write the setting back.
        if (v.isPressed()) {
            switch (v.getId()) {
                case R.id.setting_save_password:
                    BrowserSettings.getInstance().setSavePassword(isChecked);
                    break;
                case R.id.setting_enable_js:
                    BrowserSettings.getInstance().setJavaScriptEnabled(isChecked);
                    break;
                case R.id.setting_enable_cookies:
                    BrowserSettings.getInstance().setCookiesEnabled(isChecked);
                    // The cookie choice is stored and is also passed to CookieHelper along with
                    // this activity.
                    CookieHelper.setCookieEnabled(this, isChecked);
                    break;
                default:
                    break;
            }
        }
    }
}
