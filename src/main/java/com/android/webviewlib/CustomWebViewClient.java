/*
 * Bridges WebView engine callbacks to its CustomWebView and keeps a per-page list of the media
 * files the page loaded. onPageStarted clears the list. onLoadResource appends each new media URL
 * once and raises the new-resource flag, which the sniffer screen reads and clears. SSL errors
 * pass or fail by a bit in the ignore flags, and navigation to schemes the web view cannot open is
 * handed to other apps as intents.
 */
package com.android.webviewlib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.webviewlib.entity.DownloadFile;

import java.util.ArrayList;
import java.util.List;

import store.PreferenceStore;
import util.FlagUtil;

/**
 * Passes page events to its CustomWebView, opens non-web links in other apps, and sniffs the video
 * and audio files a page loads.
 */
public class CustomWebViewClient extends WebViewClient {
    private final CustomWebView webView;
    /**
     * Live list handed out by both getters. Entries are added in load order and removed only when
     * a page starts.
     */
    private final List<DownloadFile> sniffedResources = new ArrayList<>();
    /**
     * Raised by each new entry, and cleared when a page starts or the list is shown.
     */
    private boolean hasNewResource;

    public CustomWebViewClient(CustomWebView webView) {
        this.webView = webView;
    }

    /**
     * The media files of the current page, in the order they loaded.
     */
    public List<DownloadFile> getSniffedResources() {
        // The live list itself is returned, so holders see later additions and the clear at the
        // next page start.
        return sniffedResources;
    }

    /**
     * The same live list as getSniffedResources, under another name.
     */
    public List<DownloadFile> getDownloadFiles() {
        return sniffedResources;
    }

    public void setHasNewResource(boolean hasNewResource) {
        this.hasNewResource = hasNewResource;
    }

    /**
     * True while files were found that the sniffer list has not shown yet; showing the list clears
     * it through setHasNewResource(false).
     */
    public boolean hasNewResource() {
        return hasNewResource;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A new page starts a new list.
        sniffedResources.clear();
        // The flag is reset with the list, so the sniffer indicator drops once the old page's
        // files are gone.
        hasNewResource = false;
        // Forwarding last means the page callback already sees an empty list.
        webView.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.onPageFinished(url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // Lets WebController refresh the address and the back and forward state whenever the
        // engine records a history entry.
        webView.onHistoryChanged();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // fromUrl returns null for URLs it does not keep, and those are ignored.
        DownloadFile file = DownloadFile.fromUrl(url);
        if (file == null) {
            return;
        }
        // Linear scan by exact URL: a file loaded twice is listed once, but the same file under a
        // different query string counts as new.
        for (DownloadFile known : sniffedResources) {
            if (known.getUrl().equals(url)) {
                return;
            }
        }
        sniffedResources.add(file);
        hasNewResource = true;
    }

    /**
     * A page with an SSL error loads only when the SSL error settings let that error pass.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Each primary error code selects one bit. For example, SslError.SSL_UNTRUSTED is 3, so
        // that error passes only when the bit value 8 is among the ignore flags.
        if (FlagUtil.hasFlag(PreferenceStore.getInstance().getIgnoreSslErrorFlags(), 1 << error.getPrimaryError())) {
            handler.proceed();
        } else {
            // cancel refuses the connection for this error.
            handler.cancel();
        }
    }

    /**
     * Web, file and script addresses stay in the page. Others (intent:, tel:, mailto:, market:...)
     * go to the app that handles them; with none, the link does nothing.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // URLUtil.isValidUrl accepts http, https, file, javascript, about, content and asset URLs,
        // and data: is added by hand; returning false lets the web view load them.
        if (URLUtil.isValidUrl(url) || url.startsWith("data:")) {
            return false;
        }
        try {
            // URI_INTENT_SCHEME parses intent: links with their extras, and wraps plain schemes
            // such as tel: as a VIEW intent with the link as data.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // The browsable category and the cleared component limit the link to apps that accept
            // links from a browser, instead of any component the link itself names.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            // No app for the link
        }
        // True in every case, including when no app was found, so the web view never tries to load
        // these schemes itself.
        return true;
    }
}
