/*
 * Creating a holder adds the view at once to the activity's content view, filling it. hide takes
 * the view off and tells the WebView through the callback. isShowing is read from the view's
 * parent, so hide acts only once.
 */
package com.prisario.browser.module.web;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * A page's full-screen view (a video), laid over the screen's content until hidden.
 */
public class CustomViewHolder {
    private final ViewGroup parent;
    private final View view;
    private final WebChromeClient.CustomViewCallback callback;

    public CustomViewHolder(Activity activity, View view, WebChromeClient.CustomViewCallback callback) {
        this.parent = activity.findViewById(android.R.id.content);
        this.view = view;
        this.callback = callback;
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return view.getParent() != null;
    }

    public void hide() {
        if (isShowing()) {
            parent.removeView(view);
            callback.onCustomViewHidden();
        }
    }
}
