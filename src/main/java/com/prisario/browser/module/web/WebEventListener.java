/*
 * Implemented by the screen; WebFrameHelper holds one through setListener.
 */
package com.prisario.browser.module.web;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Calls from the web frame back to the screen.
 */
public interface WebEventListener {
    void onOverlayDismissed();

    WebView getCurrentWebView(Activity activity);

    void updateStatus();

    void scrollPageUp();
}
