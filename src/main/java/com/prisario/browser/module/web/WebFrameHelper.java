/*
 * Sets the web parent's top padding: the weather header's height on the home page and zero on a
 * web page. The listener is only stored here.
 */
package com.prisario.browser.module.web;

import android.view.ViewGroup;

import com.explore.web.browser.R;

/**
 * Places the web frame: on the home page below the weather header, on a web page at the top.
 */
public class WebFrameHelper {
    private final ViewGroup webParent;
    private WebEventListener listener;

    public WebFrameHelper(ViewGroup webParent) {
        this.webParent = webParent;
    }

    public void setListener(WebEventListener listener) {
        this.listener = listener;
    }

    public void onHomeShown() {
        webParent.setPadding(0, webParent.getResources().getDimensionPixelSize(R.dimen.home_weather_layout_height), 0, 0);
    }

    public void onWebShown() {
        webParent.setPadding(0, 0, 0, 0);
    }
}
