/*
 * WebController implements it and sets itself on each tab it creates; onUrlUpdated does nothing
 * there.
 */
package com.prisario.browser.module.web;

import android.webkit.WebView;

/**
 * Page load events of one CustomWebView, as its web view client reports them.
 */
public interface WebPageListener {
    void onPageStarted(String url);

    void onReceivedError(WebView webView, int errorCode, String description, String url);

    void onPageFinished(WebView webView, String url);

    void onUrlUpdated(String url);
}
