/*
 * Settings screen with three checkboxes: saving passwords, enabling JavaScript and enabling
 * cookies. Each box starts from its PreferenceStore key, falling back to the matching
 * BrowserSettings config value when the key is unset. Each box writes its key back when the user
 * taps it, and cookie changes are also passed to CookieUtil right away.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import o2.CookieUtil;

import settings.BrowserSettings;

import store.PreferenceStore;

import theme.ThemeManager;

import v1.StatusBarUtil;

public class PrivacyActivity extends WebBaseActivity implements CompoundButton.OnCheckedChangeListener {
    private AppCompatCheckBox savePasswordBox;
    private AppCompatCheckBox jsBox;
    private AppCompatCheckBox cookiesBox;
    private View rootLayout;
    private View background;
    private Toolbar toolbar;

    /**
     * Each default is read from the current BrowserSettings config, so an unset key shows whatever
     * that config holds.
     */
    private void loadSettings() {
        savePasswordBox.setChecked(
                PreferenceStore.getInstance().getBoolean(
                        "prisario_save_password", BrowserSettings.getInstance().getConfig().savePassword));
        jsBox.setChecked(
                PreferenceStore.getInstance().getBoolean("prisario_js_enable", BrowserSettings.getInstance().getConfig().jsEnabled));
        cookiesBox.setChecked(
                PreferenceStore.getInstance().getBoolean("prisario_cookies_enable", BrowserSettings.getInstance().getConfig().cookiesEnabled));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarTransparent(true);
        toolbar = (Toolbar) findViewById(R.id.privacy_tb);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        rootLayout = findViewById(R.id.ll_1);
        background = findViewById(R.id.background);
        savePasswordBox = findViewById(R.id.setting_save_password);
        savePasswordBox.setOnCheckedChangeListener(this);
        jsBox = findViewById(R.id.setting_enable_js);
        jsBox.setOnCheckedChangeListener(this);
        cookiesBox = findViewById(R.id.setting_enable_cookies);
        cookiesBox.setOnCheckedChangeListener(this);
        // The listeners are attached before loading, but these setChecked calls are not presses,
        // so onCheckedChanged ignores them and nothing is rewritten.
        loadSettings();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Night mode uses the theme's background color; day mode uses a fixed opaque color and a
        // different row background drawable.
        if (ThemeManager.getInstance().isNightMode()) {
            rootLayout.setBackgroundResource(R.drawable.setting_item_bg_night);
            background.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        } else {
            rootLayout.setBackgroundResource(R.drawable.setting_item_bg_shape);
            background.setBackgroundColor(0xFFEEEEEE);
        }
        ThemeManager.getInstance().applyToolbar(toolbar);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a user press saves a value; the checkbox id selects the preference key.
        if(buttonView.isPressed()) {
            String key;
            switch (buttonView.getId()) {
                case R.id.setting_save_password:
                    key = "prisario_save_password";
                    break;
                case R.id.setting_enable_js:
                    key = "prisario_js_enable";
                    break;
                case R.id.setting_enable_cookies:
                    key = "prisario_cookies_enable";
                    // Cookies write their key here and return early because they also need
                    // CookieUtil applied, which the shared write below does not do.
                    PreferenceStore.getInstance().putBoolean(key, isChecked);
                    // The cookie setting also has to be applied to the web layer right away
                    CookieUtil.setCookieEnabled(PrivacyActivity.this, isChecked);
                    return;
                default:
                    return;
            }
            // Shared write for the password and JavaScript cases.
            PreferenceStore.getInstance().putBoolean(key, isChecked);
        }
    }
}
