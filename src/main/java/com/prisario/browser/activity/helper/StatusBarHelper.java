/*
 * Builds the five bottom buttons in code inside the bar from the activity's layout, in the order
 * back, forward, home, tabs, menu, each with equal weight. One click handler serves all of them,
 * tells them apart by identity and closes the menu first. refresh reads the tab count and the
 * history state from the WebController, so the tab button shows "1" until the first refresh.
 */
package com.prisario.browser.activity.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.explore.web.browser.R;
import com.prisario.browser.activity.ActivityMain;
import com.prisario.browser.activity.fragment.TabManagerFragment;
import com.prisario.browser.module.web.WebController;

import theme.ThemeManager;

/**
 * The older main screen's bottom bar: back, forward, home, the tab list (with the tab count) and
 * the menu.
 */
public class StatusBarHelper implements View.OnClickListener {
    private final ActivityMain activity;
    private final ViewGroup bar;
    private final TextView back;
    private final TextView forward;
    private final TextView home;
    private final TextView tabs;
    private final TextView menu;

    /**
     * setContentView must already have run, since the bar is looked up among the activity's views.
     */
    public StatusBarHelper(ActivityMain activity) {
        this.activity = activity;
        bar = activity.findViewById(R.id.layout_navigation_bar);
        back = addButton(activity.getString(R.string.back));
        forward = addButton(activity.getString(R.string.forward));
        home = addButton(activity.getString(R.string.home));
        tabs = addButton("1");
        menu = addButton(activity.getString(R.string.menu));
    }

    private TextView addButton(String text) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(android.view.Gravity.CENTER);
        button.setOnClickListener(this);
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    public void update(boolean canGoBack, boolean canGoForward) {
        back.setEnabled(canGoBack);
        forward.setEnabled(canGoForward);
        // refresh then sets back and forward again from the controller when one exists, so the
        // arguments count only when the controller is null.
        refresh();
    }

    public void refresh() {
        WebController controller = activity.getWebController();
        // With no controller yet, the buttons keep their last state.
        if (controller != null) {
            tabs.setText(String.valueOf(controller.getTabs().size()));
            back.setEnabled(controller.canGoBack());
            forward.setEnabled(controller.canGoForward());
        }
    }

    public void applyTheme() {
        ThemeManager theme = ThemeManager.getInstance();
        bar.setBackgroundColor(theme.isNightMode() ? 0xFF22252A : 0xFFF7F7F7);
        for (int i = 0; i < bar.getChildCount(); i++) {
            ((TextView) bar.getChildAt(i)).setTextColor(theme.isNightMode() ? 0xFFAAAAAA : 0xFF333333);
        }
    }

    @Override
    public void onClick(View view) {
        activity.hideMenu();
        WebController controller = activity.getWebController();
        if (view == back) {
            controller.goBack();
        } else if (view == forward) {
            controller.goForward();
        } else if (view == home) {
            // The navigation state is refreshed right after home loads in the current tab.
            controller.getCustomWebView().loadHomePage();
            controller.getCustomWebView().refreshNavigationState();
        } else if (view == tabs) {
            // With replace and a tag, a second tap puts in a fresh list instead of stacking two.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab_view, new TabManagerFragment(), "TabManagerFragment").commitAllowingStateLoss();
        } else if (view == menu) {
            activity.toggleMenu();
        }
    }
}
