/*
 * The defaults let the screen implement only onProgressChanged; the null from createNewWindow
 * makes BrowserChromeClient refuse a new window.
 */
package com.prisario.browser.module.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page chrome events: CustomWebView handles all of them, the screen only the progress.
 */
public interface WebChromeListener {
    void onProgressChanged(int progress);

    default void onTitleReceived(String title) {
    }

    default void onIconReceived(Bitmap icon) {
    }

    default WebView createNewWindow(Activity parent) {
        return null;
    }
}
