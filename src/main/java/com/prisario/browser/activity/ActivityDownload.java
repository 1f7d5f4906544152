package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.PageFragment;
import com.prisario.browser.activity.fragment.DownloadListFragment;
import com.prisario.browser.activity.fragment.OfflinePageFragment;
import theme.ThemeManager;
import com.prisario.browser.util.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-page screen with offline pages at index 0 and downloads at index 1.
 */
public class ActivityDownload extends ActivityBase {
    private Toolbar toolbar;
    private TabLayout tabLayout;

    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;


    @Override
    protected final void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.download_tb);
        toolbar.a(new DownloadToolbarListener(this));
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The fragment list and the title list must stay in the same order. Index 1 is the
        // download page used by showDownloadTab and the key_show_download extra.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new OfflinePageFragment());
        fragments.add(new DownloadListFragment());

        List<String> titles = new ArrayList<String>();
        titles.add(getResources().getString(R.string.offline_page));
        titles.add(getResources().getString(R.string.download));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            boolean showDownload = intent.getBooleanExtra("key_show_download", false);
            // The key_show_download extra opens the screen on the download page. It defaults to
            // false, which shows offline pages.
            if (showDownload) {
                viewPager.b(1);
            }
        }
        tabLayout.setupWithViewPager(viewPager);
        adjustActionBarHeight();
        applyTheme();
    }


    /**
     * 布局id
     */
    @Override
    protected final int getLayoutId() {
        return R.layout.activity_download;
    }


    /**
     * 实现ThemeObserver接口
     */
    @Override
    public final void applyTheme() {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        ThemeManager.getInstance().applyTabLayoutTheme(tabLayout);
    }


    public final int getCurrentTabIndex() {
        // Reports 0 before initViews has created the pager.
        if (viewPager == null) {
            return 0;
        }
        return viewPager.b();
    }

    public final void showDownloadTab() {
        if (viewPager != null) {
            viewPager.b(1);
        }
    }

    @Override
    public void onBackPressed() {
        // The tag is built from the pager id and the current index, the same way TabPagerAdapter
        // names its fragments.
        PageFragment page = (PageFragment) getSupportFragmentManager().findFragmentByTag(
                TabPagerAdapter.makeFragmentName(viewPager.getId(), viewPager.b()));
        boolean result = true;
        if (page instanceof OfflinePageFragment) {
            result = ((OfflinePageFragment) page).canGoBack();
        } else {
            result = ((DownloadListFragment) page).canGoBack();
        }
        // The screen is left only when the current page's canGoBack returns true.
        if (result) {
            super.onBackPressed();
        }
    }
}
