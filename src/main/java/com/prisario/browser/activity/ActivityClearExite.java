package com.prisario.browser.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.explore.web.browser.R;
import theme.ThemeManager;
import com.prisario.browser.util.SettingsManager;

/**
 * Settings screen with three checkboxes that choose what gets cleared. Each box mirrors one
 * SettingsManager flag.
 */
public class ActivityClearExite extends ActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

    private View contentLayout;

    private View backgroundView;

    private Toolbar toolbar;

    private AppCompatCheckBox historyCheckBox;
    private AppCompatCheckBox cookiesCheckBox;
    private AppCompatCheckBox cacheCheckBox;

    @Override
    protected final int getLayoutId()
    {

        setTheme(ThemeManager.getInstance().getActivityTheme());
        return R.layout.activity_clear_exite;
    }

    @Override
    protected final void initViews(Bundle savedInstanceState)
    {
        toolbar = (Toolbar) findViewById(R.id.clear_data_tb);
        toolbar.a((new ClearExitBackListener(this)));
        contentLayout = findViewById(R.id.ll_1);
        backgroundView = findViewById(R.id.background);
        historyCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_browser_history_cb);
        cookiesCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_cookies_cb);
        cacheCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_cache_cb);

        historyCheckBox.setOnCheckedChangeListener(this);
        cookiesCheckBox.setOnCheckedChangeListener(this);
        cacheCheckBox.setOnCheckedChangeListener(this);

        findViewById(R.id.clear_data_browser_history).setOnClickListener(this);
        findViewById(R.id.clear_data_cookies).setOnClickListener(this);
        findViewById(R.id.clear_data_cache).setOnClickListener(this);

        // setChecked fires onCheckedChanged, but the isPressed guard there stops these restored
        // values from being written back.
        historyCheckBox.setChecked(SettingsManager.getInstance().isClearHistoryEnabled());
        cookiesCheckBox.setChecked(SettingsManager.getInstance().isClearCookiesEnabled());
        cacheCheckBox.setChecked(SettingsManager.getInstance().isClearCacheEnabled());
        onViewsCreated();
        applyTheme();
    }

    @Override
    public final void applyTheme()
    {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Only a touch on the box itself stores the value. Programmatic setChecked calls from
        // initViews and onClick fail this check, so each change is stored once.
        if (buttonView.isPressed())
        {
            int i = buttonView.getId();
            if (i == R.id.clear_data_browser_history_cb)
            {
                SettingsManager.getInstance().setClearHistoryEnabled(isChecked);
            } else if (i == R.id.clear_data_cache_cb)
            {
                SettingsManager.getInstance().setClearCacheEnabled(isChecked);
            } else if (i == R.id.clear_data_cookies_cb)
            {
                SettingsManager.getInstance().setClearCookiesEnabled(isChecked);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // A click on a row toggles its checkbox and stores the new value here. The listener skips
        // this programmatic change, so nothing else would persist it.
        int i = view.getId();
        if (i == R.id.clear_data_browser_history)
        {
            if (historyCheckBox.isChecked())
            {
                historyCheckBox.setChecked(false);
                SettingsManager.getInstance().setClearHistoryEnabled(false);
            } else
            {
                historyCheckBox.setChecked(true);
                SettingsManager.getInstance().setClearHistoryEnabled(true);
            }
        } else if (i == R.id.clear_data_cookies)
        {
            if (cookiesCheckBox.isChecked())
            {
                // Setting and checkbox are updated in the opposite order from the history row.
                // Since the listener ignores unpressed changes, the order has no effect.
                SettingsManager.getInstance().setClearCookiesEnabled(false);
                cookiesCheckBox.setChecked(false);
            } else
            {
                SettingsManager.getInstance().setClearCookiesEnabled(true);
                cookiesCheckBox.setChecked(true);
            }
        } else if (i == R.id.clear_data_cache)
        {
            if (cacheCheckBox.isChecked())
            {
                SettingsManager.getInstance().setClearCacheEnabled(false);
                cacheCheckBox.setChecked(false);
            } else
            {
                SettingsManager.getInstance().setClearCacheEnabled(true);
                cacheCheckBox.setChecked(true);
            }
        }
    }

}
