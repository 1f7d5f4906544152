/*
 * Lets the user pick which data is cleared on exit: browser history, cookies and cache. initViews
 * binds the checkboxes and loads their starting states from AppPreferences. A choice can change in
 * two ways: touching a checkbox goes through onCheckedChanged, and tapping its row goes through
 * onClick, which flips the box and writes the preference itself. ClearExitBackListener routes the
 * toolbar's navigation arrow to onBackPressed.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.explore.web.browser.R;
import theme.ThemeManager;
import app.ui.AppPreferences;
import app.ui.BrowserUtils;

/**
 * Settings screen with three checkboxes that choose what gets cleared. Each box mirrors one
 * AppPreferences flag.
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

        // setTheme affects only views inflated after it, so it runs here, before the returned
        // layout is used.
        setTheme(BrowserUtils.getThemeResId());
        return R.layout.activity_clear_exite;
    }

    @Override
    protected final void initViews(Bundle savedInstanceState)
    {
        toolbar = (Toolbar) findViewById(R.id.clear_data_tb);
        toolbar.setNavigationOnClickListener((new ClearExitBackListener(this)));
        contentLayout = findViewById(R.id.ll_1);
        backgroundView = findViewById(R.id.background);
        historyCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_browser_history_cb);
        cookiesCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_cookies_cb);
        cacheCheckBox = (AppCompatCheckBox) findViewById(R.id.clear_data_cache_cb);

        // The listeners are set before the boxes are filled from preferences, so the setChecked
        // calls below also reach onCheckedChanged; the isPressed check there keeps them from
        // writing back.
        historyCheckBox.setOnCheckedChangeListener(this);
        cookiesCheckBox.setOnCheckedChangeListener(this);
        cacheCheckBox.setOnCheckedChangeListener(this);

        findViewById(R.id.clear_data_browser_history).setOnClickListener(this);
        findViewById(R.id.clear_data_cookies).setOnClickListener(this);
        findViewById(R.id.clear_data_cache).setOnClickListener(this);

        // Each box starts from its stored flag.
        historyCheckBox.setChecked(AppPreferences.getInstance().isClearUserHistoryOnExit());
        cookiesCheckBox.setChecked(AppPreferences.getInstance().isClearCookiesOnExit());
        cacheCheckBox.setChecked(AppPreferences.getInstance().isClearCacheOnExit());
        adjustActionBarHeight();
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
        // Only changes made while the box is pressed, that is by touching it, are stored;
        // setChecked calls from code, such as those in initViews, arrive with the box not pressed
        // and are ignored here.
        if (buttonView.isPressed())
        {
            int id = buttonView.getId();
            if (id == R.id.clear_data_browser_history_cb)
            {
                AppPreferences.getInstance().setClearUserHistoryOnExit(isChecked);
            } else if (id == R.id.clear_data_cache_cb)
            {
                AppPreferences.getInstance().setClearCacheOnExit(isChecked);
            } else if (id == R.id.clear_data_cookies_cb)
            {
                AppPreferences.getInstance().setClearCookiesOnExit(isChecked);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // Each row toggles its box and stores the new value; for history the box is set before the
        // preference, for cookies and cache after it, with the same end result.
        if (id == R.id.clear_data_browser_history)
        {
            if (historyCheckBox.isChecked())
            {
                historyCheckBox.setChecked(false);
                AppPreferences.getInstance().setClearUserHistoryOnExit(false);
            } else
            {
                historyCheckBox.setChecked(true);
                AppPreferences.getInstance().setClearUserHistoryOnExit(true);
            }
        } else if (id == R.id.clear_data_cookies)
        {
            if (cookiesCheckBox.isChecked())
            {
                AppPreferences.getInstance().setClearCookiesOnExit(false);
                cookiesCheckBox.setChecked(false);
            } else
            {
                AppPreferences.getInstance().setClearCookiesOnExit(true);
                cookiesCheckBox.setChecked(true);
            }
        } else if (id == R.id.clear_data_cache)
        {
            if (cacheCheckBox.isChecked())
            {
                AppPreferences.getInstance().setClearCacheOnExit(false);
                cacheCheckBox.setChecked(false);
            } else
            {
                AppPreferences.getInstance().setClearCacheOnExit(true);
                cacheCheckBox.setChecked(true);
            }
        }
    }

    /**
     * The toolbar's back arrow leaves the screen as the back key does.
     */
    static final class ClearExitBackListener implements View.OnClickListener
    {
        private final ActivityClearExite activity;

        ClearExitBackListener(ActivityClearExite activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            activity.onBackPressed();
        }
    }
}
