/*
 * Forwards WebView chrome callbacks. Progress, title and icon go to the CustomWebView, and new
 * windows are requested from it. File choosing runs through ActivityMain. A page's full-screen
 * view is wrapped in a CustomViewHolder kept in a field, and a new full-screen request hides the
 * previous one first, so at most one is shown.
 */
package com.prisario.browser.module.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.prisario.browser.activity.ActivityMain;

/**
 * Hands the page's progress, title, icon, new windows, file choosers and full-screen views to
 * its CustomWebView and the screen.
 */
public class BrowserChromeClient extends WebChromeClient {
    private final Activity activity;
    private final CustomWebView webView;
    private CustomViewHolder customViewHolder;

    public BrowserChromeClient(Activity activity, CustomWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public CustomViewHolder getCustomViewHolder() {
        return customViewHolder;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        webView.onProgressChanged(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        webView.onTitleReceived(title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        webView.onIconReceived(icon);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView window = webView.createNewWindow(activity);
        // No window from the CustomWebView returns false, telling the WebView that no window
        // opens.
        if (window == null) {
            return false;
        }
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
        resultMsg.sendToTarget();
        return true;
    }

    /**
     * The chosen file comes back to ActivityMain under request 202.
     */
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Only ActivityMain can keep the callback and receive the result; false means no chooser
        // is shown.
        if (!(activity instanceof ActivityMain)) {
            return false;
        }
        ((ActivityMain) activity).setFilePathCallback(callback);
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 202);
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Hiding the old view first keeps a single full-screen view on the screen.
        if (customViewHolder != null) {
            customViewHolder.hide();
        }
        customViewHolder = new CustomViewHolder(activity, view, callback);
    }

    @Override
    public void onHideCustomView() {
        // The holder stays after hiding; a later hide does nothing because the view is already
        // detached.
        if (customViewHolder != null) {
            customViewHolder.hide();
        }
    }
}
