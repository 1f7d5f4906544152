/*
 * Records in a flag whether quick flip was started or stopped for the web view it was made for.
 */
package com.prisario.browser.module.web;

/**
 * Whether quick page flip runs on one web view.
 */
public class FlipHelper {
    private final CustomWebView webView;
    private boolean started;

    public FlipHelper(CustomWebView webView) {
        this.webView = webView;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
