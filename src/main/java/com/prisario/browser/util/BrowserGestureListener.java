/*
 * Gets the WebController from ActivityMain on each fling and filters the fling before moving
 * through the current tab's history; returning true marks the fling as handled.
 */
package com.prisario.browser.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prisario.browser.activity.ActivityMain;
import com.prisario.browser.module.web.WebController;

import app.ui.AppPreferences;

/**
 * With side slip on (prisario_window_slide), a quick horizontal fling on a web page goes back
 * (to the right) or forward (to the left).
 */
public class BrowserGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ActivityMain activity;

    public BrowserGestureListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        WebController controller = activity.getWebController();
        // A fling is refused when there is no start event, no controller, side slip is off or the
        // web is hidden. It is also refused when it is not at least twice as fast sideways as
        // vertically, or covers under 200 pixels. Example: vx 3000, vy 1200 over 250 px passes,
        // while vx 2000, vy 1200 fails.
        if (e1 == null || controller == null || !AppPreferences.getInstance().isWindowSlide() || activity.isWebHidden()
                || Math.abs(velocityX) < 2 * Math.abs(velocityY) || Math.abs(e2.getX() - e1.getX()) < 200) {
            return false;
        }
        if (velocityX > 0) {
            controller.goBack();
        } else {
            controller.goForward();
        }
        return true;
    }
}
