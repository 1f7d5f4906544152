/*
 * Each load method only stores its load as a Runnable in one field, replacing any load held
 * before, and reset runs it once the interceptor is enabled.
 */
package com.prisario.browser.module.web;

import java.util.Map;

/**
 * Holds back loads while disabled (CustomWebView disables it while its page is blocked): the last
 * held load is kept, and runs on the first reset (a page ended) once enabled again.
 */
public class LoadInterceptor {
    private boolean enabled = true;
    private Runnable pending;

    public boolean shouldIntercept() {
        return !enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void loadUrl(final CustomWebView view, final String url) {
        pending = () -> view.loadUrlDirect(url);
    }

    public void loadUrl(final CustomWebView view, final String url, final Map headers) {
        pending = () -> view.loadUrlDirect(url);
    }

    public void loadData(final CustomWebView view, final String data, final String mimeType, final String encoding) {
        // Loads the data with no base address and no history address.
        pending = () -> view.loadDataWithBaseURL(null, data, mimeType, encoding, null);
    }

    public void loadDataWithBaseURL(final CustomWebView view, final String baseUrl, final String data, final String mimeType,
                                    final String encoding, final String historyUrl) {
        pending = () -> view.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void reset() {
        Runnable load = pending;
        // A reset while still disabled keeps the held load for a later reset.
        if (load != null && enabled) {
            // The field is cleared before the load runs, so a load held again while running stores
            // its new Runnable instead of being wiped.
            pending = null;
            load.run();
        }
    }
}
