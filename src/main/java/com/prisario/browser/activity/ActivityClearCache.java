/*
 * Lets the user pick which browsing data to clear now: search history, browsing history, cookies
 * and cache. Each checkbox starts from its AppPreferences flag and writes back to it as soon as
 * the user taps it, so the choice is remembered even if nothing is cleared. The clear button
 * refuses an empty selection with a toast and otherwise asks for confirmation.
 * ClearCacheConfirmListener then clears each ticked kind, the cache only by posting an event for
 * subscribers to act on.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.explore.web.browser.R;
import theme.ThemeManager;
import app.ui.AppPreferences;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.OnDialogListener;

import app.dialog2.DialogHelper;
import app.dialog2.DialogHelper.DialogParams;
import app.ui.BrowserUtils;
import browser.migrate.BookmarkDbManager;
import data.HistoryManager;
import com.prisario.browser.event.BrowserEvent;

import org.greenrobot.eventbus.EventBus;

public class ActivityClearCache extends ActivityBase
        implements OnClickListener, OnCheckedChangeListener {
    /**
     * Package-private so the static confirm listener can read the checkbox states through its
     * activity reference.
     */
    AppCompatCheckBox searchHistoryCheckBox;
    AppCompatCheckBox browserHistoryCheckBox;
    AppCompatCheckBox cookiesCheckBox;
    AppCompatCheckBox cacheCheckBox;
    private View firstItemLayout;
    private View secondItemLayout;
    private View backgroundView;
    private Toolbar toolbar;

    /**
     * 清除所有Cookie
     */
    static void clearCookies(ActivityClearCache activity) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // The sync manager is created for this context before removal, which older platform
            // versions need before cookies can be changed; any exception is printed and swallowed,
            // so the cache step after it still runs.
            CookieSyncManager.createInstance(activity);
            cookieManager.removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送清除数据的事件
     */
    static void postClearDataEvent() {
        // Carries null data and code 100; the web cache is cleared by whichever EventBus
        // subscriber handles that code, not by this class.
        BrowserEvent event = new BrowserEvent();
        event.setData(null, 100);
        EventBus.getDefault().post(event);
    }

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        // All views are found before adjustActionBarHeight and applyTheme run, since applyTheme
        // uses the toolbar and item layouts.
        toolbar = (Toolbar) findViewById(R.id.clear_data_tb);
        toolbar.setNavigationOnClickListener(new ClearCacheToolbarListener(this));
        findViewById(R.id.clear_data_btn).setOnClickListener(this);
        firstItemLayout = findViewById(R.id.ll_1);
        secondItemLayout = findViewById(R.id.ll_2);
        backgroundView = findViewById(R.id.background);
        searchHistoryCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_search_history);
        browserHistoryCheckBox = (AppCompatCheckBox) findViewById(
                R.id.clear_data_browser_history);
        cookiesCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_cookies);
        cacheCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_cache);
        // Listeners are set before the saved states are loaded; setChecked from code triggers
        // onCheckedChanged, but isPressed is false then, so loading writes nothing back.
        searchHistoryCheckBox.setOnCheckedChangeListener(this);
        browserHistoryCheckBox.setOnCheckedChangeListener(this);
        cookiesCheckBox.setOnCheckedChangeListener(this);
        cacheCheckBox.setOnCheckedChangeListener(this);
        searchHistoryCheckBox.setChecked(AppPreferences.getInstance().isClearSearchHistory());
        browserHistoryCheckBox.setChecked(AppPreferences.getInstance().isClearUserHistory());
        cookiesCheckBox.setChecked(AppPreferences.getInstance().isClearCookies());
        cacheCheckBox.setChecked(AppPreferences.getInstance().isClearCache());
        adjustActionBarHeight();
        applyTheme();
    }




    /**
     * 布局id
     */

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_clear_cache;
    }

    @Override
    public final void applyTheme() {
        // super runs first so the content view and status bar are refreshed before these views are
        // restyled.
        super.applyTheme();
        if (ThemeManager.getInstance().isNightMode()) {
            firstItemLayout.setBackgroundResource(R.drawable.setting_item_bg_night);
            secondItemLayout.setBackgroundResource(R.drawable.setting_item_bg_night);
            backgroundView.setBackgroundColor(
                    ThemeManager.getInstance().getBackgroundColor());
        } else {
            firstItemLayout.setBackgroundResource(R.drawable.setting_item_bg);
            secondItemLayout.setBackgroundResource(R.drawable.setting_item_bg);
            backgroundView.setBackgroundColor(0xffeeeeee);
        }
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }


    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Only a change made by the user's touch is saved; programmatic setChecked calls, such as
        // those in initViews, are ignored.
        if (v.isPressed()) {
            switch (v.getId()) {
                case R.id.clear_data_browser_history:
                    AppPreferences.getInstance().setClearUserHistory(isChecked);
                    break;
                case R.id.clear_data_cache:
                    AppPreferences.getInstance().setClearCache(isChecked);
                    break;
                case R.id.clear_data_cookies:
                    AppPreferences.getInstance().setClearCookies(isChecked);
                    break;
                case R.id.clear_data_search_history:
                    AppPreferences.getInstance().setClearSearchHistory(isChecked);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_data_btn) {
            // Example: with all four boxes unticked the toast is shown and no dialog opens;
            // ticking only cookies is enough to reach the dialog.
            if (!searchHistoryCheckBox.isChecked() && !browserHistoryCheckBox.isChecked()
                    && !cookiesCheckBox.isChecked() && !cacheCheckBox.isChecked()) {
                ToastUtil.show(this, R.string.select_empty);
            } else {
                DialogParams dialog = BrowserUtils.createStyledDialog(this);
                dialog.title = this.getString(R.string.setting_clear_data);
                dialog.message = this.getString(R.string.clear_data_warning);
                dialog.negativeButtonText = this.getString(R.string.cancel);
                dialog.positiveButtonText = getString(R.string.confirm);
                dialog.clickListener = new ClearCacheConfirmListener(this);
                DialogHelper.show(this, dialog);
            }
        }
    }

    /**
     * The toolbar's back arrow leaves the screen as the back key does.
     */
    static final class ClearCacheToolbarListener implements View.OnClickListener {
        private final ActivityClearCache activity;

        ClearCacheToolbarListener(ActivityClearCache activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onBackPressed();
        }
    }

    /**
     * Confirm clears the kinds that are ticked when it is pressed: search history, browsing
     * history and cookies here; the web cache through the clear-data event.
     */
    static final class ClearCacheConfirmListener implements OnDialogListener {
        private final ActivityClearCache activity;

        ClearCacheConfirmListener(ActivityClearCache activity) {
            this.activity = activity;
        }

        @Override
        public void onPositiveAction() {
            // Each kind is checked on its own, so any combination of the four is cleared, in this
            // fixed order.
            if (activity.searchHistoryCheckBox.isChecked()) {
                BookmarkDbManager.getInstance().clearSearchHistory();
            }
            if (activity.browserHistoryCheckBox.isChecked()) {
                HistoryManager.getInstance().clearHistory();
            }
            if (activity.cookiesCheckBox.isChecked()) {
                clearCookies(activity);
            }
            if (activity.cacheCheckBox.isChecked()) {
                postClearDataEvent();
            }
        }

        /**
         * Cancel clears nothing, and the ticked choices stay saved in preferences.
         */
        @Override
        public void onNegativeAction() {
        }
    }
}
