/*
 * Shows the available themes in a grid and applies the one the user taps through ThemeManager.
 * While night mode is on, a pick must first be confirmed in a warning dialog, and confirming turns
 * night mode off before applying it. The grid has 4 columns in landscape and 3 in portrait, and
 * the count is updated on configuration changes. An interstitial ad is shown once per fresh
 * creation, plus a banner.
 */
package com.prisario.browser.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import ad.AdHelper;
import com.explore.web.browser.R;
import theme.ThemeManager;
import com.lb.library.dialog.OnDialogListener;

import app.dialog2.DialogHelper;
import app.dialog2.DialogHelper.DialogParams;
import app.ui.BrowserUtils;
import util.ScreenUtils;

public class ActivityTheme extends ActivityBase implements
        OnItemClickListener {
    private GridView themeGrid;
    private Toolbar toolbar;
    /**
     * Package-private so ThemeConfirmListener can refresh the grid after applying a theme.
     */
    ThemeActivity.ThemeGridAdapter themeAdapter;

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        // A saved state means the screen was recreated, so the interstitial is not shown again.
        if (savedInstanceState == null) {
            AdHelper.showInterstitialAd(this);
        }
        toolbar = (Toolbar) findViewById(R.id.theme_tb);
        toolbar.setNavigationOnClickListener(new ThemeToolbarListener(this));
        themeGrid = (GridView) findViewById(R.id.theme_grid);
        themeGrid.setNumColumns(ScreenUtils.isLandscape(this) ? 4 : 3);
        // The grid position is passed straight to setThemeIndex, so the adapter's order must match
        // ThemeManager's theme list.
        themeAdapter = new ThemeActivity.ThemeGridAdapter(this, ThemeManager.getInstance().getThemes());
        themeGrid.setAdapter(themeAdapter);
        themeGrid.setOnItemClickListener(this);
        adjustActionBarHeight();
        applyTheme();
        // The banner is added after theming, into the theme_ad_parent container of the layout.
        AdHelper.showBannerAd(
                (ViewGroup) findViewById(R.id.theme_ad_parent));
    }

    /**
     * 布局id
     */

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_theme;
    }


    @Override
    public final void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only reached when the change is delivered to this instance instead of recreating it; the
        // null check covers a call before initViews.
        if (themeGrid != null) {
            themeGrid.setNumColumns(ScreenUtils.isLandscape(this) ? 4 : 3);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (ThemeManager.getInstance().isNightMode()) {
            DialogParams dialog = BrowserUtils.createStyledDialog(this);
            dialog.title = this.getString(R.string.skin);
            dialog.message = this.getString(R.string.theme_night_warning);
            dialog.negativeButtonText = this.getString(R.string.cancel);
            dialog.positiveButtonText = getString(R.string.confirm);
            dialog.clickListener = new ThemeConfirmListener(this, position);
            DialogHelper.show(this, dialog);
        } else {
            // notifyDataSetChanged redraws the grid so the new selection shows.
            ThemeManager.getInstance().setThemeIndex(position);
            themeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The toolbar's back arrow leaves the screen as the back key does.
     */
    static final class ThemeToolbarListener implements View.OnClickListener {
        private final ActivityTheme activity;

        ThemeToolbarListener(ActivityTheme activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onBackPressed();
        }
    }

    /**
     * Confirming the night-mode warning leaves night mode and applies the picked theme.
     */
    static final class ThemeConfirmListener implements OnDialogListener {
        private final ActivityTheme activity;
        /**
         * Grid position captured when the dialog is built and applied only on Confirm.
         */
        private final int position;

        ThemeConfirmListener(ActivityTheme activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void onPositiveAction() {
            ThemeManager.getInstance().setNightMode(false);
            ThemeManager.getInstance().setThemeIndex(position);
            activity.themeAdapter.notifyDataSetChanged();
        }

        /**
         * Cancel leaves both night mode and the current theme unchanged.
         */
        @Override
        public void onNegativeAction() {
        }
    }
}
