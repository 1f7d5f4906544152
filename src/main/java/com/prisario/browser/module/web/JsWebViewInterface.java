/*
 * Holds the CustomWebView it serves and exposes no methods of its own.
 */
package com.prisario.browser.module.web;

/**
 * The object pages reach as JSWebViewInterface.
 */
public class JsWebViewInterface {
    private final CustomWebView webView;

    public JsWebViewInterface(CustomWebView webView) {
        this.webView = webView;
    }
}
