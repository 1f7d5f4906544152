/*
 * Guides the user to make this app the default browser by one of three routes: the system
 * default-apps settings screen, a browsable VIEW intent, or the app-details page of whichever
 * package holds the default now. initView builds the device-specific candidate package list and
 * the manageDefaultAppsSupported flag, then reads the current default package.
 * refreshDefaultBrowserState turns those three values into one of four hint layouts. A tap on the
 * hint row starts one of the routes with a request code. onActivityResult then re-reads the
 * default package and redraws the hint.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import util.DeviceUtils;
import util.LogUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;
import app.ui.BrowserUtils;
import v1.ActivityConfig;

public class DefaultBrowserActivity extends WebBaseActivity implements View.OnClickListener {

    private static final String HUAWEI = "HUAWEI";
    private static final String LENOVO = "LENOVO";
    /**
     * Vendor names are wrapped in asterisks and matched with String.contains, so any manufacturer
     * or brand that is a substring of this text counts as excluded. The brand is upper-cased
     * before the check, but the manufacturer is used as reported.
     */
    private static final String EXCLUDED_VENDORS = "***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***";

    private Toolbar toolbar;
    private FrameLayout hintImageLayout;
    private LinearLayout hintIconLayout;
    private LinearLayout clearOwnDefaultLayout;
    private ImageView startSettingImage;
    private TextView hintText;
    private View spaceView;
    private TextView clearAnotherDefaultText;

    private List<String> candidatePackages;  //机型特殊判断
    private String defaultPackageName;
    private boolean manageDefaultAppsSupported = false;  //是否支持Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS

    /**
     * Opens the system app-details page for the given package so the user can act on its defaults
     * there. Request code 300 routes the return to onActivityResult. If no activity can be
     * started, the exception is dropped and the hint stays as it was.
     */
    private void openAppDetailsSettings(String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        try {
            startActivityForResult(intent, 300);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Clears candidatePackages before filling it, so repeated calls never duplicate entries. Only
     * the first and last branches assign manageDefaultAppsSupported, so the middle vendor branch
     * keeps the field's initial false.
     */
    private void collectCandidatePackages() {
        candidatePackages.clear();
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND.toUpperCase();
        if (HUAWEI.equalsIgnoreCase(manufacturer) || HUAWEI.equalsIgnoreCase(brand)) {
            candidatePackages.add("com.huawei.android.internal.app");
            // Allowed only on a custom ROM whose version from getEmuiVersion is 4 or lower. For
            // example, a version of 5 leaves the flag false even on a custom ROM.
            manageDefaultAppsSupported = DeviceUtils.isCustomRom() && BrowserUtils.getEmuiVersion() <= 4;
        } else if (LENOVO.equalsIgnoreCase(manufacturer) || LENOVO.equalsIgnoreCase(brand)) {
            candidatePackages.add("com.zui.resolver");
            candidatePackages.add("android");
        } else {
            candidatePackages.add("android");
            // Example: a custom ROM whose manufacturer appears in EXCLUDED_VENDORS first gets true
            // here, and the check below then resets it to false.
            manageDefaultAppsSupported = DeviceUtils.isCustomRom();
            // these vendors do not use the system default apps page
            if (EXCLUDED_VENDORS.contains(manufacturer) || EXCLUDED_VENDORS.contains(brand)) {
                manageDefaultAppsSupported = false;
            }
        }
    }

    /**
     * A null defaultPackageName never matches, because equals is called on the list entry. An
     * empty list gives false.
     */
    private boolean isCandidatePackageDefault() {
        for (String packageName : candidatePackages) {
            if (packageName.equals(defaultPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends ACTION_VIEW for a fixed http address with the DEFAULT and BROWSABLE categories, so the
     * system resolves it like an ordinary web link. Request code 301 lets onActivityResult check
     * whether this app became the default. Unlike openAppDetailsSettings, a failure to start is
     * not caught here.
     */
    private void openBrowserViewIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra(getPackageName(), "ExampleCo");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setDataAndType(Uri.parse("http://www.sample-home.example"), null);
        startActivityForResult(intent, 301);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_default_browser;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ActivityConfig.setEnabled(true);
        // Must exist before collectCandidatePackages, which clears and then fills it.
        candidatePackages = new ArrayList<>();
        collectCandidatePackages();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultBrowserActivity.this.onBackPressed();
            }
        });
        hintImageLayout = findViewById(R.id.hint_image_layout);
        startSettingImage = findViewById(R.id.start_setting);
        clearOwnDefaultLayout = findViewById(R.id.clear_own_default);
        spaceView = findViewById(R.id.space);
        hintText = findViewById(R.id.hint_text);
        hintIconLayout = findViewById(R.id.hint_icon);
        clearAnotherDefaultText = findViewById(R.id.clear_another_default);
        findViewById(R.id.hint_text_layout).setOnClickListener(this);
        // Read last, so refreshDefaultBrowserState has the current holder alongside the flag and
        // the candidates computed above.
        defaultPackageName = BrowserUtils.getDefaultBrowserPackage(this);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    protected void refreshDefaultBrowserState() {
        super.refreshDefaultBrowserState();
        LogUtils.log("DevLog", "DefaultPackageName = " + defaultPackageName);
        if (manageDefaultAppsSupported) {
            if (getPackageName().equals(defaultPackageName)) {
                hintImageLayout.setVisibility(View.VISIBLE);
                hintIconLayout.setVisibility(View.GONE);
                spaceView.setVisibility(View.VISIBLE);
                startSettingImage.setVisibility(View.GONE);
                clearOwnDefaultLayout.setVisibility(View.VISIBLE);
                clearAnotherDefaultText.setVisibility(View.GONE);
                hintText.setText(R.string.clear_default_settings_browser);
            } else {
                hintImageLayout.setVisibility(View.VISIBLE);
                hintIconLayout.setVisibility(View.GONE);
                spaceView.setVisibility(View.VISIBLE);
                startSettingImage.setVisibility(View.VISIBLE);
                clearOwnDefaultLayout.setVisibility(View.GONE);
                clearAnotherDefaultText.setVisibility(View.GONE);
                startSettingImage.setImageResource(ThemeManager.getInstance().isNightMode() ? R.drawable.set_default_browser_sys_night : R.drawable.set_default_browser_sys_day);
                hintText.setText(R.string.settings_default_browser_begin);
            }
        } else {
            if (isCandidatePackageDefault()) {
                hintImageLayout.setVisibility(View.VISIBLE);
                hintIconLayout.setVisibility(View.GONE);
                spaceView.setVisibility(View.VISIBLE);
                startSettingImage.setVisibility(View.VISIBLE);
                clearOwnDefaultLayout.setVisibility(View.GONE);
                clearAnotherDefaultText.setVisibility(View.GONE);
                startSettingImage.setImageResource(ThemeManager.getInstance().isNightMode() ? R.drawable.set_default_browser_night : R.drawable.set_default_browser_day);
                hintText.setText(R.string.settings_default_browser_begin);
            } else {
                if (getPackageName().equals(defaultPackageName)) {
                    hintImageLayout.setVisibility(View.VISIBLE);
                    hintIconLayout.setVisibility(View.GONE);
                    spaceView.setVisibility(View.VISIBLE);
                    startSettingImage.setVisibility(View.GONE);
                    clearOwnDefaultLayout.setVisibility(View.VISIBLE);
                    clearAnotherDefaultText.setVisibility(View.GONE);
                    hintText.setText(R.string.clear_default_settings_browser);
                } else {
                    // Only this branch hides the image block and shows the icon row and the
                    // other-default text.
                    hintImageLayout.setVisibility(View.GONE);
                    hintIconLayout.setVisibility(View.VISIBLE);
                    spaceView.setVisibility(View.GONE);
                    clearAnotherDefaultText.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.clear_default_settings_browser);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        defaultPackageName = BrowserUtils.getDefaultBrowserPackage(this);
        switch (requestCode) {
            case 300:
            case 302:
                refreshDefaultBrowserState();
                break;
            case 301:
                if (!getPackageName().equals(defaultPackageName)) {
                    ToastUtils.show(this, R.string.settings_default_browser_failed);
                }
                refreshDefaultBrowserState();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hint_text_layout:
                if (manageDefaultAppsSupported) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
                        startActivityForResult(intent, 302);
                    } catch (Exception e) {
                        LogUtils.log("DevLog", "Default apps settings not exist");
                    }
                } else {
                    if (isCandidatePackageDefault()) {
                        openBrowserViewIntent();
                    } else {
                        openAppDetailsSettings(defaultPackageName);
                    }
                }
                break;
        }
    }
}
