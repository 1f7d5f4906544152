/*
 * A frame layout that inflates a fixed child layout into itself when constructed. While it is
 * attached to a window it applies the current theme and stays registered with ListenerRegistry,
 * and it unregisters on detach. Theme callbacks re-apply the theme, and app-wall change callbacks
 * are ignored.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.explore.web.browser.R;

import appwall.AppWallEvents;

import dispatch.ListenerRegistry;

import theme.ThemeManager;

/**
 * 应用墙动画container
 */
public class AppWallAnimParent extends FrameLayout implements AppWallEvents.Listener {
    public AppWallAnimParent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppWallAnimParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.layout_appwall_child, this);
    }

    @Override
    public void onThemeChanged() {
        ThemeManager.getInstance().applyTheme(this);
    }

    @Override
    public void onAppWallChanged() {
    }

    @Override
    protected void onAttachedToWindow() {
        // The theme is applied before registering, so the view is styled on attach even if no
        // theme event arrives later.
        onThemeChanged();
        ListenerRegistry.getInstance().register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ListenerRegistry.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
