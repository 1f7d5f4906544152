/*
 * Hosts two swipeable tabs, saved offline pages at index 0 and downloads at index 1, under one
 * toolbar whose edit, search and sort items act on whichever tab is showing. The current fragment
 * is looked up on each use by the tag the adapter gives for the pager id and position, then
 * treated as either DownloadHost or OfflinePageHost. Public methods let other code switch edit
 * mode, tab visibility, title and navigation icon. Sort choices are stored per tab in
 * AppPreferences and mapped back to popup rows when the menu reopens.
 */
package com.prisario.browser.activity;

import app.adapter.TabFragmentAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.explore.web.browser.R;
import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.CustomViewPager;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import k5.SortPopupMenu;
import theme.ThemeManager;
import app.ui.AppPreferences;
import app.ui.BrowserUiUtils;
import v1.ActivityConfig;

import activity.fragment.DownloadHost;
import activity.fragment.OfflinePageHost;

public class DownloadActivity extends WebBaseActivity implements Toolbar.OnMenuItemClickListener, ViewPager.OnPageChangeListener {

    private TabFragmentAdapter tabFragmentAdapter;
    private Toolbar toolbar;
    private TabLayout tabLayout;

    private CustomViewPager viewPager;

    /**
     * Finds the fragment by the tag the adapter assigns for this pager and position, so it gets
     * the instance the fragment manager holds. It returns null if that page has not been added
     * yet.
     */
    private Fragment getFragmentAt(int index) {
        return getSupportFragmentManager().findFragmentByTag(tabFragmentAdapter.getFragmentTag(viewPager.getId(), index));
    }

    /**
     * Maps a stored sort key to the popup row index used by the sort menus: fileName 0, totalSize
     * 1, date 2, type 3. The default "date" and any unknown value both give 2. For example, a
     * stored "totalSize" preselects row 1, the size entry.
     */
    private int getSortOrderPreference(String preferenceKey) {
        String sortBy = AppPreferences.getInstance().getString(preferenceKey, "date");
        if ("date".equals(sortBy)) {
            return 2;
        } else if ("fileName".equals(sortBy)) {
            return 0;
        } else if ("totalSize".equals(sortBy)) {
            return 1;
        } else if ("type".equals(sortBy)) {
            return 3;
        }
        return 2;
    }

    /**
     * False when the page has no fragment, or one of neither host type.
     */
    private boolean isCurrentFragmentEditing() {
        Fragment currentFragment = getFragmentAt(viewPager.getCurrentItem());
        if (currentFragment instanceof DownloadHost) {
            return ((DownloadHost) currentFragment).isEditing();
        } else if (currentFragment instanceof OfflinePageHost) {
            return ((OfflinePageHost) currentFragment).isEditing();
        }
        return false;
    }

    /**
     * A non-empty fragmentTag makes initView open the downloads tab and pass the tag on to
     * DownloadHost.
     */
    public static void openDownloadPage(Context context, String fragmentTag) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("download_progress_tag", fragmentTag);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ActivityConfig.setEnabled(true);
        toolbar = (Toolbar) findViewById(R.id.download_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadActivity.this.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.download_menu);
        toolbar.setOnMenuItemClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        int initialPosition = 0;
        Intent intent = getIntent();
        String downloadTag = null;
        if (intent != null) {
            downloadTag = getIntent().getStringExtra("download_progress_tag");
            // Either a non-empty progress tag or the key_show_download flag selects the downloads
            // tab. The tag is passed on below even when it is null.
            if (!TextUtils.isEmpty(downloadTag) || intent.getBooleanExtra("key_show_download", false)) {
                initialPosition = 1;
            }
        }

