/*
 * Lists the controller's tabs as rows built in code and acts on them through the WebController of
 * ActivityMain. Closing a tab rebuilds the list at once with bind. Choosing a tab or adding one
 * calls close, which updates the main screen's status and removes this fragment. The fragment must
 * be attached to an ActivityMain whose controller exists when onCreateView runs.
 */
package com.prisario.browser.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.explore.web.browser.R;
import com.prisario.browser.activity.ActivityMain;
import com.prisario.browser.module.web.CustomWebView;
import com.prisario.browser.module.web.WebController;

import theme.ThemeManager;

/**
 * The tab overlay of the older main screen: one row a tab (tap to show it, × to close it) and a
 * row for a new tab.
 */
public class TabManagerFragment extends Fragment {
    /**
     * The container that every bind rebuilds from scratch.
     */
    private LinearLayout rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView root = new ScrollView(getContext());
        root.setClickable(true);
        root.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? 0xFF22252A : 0xFFF2F2F2);
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        root.addView(rows);
        bind();
        return root;
    }

    private WebController controller() {
        return ((ActivityMain) getActivity()).getWebController();
    }

    private void bind() {
        // All rows are removed first, because the indexes the listeners capture are valid only for
        // the list they were built from.
        rows.removeAllViews();
        final WebController controller = controller();
        for (int i = 0; i < controller.getTabs().size(); i++) {
            // Each row captures its index; after closeTab, bind builds new rows, so when tab 0 of
            // three is closed the old tab 2 becomes index 1.
            final int index = i;
            CustomWebView tab = controller.getTabs().get(i);
            LinearLayout row = new LinearLayout(getContext());
            // A tab with no URL or a home page shows the home label, a tab with an empty title
            // shows its URL, and any other tab shows its title.
            TextView title = text(tab.getUrl() == null || tab.isHomePage() ? getString(R.string.home)
                    : TextUtils.isEmpty(tab.getTitle()) ? tab.getUrl() : tab.getTitle());
            title.setOnClickListener(v -> {
                controller.selectTab(index, false);
                close();
            });
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView remove = text("×");
            remove.setOnClickListener(v -> {
                controller.closeTab(index);
                bind();
            });
            row.addView(remove);
            rows.addView(row);
        }
        TextView add = text("+ " + getString(R.string.new_tab));
        add.setOnClickListener(v -> {
            controller.addTab(null);
            close();
        });
        rows.addView(add);
    }

    private TextView text(String value) {
        TextView text = new TextView(getContext());
        text.setText(value);
        text.setSingleLine();
        text.setPadding(40, 36, 40, 36);
        text.setTextColor(ThemeManager.getInstance().isNightMode() ? 0xFFAAAAAA : 0xFF333333);
        return text;
    }

    public void close() {
        ((ActivityMain) getActivity()).updateStatus();
        // updateStatus runs before the removal, so the main screen's bar shows the tab count after
        // the change.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
