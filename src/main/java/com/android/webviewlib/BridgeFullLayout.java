/*
 * Hosts a web page's full-screen video view over the screen and, for as long as it shows,
 * overrides the window brightness with the value the brightness callback supplies. showVideo saves
 * the window's current brightness before changing it, and hideVideo puts that saved value back, so
 * the two are used in pairs; FullscreenHolder in CustomWebView makes those paired calls.
 * Brightness is left alone when the view's context is not an Activity or no callback is set.
 */
package com.android.webviewlib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Covers the screen with a page's full-screen video. While the video shows, the window takes the
 * brightness the callback gives.
 */
public class BridgeFullLayout extends FrameLayout {

    public interface BrightnessCallback {
        /**
         * The brightness in percent (0-100), or a negative value to follow the system.
         */
        float getBrightness();
    }

    private BrightnessCallback brightnessCallback;
    /**
     * Brightness the window had before the video showed. It starts as the no-override value, so a
     * restore without a save leaves the system brightness in charge.
     */
    private float savedBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    public BridgeFullLayout(Context context) {
        super(context);
    }

    public BridgeFullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBrightnessCallback(BrightnessCallback callback) {
        this.brightnessCallback = callback;
    }

    void showVideo(View video, ViewGroup.LayoutParams params) {
        addView(video, params);
        setVisibility(View.VISIBLE);
        Window window = findWindow();
        // Brightness changes only when there is both a window and a callback; hideVideo checks the
        // same two conditions before restoring.
        if (window != null && brightnessCallback != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Saved before it is overwritten so hideVideo can return the window to it.
            // ChromeClient exits any earlier video before showing a new one, so each save is
            // followed by one restore.
            savedBrightness = attributes.screenBrightness;
            // A negative value from the callback maps to the no-override constant, which lets the
            // system brightness apply.
            float brightness = brightnessCallback.getBrightness();
            // For example 50 gives a window brightness of 0.5.
            attributes.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness / 100f;
            window.setAttributes(attributes);
        }
    }

    void hideVideo(View video) {
        removeView(video);
        setVisibility(View.GONE);
        Window window = findWindow();
        if (window != null && brightnessCallback != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Restores the value saved in showVideo, which may itself be the no-override value.
            attributes.screenBrightness = savedBrightness;
            window.setAttributes(attributes);
        }
    }

    private Window findWindow() {
        // Only an Activity context yields a window; a view created with any other context gets
        // null and leaves brightness alone.
        return getContext() instanceof Activity ? ((Activity) getContext()).getWindow() : null;
    }
}
