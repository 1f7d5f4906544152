/*
 * Implemented by the screen and called by WebController; the address arrives empty while the home
 * page is shown.
 */
package com.prisario.browser.module.web;

import android.graphics.Bitmap;

/**
 * What the screen hears of the current tab: its back/forward state, address, title and icon.
 */
public interface TabStateListener {
    void onPageStateChanged(boolean canGoBack, boolean canGoForward);

    void onUrlChanged(String url);

    void onPageTitleChanged(String title);

    void onReceivedIcon(Bitmap icon);
}
