/*
 * Builds the drawer in code: a row of two tabs sits above a frame whose id is generated at run
 * time, and a child fragment for bookmarks or history is swapped into that frame. Bookmarks is the
 * first page and is added only on a fresh start; after a restore, the child fragment manager
 * brings back the earlier page. onShown reloads whichever page is current.
 */
package com.prisario.browser.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.explore.web.browser.R;

import theme.ThemeManager;

/**
 * The drawer menu of the older main screen: two pages, bookmarks and history, chosen by the tabs
 * at its top.
 */
public class FragmentMenuLeft extends Fragment {
    /**
     * Generated anew in each onCreateView; showPage and getCurrentFragment look pages up by it.
     */
    private int containerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? 0xFF22252A : 0xFFFFFFFF);
        LinearLayout tabs = new LinearLayout(getContext());
        root.addView(tabs);
        addTab(tabs, R.string.bookmarks, false);
        addTab(tabs, R.string.history, true);
        FrameLayout pages = new FrameLayout(getContext());
        containerId = View.generateViewId();
        pages.setId(containerId);
        root.addView(pages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (savedInstanceState == null) {
            showPage(false);
        }
        return root;
    }

    private void addTab(LinearLayout tabs, int title, final boolean history) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setPadding(32, 32, 32, 32);
        tab.setTextColor(ThemeManager.getInstance().isNightMode() ? 0xFFAAAAAA : 0xFF333333);
        // Each tab captures its own flag, so the bookmarks tab always shows the base page and the
        // history tab the detail page.
        tab.setOnClickListener(v -> showPage(history));
        tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void showPage(boolean history) {
        // commitNow applies the swap at once, so getCurrentFragment sees the new page right after;
        // state loss is allowed so that a tap after the state was saved does not throw.
        getChildFragmentManager().beginTransaction()
                .replace(containerId, history ? new FragmentMenuDetail() : new FragmentMenuPage()).commitNowAllowingStateLoss();
    }

    public Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(containerId);
    }

    /**
     * The drawer opened: the page lists what is stored now.
     */
    public void onShown() {
        Fragment page = getCurrentFragment();
        // A page that has not built its views yet ignores reload, since its adapter is still null.
        if (page instanceof FragmentMenuPage) {
            ((FragmentMenuPage) page).reload();
        }
    }
}
