/*
 * Turns horizontal flings into browser back and forward navigation, but only while the side-slip
 * setting is on. That setting is read from PreferenceStore, with a BrowserSettings config value as
 * its default.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prisario.browser.activity.MainActivity;

import settings.BrowserSettings;
import store.PreferenceStore;
import search.BrowserController;

public class BackForwardGestureListener extends GestureDetector.SimpleOnGestureListener {
    public BackForwardGestureListener(MainActivity mainActivity) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (PreferenceStore.getInstance().getBoolean("prisario_side_slip_back_forward", BrowserSettings.getInstance().getConfig().sideSlipBackForward)) {
            float y = e2.getY() - e1.getY();
            float x = e2.getX() - e1.getX();
            // Only a fast, mostly horizontal fling navigates
            if ((Math.abs(x) > Math.abs(y) && Math.abs(x) > 100.0f) && Math.abs(velocityX) > 100.0f) {
                // The offset runs from the fling's start to its end. A finger moving left, say
                // from x 500 to 300, gives x = -200 and goes forward; a rightward fling goes back.
                if (x < 0.0f) {
                    BrowserController.getInstance().goForward();
                } else {
                    BrowserController.getInstance().goBack();
                }
            }
        }
        // Returns the superclass result whether or not navigation happened, so the fling is never
        // reported as consumed here.
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
