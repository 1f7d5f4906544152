/*
 * Passes each download the WebView offers to DownloadTaskManager with its address, a file name and
 * its MIME type.
 */
package com.prisario.browser.module.web;

import android.app.Activity;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import s2.DownloadTaskManager;

/**
 * A file the page offers goes to the main version's download engine.
 */
public class BrowserDownloadListener implements DownloadListener {
    private final Activity activity;

    public BrowserDownloadListener(Activity activity, CustomWebView webView) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // URLUtil guesses the name from the address, the Content-Disposition header and the MIME
        // type.
        DownloadTaskManager.getInstance().startDownload(activity, url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType);
    }
}
