/*
 * Keeps one full-size shade view over the main menu's parent, hidden until show is called. init
 * must run before show, hide or applyTheme, which use the view without a null check; isShowing and
 * release allow for a missing view. Each change of visibility also asks the activity to update its
 * toolbar scrolling.
 */
package com.prisario.browser.activity.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.explore.web.browser.R;
import com.prisario.browser.activity.ActivityMain;

import theme.ThemeManager;

/**
 * A shade laid over the page while a navigation overlay is up; tapping it closes it.
 */
public class NavigationHelper {
    private final ActivityMain activity;
    private View overlay;

    public NavigationHelper(ActivityMain activity) {
        this.activity = activity;
    }

    public void init() {
        overlay = new FrameLayout(activity);
        overlay.setVisibility(View.GONE);
        // A tap on the shade goes through activity.hideOverlay, so the activity decides what
        // closes.
        overlay.setOnClickListener(v -> activity.hideOverlay());
        ((ViewGroup) activity.findViewById(R.id.main_menu_parent)).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return overlay != null && overlay.getVisibility() == View.VISIBLE;
    }

    public void show() {
        overlay.setVisibility(View.VISIBLE);
        activity.updateToolbarScroll();
    }

    public void hide() {
        overlay.setVisibility(View.GONE);
        activity.updateToolbarScroll();
    }

    public void applyTheme() {
        overlay.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? 0xAA000000 : 0x66000000);
    }

    public void release() {
        // Detaches the shade only while it still has a parent, so a second release does nothing.
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
