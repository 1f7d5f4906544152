package com.prisario.browser.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.explore.web.browser.R;
import com.prisario.browser.event.BrowserEvent;
import theme.ThemeManager;
import com.prisario.browser.util.BrowserSettings;
import com.prisario.browser.util.DialogFactory;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.dialog.DialogParams;

import org.greenrobot.eventbus.EventBus;

/**
 * Chooses which data to clear right now. The choices are saved in BrowserSettings, and nothing is
 * cleared until the user confirms the dialog.
 */
public class ActivityClearCache extends ActivityBase
        implements OnClickListener, OnCheckedChangeListener {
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
        // Any exception is caught and printed, so this method never throws to its caller.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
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
        BrowserEvent event = new BrowserEvent();
        // Carries no payload. Subscribers recognize this event by the code 100.
        event.setData(null, 100);
        EventBus.getDefault().d(event);
    }

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.clear_data_tb);
        toolbar.a(new ClearCacheToolbarListener(this));
        findViewById(R.id.clear_data_btn).setOnClickListener(this);
        firstItemLayout = findViewById(R.id.ll_1);
        secondItemLayout = findViewById(R.id.ll_2);
        backgroundView = findViewById(R.id.background);
        searchHistoryCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_search_history);
        browserHistoryCheckBox = (AppCompatCheckBox) findViewById(
                R.id.clear_data_browser_history);
        cookiesCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_cookies);
        cacheCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_cache);
        searchHistoryCheckBox.setOnCheckedChangeListener(this);
        browserHistoryCheckBox.setOnCheckedChangeListener(this);
        cookiesCheckBox.setOnCheckedChangeListener(this);
        cacheCheckBox.setOnCheckedChangeListener(this);
        // The listeners are already attached, so these calls reach onCheckedChanged. They are
        // ignored there because the boxes are not pressed.
        searchHistoryCheckBox.setChecked(BrowserSettings.getInstance().isClearSearchHistory());
        browserHistoryCheckBox.setChecked(BrowserSettings.getInstance().isClearBrowserHistory());
        cookiesCheckBox.setChecked(BrowserSettings.getInstance().isClearCookies());
        cacheCheckBox.setChecked(BrowserSettings.getInstance().isClearCache());
        adjustActionBarHeight();
        // applyTheme uses the views looked up above, so it has to run last.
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
        super.applyTheme();
        if (ThemeManager.getInstance().isNightMode()) {
            firstItemLayout.setBackgroundResource(R.drawable.setting_item_bg_night);
            secondItemLayout.setBackgroundResource(R.drawable.setting_item_bg_night);
            backgroundView.setBackgroundColor(
                    ThemeManager.getInstance().getNightBackgroundColor());
        } else {
            firstItemLayout.setBackgroundResource(R.drawable.setting_item_bg);
            secondItemLayout.setBackgroundResource(R.drawable.setting_item_bg);
            // The light theme always uses a fixed opaque light grey for the background.
            backgroundView.setBackgroundColor(0xffeeeeee);
        }
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }


    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Only changes made by the user's own press are saved. The setChecked calls in initViews
        // must not write the settings back.
        if (v.isPressed()) {
            switch (v.getId()) {
                case R.id.clear_data_browser_history:
                    BrowserSettings.getInstance().setClearBrowserHistory(isChecked);
                    break;
                case R.id.clear_data_cache:
                    BrowserSettings.getInstance().setClearCache(isChecked);
                    break;
                case R.id.clear_data_cookies:
                    BrowserSettings.getInstance().setClearCookies(isChecked);
                    break;
                case R.id.clear_data_search_history:
                    BrowserSettings.getInstance().setClearSearchHistory(isChecked);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_data_btn) {
            // When no box is ticked, a toast is shown and no dialog opens.
            if (!searchHistoryCheckBox.isChecked() && !browserHistoryCheckBox.isChecked()
                    && !cookiesCheckBox.isChecked() && !cacheCheckBox.isChecked()) {
                ToastUtil.show(this, R.string.select_empty);
            } else {
                DialogParams dialog = DialogFactory.createParams(this);
                dialog.title = this.getString(R.string.setting_clear_data);
                dialog.message = this.getString(R.string.clear_data_warning);
                dialog.negativeButtonText = this.getString(R.string.cancel);
                dialog.positiveButtonText = getString(R.string.confirm);
                // Nothing is cleared in this method. The work is left to the dialog's confirm
                // listener.
                dialog.clickListener = new ClearCacheConfirmListener(this);
                CommonDialog.show(this, dialog);
            }
        }
    }
}
