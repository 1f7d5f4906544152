/*
 * A plain holder of the page's fields, which its CustomWebView sets as events arrive; two setters
 * guard against missing values.
 */
package com.prisario.browser.module.web;

import android.graphics.Bitmap;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

/**
 * What a CustomWebView knows of its page: address, title, progress, icon and local page key.
 */
public class PageInfo {
    private String url;
    private String title;
    /**
     * WebView reports progress from 0 to 100.
     */
    private int progress;
    private Bitmap icon;
    private String pageKey;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public void setFinishedUrl(String url) {
        // A finished load without an address keeps the last known address.
        if (url != null) {
            this.url = url;
        }
    }

    /**
     * After a move in the history the page is the list's current item.
     */
    public void updateHistory(WebBackForwardList list) {
        WebHistoryItem item = list == null ? null : list.getCurrentItem();
        // A null list, or one with no current item, leaves the address and title unchanged.
        if (item != null) {
            url = item.getUrl();
            title = item.getTitle();
        }
    }
}
