/*
 * Keeps a list of CustomWebView tabs and the index of the current one, and only that tab is
 * attached to the web parent. Every tab reports to this controller as its page and chrome
 * listener. The controller passes the current tab's state to the TabStateListener and progress to
 * the screen's chrome listener. saveState keeps the tab addresses and current index in static
 * fields, and init reads them back after a recreation. Calls made while there is no tab do
 * nothing.
 */
package com.prisario.browser.module.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import search.BrowserController;

import java.util.ArrayList;
import java.util.List;

/**
 * The older main screen's tabs: one CustomWebView each, the current one shown in the web parent.
 * A new tab shows the home page; the screen hears of the current tab's state through its
 * listeners.
 */
public class WebController implements WebPageListener, WebChromeListener {
    /**
     * A new tab with no address, or a saved tab with this address, loads the home page instead.
     */
    static final String HOME_URL = "file:///android_asset/home/home_page.html";
    /** The tabs' addresses kept over a recreation of the screen. */
    private static List<String> savedUrls;
    /**
     * The current tab at the time of saveState; init clamps it to the number of tabs restored.
     */
    private static int savedIndex;

    private final Activity activity;
    private final ViewGroup parent;
    private final WebChromeListener chromeListener;
    private final Bundle savedInstanceState;
    private TabStateListener listener;
    private final ArrayList<CustomWebView> tabs = new ArrayList<>();
    /**
     * Index into tabs; selectTab keeps it in range, and getCustomWebView relies on that whenever
     * tabs is non-empty.
     */
    private int currentIndex;

    public WebController(Activity activity, ViewGroup parent, WebChromeListener chromeListener, Bundle savedInstanceState) {
        this.activity = activity;
        this.parent = parent;
        this.chromeListener = chromeListener;
        this.savedInstanceState = savedInstanceState;
    }

