/*
 * Shows two pages in a ViewPager with tabs: offline pages at index 0 and downloads at index 1.
 * Callers open the downloads page through the key_show_download intent extra or through
 * showDownloadTab. The back key and the toolbar arrow are first offered to the current page, and
 * the screen closes only when that page does not take them.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;

import com.explore.web.browser.R;
import activity.fragment.DownloadHost;
import activity.fragment.EditableListHost;
import activity.fragment.OfflinePageHost;
import app.adapter.TabFragmentAdapter;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownload extends ActivityBase {
    private Toolbar toolbar;
    private TabLayout tabLayout;

    private ViewPager viewPager;

    private TabFragmentAdapter pagerAdapter;


    @Override
    protected final void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.download_tb);
        toolbar.setNavigationOnClickListener(new DownloadToolbarListener(this));
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The order here fixes the indices: showDownloadTab and the intent extra assume index 1 is
        // DownloadHost, so reordering needs both updated.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new OfflinePageHost());
        fragments.add(new DownloadHost());

        List<String> titles = new ArrayList<String>();
        titles.add(getResources().getString(R.string.offline_page));
        titles.add(getResources().getString(R.string.download));

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            boolean showDownload = intent.getBooleanExtra("key_show_download", false);
            if (showDownload) {
                // Set before setupWithViewPager so the tab strip starts on the same page.
                viewPager.setCurrentItem(1);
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
        ThemeManager.getInstance().applyTabTheme(tabLayout);
    }


    public final int getCurrentTabIndex() {
        // Before initViews has run there is no pager, and 0 is reported.
        if (viewPager == null) {
            return 0;
        }
        return viewPager.getCurrentItem();
    }

    public final void showDownloadTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onBackPressed() {
        // The tag is built from the pager id and the current index, the same way TabFragmentAdapter
        // names its fragments.
        EditableListHost<?> page = (EditableListHost<?>) getSupportFragmentManager().findFragmentByTag(
                pagerAdapter.getFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        boolean result = true;
        // A page that takes the press itself (leaving edit or search) keeps the screen.
        if (page instanceof OfflinePageHost) {
            result = !((OfflinePageHost) page).handleBackPressed();
        } else {
            // Any page that is not an OfflinePageHost is cast to DownloadHost, so a third tab
            // would need its own branch.
            result = !((DownloadHost) page).handleBackPressed();
        }
        // The screen is left only when the current page does not take the press.
        if (result) {
            super.onBackPressed();
        }
    }

    /**
     * The toolbar's back arrow leaves the screen as the back key does.
     */
    static final class DownloadToolbarListener implements View.OnClickListener {
        private final ActivityDownload activity;

        DownloadToolbarListener(ActivityDownload activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onBackPressed();
        }
    }
}
