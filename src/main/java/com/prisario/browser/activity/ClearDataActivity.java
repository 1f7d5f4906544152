/*
 * Settings screen where the user picks which kinds of private data to erase and then confirms. The
 * seven check boxes start from saved preferences. Only changes the user makes by touch are saved
 * back, so the choices carry over to the next visit. Confirming runs each checked clear step in
 * turn, through managers, WebView APIs or bus events. With nothing checked, the confirm dialog
 * never opens.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.EventBus;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import util.ToastUtils;

import app.dialog2.DialogHelper;

import download.DownloadEngine;

import event.CommandEvent;

import browser.migrate.BookmarkDbManager;

import data.HistoryManager;

import theme.ThemeManager;

import app.ui.AppPreferences;
import app.ui.BrowserUtils;

import window.WindowHelper;

public class ClearDataActivity extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView titleView;
    private Toolbar toolbar;
    /**
     * Backgrounds of the two option groups, swapped for night mode.
     */
    private View firstGroup, secondGroup;
    /**
     * Page backdrop behind the groups.
     */
    private View background;
    private AppCompatCheckBox openTabsBox;
    private AppCompatCheckBox searchHistoryBox;
    private AppCompatCheckBox browserHistoryBox;
    private AppCompatCheckBox cacheBox;
    private AppCompatCheckBox cookiesBox;
    private AppCompatCheckBox locationBox;
    private AppCompatCheckBox downloadsBox;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_data;
    }

    @Override
    protected void initView(Bundle bundle) {
        WindowHelper.setImmersive(true);
        toolbar = findViewById(R.id.clear_data_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.clear_data_tb_title);
        findViewById(R.id.clear_data_btn).setOnClickListener(this);
        firstGroup = findViewById(R.id.ll_1);
        secondGroup = findViewById(R.id.ll_2);
        background = findViewById(R.id.background);

        openTabsBox = findViewById(R.id.open_tabs);
        searchHistoryBox = findViewById(R.id.clear_data_search_history);
        browserHistoryBox = findViewById(R.id.clear_data_browser_history);
        cookiesBox = findViewById(R.id.clear_data_cookies);
        cacheBox = findViewById(R.id.clear_data_cache);
        locationBox = findViewById(R.id.location_access);
        downloadsBox = findViewById(R.id.downloads);

        // The listeners are attached before the saved states are set. onCheckedChanged saves only
        // while a box is pressed, so the setChecked calls below do not write back.
        openTabsBox.setOnCheckedChangeListener(this);
        searchHistoryBox.setOnCheckedChangeListener(this);
        browserHistoryBox.setOnCheckedChangeListener(this);
        cookiesBox.setOnCheckedChangeListener(this);
        cacheBox.setOnCheckedChangeListener(this);
        locationBox.setOnCheckedChangeListener(this);
        downloadsBox.setOnCheckedChangeListener(this);

        // Open tabs default to checked, and location access and downloads default to unchecked.
        // The other four defaults come from the AppPreferences getters.
        openTabsBox.setChecked(AppPreferences.getInstance().getBoolean("clear_open_tabs", true));
        searchHistoryBox.setChecked(AppPreferences.getInstance().isClearSearchHistory());
        browserHistoryBox.setChecked(AppPreferences.getInstance().isClearUserHistory());
        cookiesBox.setChecked(AppPreferences.getInstance().isClearCookies());
        cacheBox.setChecked(AppPreferences.getInstance().isClearCache());
        locationBox.setChecked(AppPreferences.getInstance().getBoolean("clear_location_access", false));
        downloadsBox.setChecked(AppPreferences.getInstance().getBoolean("clear_downloads", false));
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Night mode uses the theme's background colour. Day mode uses the fixed opaque colour
        // 0xFFEEEEEE.
        if (ThemeManager.getInstance().isNightMode()) {
            firstGroup.setBackgroundResource(R.drawable.setting_item_bg_shape_night);
            secondGroup.setBackgroundResource(R.drawable.setting_item_bg_shape_night);
            background.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());

        } else {
            firstGroup.setBackgroundResource(R.drawable.setting_item_bg_shape);
            secondGroup.setBackgroundResource(R.drawable.setting_item_bg_shape);
            background.setBackgroundColor(0xFFEEEEEE);
        }
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        titleView.setTextColor(ThemeManager.getInstance().getTextColor());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear_data_btn) {
            showClearConfirm();

        }
    }

    /**
     * Creates the CookieSyncManager instance before removing all cookies. Any exception is
     * swallowed, so a cookie error does not stop the clear steps that follow it in the confirm
     * handler.
     */
    private void clearCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager.createInstance(this);
            cookieManager.removeAllCookie();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a toast and stops when no box is checked, so the dialog opens only when there is
     * something to clear.
     */
    private void showClearConfirm() {
        if (!openTabsBox.isChecked() && !browserHistoryBox.isChecked() &&
                !searchHistoryBox.isChecked() && !cookiesBox.isChecked() &&
                !cacheBox.isChecked() && !locationBox.isChecked() &&
                !downloadsBox.isChecked()) {
            ToastUtils.show(this, R.string.select_empty);
            return;
        }
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(this);
        params.title = getString(R.string.setting_clear_private_data);
        params.message = getString(R.string.clear_data_warning);
        params.negativeText = getString(R.string.cancel);
        params.positiveText = getString(R.string.confirm);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes before any clearing. The boxes are read now, at confirm time,
                // not when the dialog was opened.
                dialog.dismiss();
                if (openTabsBox.isChecked()) {
                    // Open tabs and cache are not cleared in this class. They are posted on the
                    // bus as CommandEvent with codes 105 and 100.
                    EventBus.getDefault().post(new CommandEvent(105));
                }
                if (searchHistoryBox.isChecked()) {
                    BookmarkDbManager.getInstance().clear(); // 清除历史记录
                }
                if (browserHistoryBox.isChecked()) {
                    HistoryManager.getInstance().clearHistory();
                }
                if (cookiesBox.isChecked()) {
                    clearCookies();
                }
                if (cacheBox.isChecked()) {
                    EventBus.getDefault().post(new CommandEvent(100)); // 清除网页缓存
                }
                if (locationBox.isChecked()) {
                    // 清除当前地理位置包括权限
                    GeolocationPermissions.getInstance().clearAll();
                    // 清除存储的
                    HistoryManager.getInstance().clearLocations();
                }
                if (downloadsBox.isChecked()) {
                    DownloadEngine.getInstance().clearRecords();
                }

                // Shown once, after every checked step has run.
                ToastUtils.show(ClearDataActivity.this, R.string.clear_data_succeed);
            }
        };
        DialogHelper.show(this, params);
    }

    /**
     * isPressed holds only while the box is being pressed, so setChecked calls from code, such as
     * those in initView, are not saved. For example, a tap that unchecks the cookies box stores
     * false through setClearCookies. The first four cases use dedicated setters. The last three
     * use plain keys that match the keys read in initView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.clear_data_search_history:
                    AppPreferences.getInstance().setClearSearchHistory(isChecked);
                    break;
                case R.id.clear_data_browser_history:
                    AppPreferences.getInstance().setClearUserHistory(isChecked);
                    break;
                case R.id.clear_data_cache:
                    AppPreferences.getInstance().setClearCache(isChecked);
                    break;
                case R.id.clear_data_cookies:
                    AppPreferences.getInstance().setClearCookies(isChecked);
                    break;
                case R.id.location_access:
                    AppPreferences.getInstance().putBoolean("clear_location_access", isChecked);
                    break;
                case R.id.downloads:
                    AppPreferences.getInstance().putBoolean("clear_downloads", isChecked);
                    break;
                case R.id.open_tabs:
                    AppPreferences.getInstance().putBoolean("clear_open_tabs", isChecked);
                    break;
            }
        }
    }
}
