/*
 * Forwards page start, page finish and load errors from the WebView to the CustomWebView, which
 * reports them on. Every other WebViewClient callback keeps the platform default.
 */
package com.prisario.browser.module.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the page's load events to its CustomWebView.
 */
public class BrowserWebViewClient extends WebViewClient {
    private final CustomWebView webView;

    public BrowserWebViewClient(Activity activity, CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webView.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error is passed on with the failing address, so the tab can report the new state.
        webView.onReceivedError(view, errorCode, description, failingUrl);
    }
}