        // The order here fixes the tab positions: offline pages at 0 and downloads at 1, matching
        // the title list and initialPosition.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new OfflinePageHost());
        Bundle args = new Bundle();
        args.putString("download_progress_tag", downloadTag);
        Fragment downloadFragment = new DownloadHost();
        downloadFragment.setArguments(args);
        fragmentList.add(downloadFragment);
        List<String> titleList = new ArrayList<>();
        titleList.add(getResources().getString(R.string.offline_page));
        titleList.add(getResources().getString(R.string.download));
        tabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(tabFragmentAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
        // The page is switched only after the adapter and the tab strip are attached.
        if (initialPosition != 0) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyViewTheme(rootView);
        ThemeManager.getInstance().applyToolbarTint(toolbar, ThemeManager.getInstance().getPrimaryColor());
        ThemeManager.getInstance().applyTabTheme(tabLayout);
        MenuItem searchMenu = toolbar.getMenu().findItem(R.id.menu_search);
        // The search icon is rebuilt from the vector resource on each theme change and tinted with
        // a LightingColorFilter that multiplies its colours by the primary colour. If the drawable
        // cannot be created, the previous icon stays.
        VectorDrawableCompat searchIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_search_24dp, getTheme());
        if (searchIcon != null) {
            searchIcon.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getPrimaryColor(), 1));
            searchMenu.setIcon(searchIcon);
        }
    }

    /**
     * Hides the tabs, locks paging, resets the title and swaps the navigation icon.
     * updateMenuVisibility then hides search, edit and sort while the current fragment reports
     * that it is editing.
     */
    public void setEditMode(boolean editMode) {
        tabLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
        viewPager.setCanScroll(!editMode);
        toolbar.setTitle(R.string.download);
        updateNavigationIcon(editMode);
        updateMenuVisibility();
    }

    /**
     * The same tab and paging toggle as setEditMode, without touching the title, icon or menu.
     */
    public void setTabsAndScrollState(boolean hidden) {
        tabLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        viewPager.setCanScroll(!hidden);
    }

    /**
     * Search, edit and sort show only when the current fragment is not editing and has at least
     * one item. A null fragment, or one of another type, hides all three.
     */
    public void updateMenuVisibility() {
        boolean hasListItems = false;
        if (!isCurrentFragmentEditing()) {
            Fragment currentFragment = getFragmentAt(viewPager.getCurrentItem());
            if (currentFragment instanceof DownloadHost) {
                hasListItems = ((DownloadHost) currentFragment).getItemCount() > 0;
            } else if (currentFragment instanceof OfflinePageHost) {
                hasListItems = ((OfflinePageHost) currentFragment).getItemCount() > 0;
            }
        }
        toolbar.getMenu().findItem(R.id.menu_search).setVisible(hasListItems);
        toolbar.getMenu().findItem(R.id.edit).setVisible(hasListItems);
        toolbar.getMenu().findItem(R.id.menu_sort_by).setVisible(hasListItems);
    }

    public void updateSelectedTitle(int selectedCount) {
        toolbar.setTitle(String.format(getString(R.string.selected_items), selectedCount));
    }

    /**
     * The tint is applied again after each icon swap, so the new drawable takes the primary
     * colour.
     */
    public void updateNavigationIcon(boolean isEditMode) {
        toolbar.setNavigationIcon(isEditMode ? R.drawable.ic_clear_text_24dp : R.drawable.ic_back_24dp);
        ThemeManager.getInstance().applyToolbarTint(toolbar, ThemeManager.getInstance().getPrimaryColor());
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tabFragmentAdapter.getFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        if (currentFragment instanceof OfflinePageHost && ((OfflinePageHost) currentFragment).handleBackPressed()) {
            return;
        } else if (currentFragment instanceof DownloadHost && ((DownloadHost) currentFragment).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Fragment currentFragment = getFragmentAt(viewPager.getCurrentItem());
        switch (item.getItemId()) {

            case R.id.edit:
                if (currentFragment instanceof DownloadHost) {
                    ((DownloadHost) currentFragment).startEdit(null);
                } else if (currentFragment instanceof OfflinePageHost) {
                    ((OfflinePageHost) currentFragment).startEdit(null);
                }
                break;

            case R.id.menu_sort_by:

                if (currentFragment instanceof DownloadHost) {
                    final DownloadHost downloadFragment = (DownloadHost) currentFragment;
                    // An empty downloads list opens no popup.
                    int itemCount = downloadFragment.getDownloadAdapter().getDataCount();
                    if (itemCount <= 0) {
                        return true;
                    }
                    // Preselects the row for the saved choice. The rows below are added in the
                    // same order as the indexes from getSortOrderPreference.
                    int checkedId = getSortOrderPreference("prisario_download_sort_by");
                    List<Integer> menuItems = new ArrayList<>();
                    menuItems.add(R.string.name);
                    menuItems.add(R.string.size);
                    menuItems.add(R.string.download_sort_most_recent);
                    menuItems.add(R.string.type);
                    SortPopupMenu sortPopupMenu = new SortPopupMenu(this, new SortPopupMenu.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int selectedPosition) {
                            // Name sorting goes through applySort, size and date use sortBy, and
                            // type uses sortByType. Each choice is saved afterwards, so the popup
                            // preselects it next time.
                            if (selectedPosition == 0) {
                                downloadFragment.applySort(true, "fileName");
                                AppPreferences.getInstance().putString("prisario_download_sort_by", "fileName");
                            } else if (selectedPosition == 1) {
                                downloadFragment.sortBy("totalSize");
                                AppPreferences.getInstance().putString("prisario_download_sort_by", "totalSize");
                            } else if (selectedPosition == 2) {
                                downloadFragment.sortBy("date");
                                AppPreferences.getInstance().putString("prisario_download_sort_by", "date");
                            } else if (selectedPosition == 3) {
                                downloadFragment.sortByType();
                                AppPreferences.getInstance().putString("prisario_download_sort_by", "type");
                            }
                        }
                    }, DensityUtils.dpToPx(this, 196.0f), checkedId, menuItems);
                    sortPopupMenu.show(findViewById(R.id.download_tb), Gravity.TOP | Gravity.RIGHT);
                    return true;
                } else {
                    // Any fragment that is not a DownloadHost is treated as the offline tab, whose
                    // popup has only the name, size and most-recent rows.
                    final OfflinePageHost offlineFragment = (OfflinePageHost) currentFragment;
                    if (offlineFragment.getItemCount() <= 0) {
                        return true;
                    }
                    int checkedId = getSortOrderPreference("prisario_offline_web_sort_by");
                    List<Integer> sortOptions = new ArrayList<>();
                    sortOptions.add(R.string.name);
                    sortOptions.add(R.string.size);
                    sortOptions.add(R.string.download_sort_most_recent);
                    SortPopupMenu sortPopupMenu = new SortPopupMenu(this, new SortPopupMenu.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int selectedPosition) {
                            // Only the preference changes here, then reloadData is called for
                            // every choice. Unlike the downloads branch, no sort method is called
                            // on the fragment.
                            if (selectedPosition == 0) {
                                AppPreferences.getInstance().putString("prisario_offline_web_sort_by", "fileName");
                            } else if (selectedPosition == 1) {
                                AppPreferences.getInstance().putString("prisario_offline_web_sort_by", "totalSize");
                            } else if (selectedPosition == 2) {
                                AppPreferences.getInstance().putString("prisario_offline_web_sort_by", "date");
                            }
                            offlineFragment.reloadData();
                        }
                    }, DensityUtils.dpToPx(this, 196.0f), checkedId, sortOptions);
                    sortPopupMenu.show(findViewById(R.id.download_tb), Gravity.TOP | Gravity.RIGHT);
                }
                break;
            case R.id.menu_search:
                if (currentFragment instanceof DownloadHost) {
                    ((DownloadHost) currentFragment).startSearch();
                } else if (currentFragment instanceof OfflinePageHost) {
                    ((OfflinePageHost) currentFragment).startSearch();
                }
                break;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int offset) {
    }

    @Override
    public void onPageSelected(int position) {
        updateMenuVisibility();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResume() {
        super.onResume();
        BrowserUiUtils.disableTabLongClick(tabLayout);
    }
}