    public void setListener(TabStateListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the tabs kept over a recreation, or one home tab.
     */
    public void init() {
        // Tabs are restored only when the screen got a saved state and addresses were kept. Each
        // addTab makes its tab current, so the saved index is selected afterwards: with 3 saved
        // addresses and savedIndex 5, tab 2 is selected.
        if (savedInstanceState != null && savedUrls != null && !savedUrls.isEmpty()) {
            for (String url : savedUrls) {
                addTab(url);
            }
            selectTab(Math.min(savedIndex, tabs.size() - 1), false);
        } else if (tabs.isEmpty()) {
            addTab(null);
        }
    }

    public void saveState() {
        // A new list is made each time; a null or home address in it reopens as a home tab.
        savedUrls = new ArrayList<>();
        for (CustomWebView tab : tabs) {
            savedUrls.add(tab.getUrl());
        }
        savedIndex = currentIndex;
    }

    /**
     * A new tab at the end becomes the current one, showing url or, without one, the home page.
     */
    public CustomWebView addTab(String url) {
        // The tab's events come back to this controller, and it starts in the current night mode.
        CustomWebView tab = new CustomWebView(activity);
        tab.setChromeListener(this);
        tab.setPageListener(this);
        tab.setThemeOverlay(theme.ThemeManager.getInstance().isNightMode());
        tabs.add(tab);
        // Selecting before loading attaches the tab and reports its state before the load begins;
        // the address reported then is empty while the tab has none yet.
        selectTab(tabs.size() - 1, false);
        if (TextUtils.isEmpty(url) || HOME_URL.equals(url)) {
            tab.loadHomePage();
            tab.refreshNavigationState();
        } else {
            tab.loadUrl(url);
        }
        return tab;
    }

    public List<CustomWebView> getTabs() {
        return tabs;
    }

    /**
     * Shows the tab at index; reload loads its page again.
     */
    public void selectTab(int index, boolean reload) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        currentIndex = index;
        CustomWebView tab = tabs.get(index);
        // Only one tab is ever attached: a different tab replaces everything in the parent, while
        // the tab already shown is left as it is.
        if (tab.getParent() != parent) {
            parent.removeAllViews();
            parent.addView(tab, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (reload) {
            tab.reload();
        }
        // The listener hears the new tab's back/forward state and address.
        notifyState();
    }

    /**
     * Closes the tab at index; the last tab closed leaves one home tab.
     */
    public void closeTab(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        CustomWebView tab = tabs.remove(index);
        // The removed tab is destroyed; it is no longer in tabs, so nothing here reaches it again.
        tab.destroyView();
        if (tabs.isEmpty()) {
            currentIndex = 0;
            addTab(null);
        } else {
            // The same tab stays current where possible. With tabs 0 to 3 and tab 2 current,
            // closing 1 selects index 1 (the old tab 2), closing 3 keeps 2, and closing 2 itself
            // selects 1. Closing tab 0 while it is current selects the new tab 0.
            selectTab(Math.min(currentIndex >= index && currentIndex > 0 ? currentIndex - 1 : currentIndex, tabs.size() - 1), false);
        }
    }

    public void closeAllTabs() {
        // Every tab is destroyed, the kept addresses are dropped so a recreation doesn't bring
        // them back, and one home tab is opened.
        while (tabs.size() > 1) {
            tabs.remove(tabs.size() - 1).destroyView();
        }
        if (!tabs.isEmpty()) {
            tabs.remove(0).destroyView();
        }
        savedUrls = null;
        addTab(null);
    }

    public WebController getTabManager() {
        return this;
    }

    public void clearTabs() {
        closeAllTabs();
    }

    /**
     * The tab list screen answered: show the current tab as it now stands.
     */
    public void handleResult() {
        // The index is clamped in case tabs were closed meanwhile; with no tabs the resulting -1
        // is ignored by selectTab.
        selectTab(Math.min(currentIndex, tabs.size() - 1), false);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public CustomWebView getCustomWebView() {
        // Relies on currentIndex being in range; null only when there are no tabs.
        return tabs.isEmpty() ? null : tabs.get(currentIndex);
    }

    public WebView getWebView() {
        return getCustomWebView();
    }

    public boolean isHomeShown() {
        CustomWebView tab = getCustomWebView();
        // No tab, a tab with no address yet, and the home page are treated alike; reload, pageUp,
        // pageDown and the reported address all use this.
        return tab == null || tab.getUrl() == null || tab.isHomePage();
    }

    /**
     * Empty addresses are ignored; other text becomes an address or a search with the chosen
     * engine. newTab opens it in a new tab.
     */
    public void loadUrl(String url, boolean newTab) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The text is trimmed before BrowserController turns it into an address, and with no tab
        // at all a new one is opened.
        url = BrowserController.getInstance().toUrl(url.trim());
        if (newTab || getCustomWebView() == null) {
            addTab(url);
        } else {
            getCustomWebView().loadUrl(url);
        }
    }

    public void reload() {
        // The home page is never reloaded.
        if (getCustomWebView() != null && !isHomeShown()) {
            getCustomWebView().reload();
        }
    }

    public void stopLoading() {
        if (getCustomWebView() != null) {
            getCustomWebView().stopLoading();
        }
    }

    public boolean canGoBack() {
        return getCustomWebView() != null && getCustomWebView().canGoBack();
    }

    public boolean canGoForward() {
        return getCustomWebView() != null && getCustomWebView().canGoForward();
    }

    public void goBack() {
        if (canGoBack()) {
            getCustomWebView().goBack();
        }
    }

    public void goForward() {
        if (canGoForward()) {
            getCustomWebView().goForward();
        }
    }

    /**
     * Pages a web page up or down; false on the home page, where nothing pages.
     */
    public boolean pageUp() {
        // pageUp(false) moves one page rather than to the top.
        return !isHomeShown() && getCustomWebView().pageUp(false);
    }

    public boolean pageDown() {
        // pageDown(false) moves one page rather than to the bottom.
        return !isHomeShown() && getCustomWebView().pageDown(false);
    }

    public void applySettings() {
        for (CustomWebView tab : tabs) {
            // Each tab gets its own fresh reading of the stored settings.
            tab.applySettings(BrowserSettings.current());
        }
    }

    public void setNightMode(boolean night) {
        for (CustomWebView tab : tabs) {
            tab.setThemeOverlay(night);
            // The background is set together with the overlay so both follow the mode.
            tab.setBackgroundColor(night ? 0xFF1E1E1E : 0xFFFFFFFF);
        }
    }

    public void onPause() {
        if (getCustomWebView() != null) {
            // Only the current tab is paused and resumed.
            getCustomWebView().onPause();
        }
    }

    public void onResume() {
        if (getCustomWebView() != null) {
            getCustomWebView().onResume();
        }
    }

    public void stop() {
        stopLoading();
    }

    public void destroy() {
        for (CustomWebView tab : tabs) {
            tab.destroyView();
        }
    }

    public void trimMemory() {
        for (CustomWebView tab : tabs) {
            // Every tab except the current one is asked to free memory.
            if (tab != getCustomWebView()) {
                tab.freeMemory();
            }
        }
    }

    public void onConfigurationChanged() {
        if (getCustomWebView() != null) {
            getCustomWebView().requestLayout();
        }
    }

    private void notifyState() {
        CustomWebView tab = getCustomWebView();
        if (listener != null && tab != null) {
            listener.onPageStateChanged(tab.canGoBack(), tab.canGoForward());
            // The home page is reported as an empty address.
            listener.onUrlChanged(isHomeShown() ? "" : tab.getUrl());
        }
    }

    private boolean isCurrent(WebView view) {
        return view == getCustomWebView();
    }

    @Override
    public void onPageStarted(String url) {
        // notifyState always reports the current tab, so an event from a background tab only
        // repeats the current state; onPageFinished skips such tabs.
        notifyState();
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String url) {
        notifyState();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (isCurrent(webView)) {
            notifyState();
        }
    }

    @Override
    public void onUrlUpdated(String url) {
    }

    @Override
    public void onProgressChanged(int progress) {
        // Progress is passed on as it arrives, and the screen's listener may be null.
        if (chromeListener != null) {
            chromeListener.onProgressChanged(progress);
        }
    }

    @Override
    public void onTitleReceived(String title) {
        if (listener != null) {
            listener.onPageTitleChanged(title);
        }
    }

    @Override
    public void onIconReceived(Bitmap icon) {
        if (listener != null) {
            listener.onReceivedIcon(icon);
        }
    }

    /**
     * A page's new window opens as a new tab, when the settings allow several windows.
     */
    @Override
    public WebView createNewWindow(Activity parent) {
        // The returned tab is already current and on the home page; BrowserChromeClient hands it
        // to the opener's WebView.
        return addTab(null);
    }
}
