/*
 * Owns the list of tab web views, all added to one parent, and the index of the current tab. Each
 * tab carries a homeShown flag: while it is set, the parent is hidden so the home page beneath
 * shows, and the tab's own page stays loaded behind it. Navigation methods change the flag or the
 * web view and then call notifyPageChanged, which updates the parent's visibility and tells the
 * url listener, the page listener and the callback; tab changes also call notifyTabChanged. Engine
 * events arrive through the PageCallback methods and reach the listeners only for the current tab.
 * Tab addresses are saved to the preference store as newline-separated text and read back on
 * construction.
 */
package com.android.webviewlib;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import java.util.ArrayList;

import data.HistoryManager;
import privacy.NoTraceManager;
import settings.BrowserSettings;
import store.PreferenceStore;
import web.UrlChangeListener;

/**
 * Keeps the tabs, one CustomWebView each, inside the web parent. Only the current tab's view is
 * visible, and the parent is hidden while that tab shows the home page. Changes of the current
 * page go to the url listener, the page listener and the callback.
 */
public class WebController implements CustomWebView.PageCallback, TabManager {
    /**
     * The address that stands for the home page.
     */
    public static final String HOME_URL = "file:///android_asset/home/home_page.html";
    /**
     * Newline-separated addresses of all tabs, with home tabs written as HOME_URL.
     */
    private static final String KEY_TABS = "prisario_saved_tabs";
    /**
     * Index of the current tab when the addresses were saved; it is clamped on restore.
     */
    private static final String KEY_TAB_INDEX = "prisario_saved_tab_index";

    public interface Callback {
        void onCurrentTabChanged(int currentTabIndex);

        void onNavStateChanged(boolean canGoBack, boolean canGoForward);

        /**
         * Called as each page starts loading, so automatic night mode can follow the clock.
         */
        void onAutoNightCheck();
    }

    /**
     * Follows the current tab: its address (the home page as HOME_URL) and its load progress.
     */
    public interface PageListener extends UrlChangeListener {
        void onProgressChanged(int progress);
    }

    private final Activity activity;
    private final ViewGroup parent;
    private final CustomWebView.FileChooserCallback fileChooserCallback;
    private final CustomWebView.VideoCallback videoCallback;
    private final UrlChangeListener urlChangeListener;
    private final CustomWebView.OnScrollChangedListener scrollListener;
    private final ArrayList<CustomWebView> tabs = new ArrayList<>();
    /**
     * -1 only while there are no tabs, as after destroy; otherwise a valid index into tabs.
     */
    private int currentIndex = -1;
    private Callback callback;
    private PageListener pageListener;

    /**
     * When the activity is recreated (savedInstanceState not null), or with the restore-last
     * setting on, the tabs kept by saveState come back; otherwise there is one tab on the home page. Only the url listener hears of the page
     * shown; the callback and page listener are set later.
     */
    public WebController(Activity activity, ViewGroup parent, CustomWebView.FileChooserCallback fileChooserCallback,
                         CustomWebView.VideoCallback videoCallback, UrlChangeListener urlChangeListener,
                         CustomWebView.OnScrollChangedListener scrollListener, Bundle savedInstanceState) {
        this.activity = activity;
        this.parent = parent;
        this.fileChooserCallback = fileChooserCallback;
        this.videoCallback = videoCallback;
        this.urlChangeListener = urlChangeListener;
        this.scrollListener = scrollListener;
        String saved = PreferenceStore.getInstance().getString(KEY_TABS, null);
        boolean restoreLast = PreferenceStore.getInstance().getBoolean("prisario_restore_trace_web", BrowserSettings.getInstance().getDefaults().restoreTraceWeb);
        if ((savedInstanceState != null || restoreLast) && !TextUtils.isEmpty(saved)) {
            // Each line becomes a tab, in order; home lines stay on the home page with nothing
            // loaded.
            for (String url : saved.split("\n")) {
                CustomWebView tab = createTab();
                if (!HOME_URL.equals(url)) {
                    tab.homeShown = false;
                    tab.loadUrl(url);
                }
            }
            // The saved index is clamped into range: with three tabs, a saved 5 becomes 2, and a
            // saved -1 becomes 0.
            currentIndex = Math.max(0, Math.min(PreferenceStore.getInstance().getInt(KEY_TAB_INDEX, 0), tabs.size() - 1));
        } else {
            createTab();
            currentIndex = 0;
        }
        // Makes only the current tab visible, and hides the parent if that tab is on the home
        // page.
        showCurrentTab();
        if (urlChangeListener != null) {
            // The callback and page listener are not set yet, so only the url listener is told
            // here.
            urlChangeListener.onUrlChanged(getCurrentUrl());
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * The tabs in their order, held by reference: the tab list shows later changes after a notify.
     */
    public ArrayList<CustomWebView> getTabs() {
        // Callers must not add or remove tabs through this list, since such a view would not be
        // added to or removed from the parent.
        return tabs;
    }

    @Override
    public CustomWebView getCurrentWebView() {
        // Null when there are no tabs or the index is out of range, as after destroy.
        return currentIndex >= 0 && currentIndex < tabs.size() ? tabs.get(currentIndex) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public boolean isHomeShown() {
        return isHomeShown(getCurrentWebView());
    }

    public boolean isHomeShown(CustomWebView tab) {
        // A missing tab counts as on the home page, so getCurrentUrl and canGoBack treat an empty
        // controller as home.
        return tab == null || tab.homeShown;
    }

    /**
     * The address of the current tab; HOME_URL while it shows the home page.
     */
    public String getCurrentUrl() {
        // getUrl of a web view that has loaded nothing is null, as for a new window's tab before
        // its page arrives.
        return isHomeShown() ? HOME_URL : getCurrentWebView().getUrl();
    }

    /**
     * Opens a tab, on the home page when url is null or HOME_URL. A background tab is loaded but
     * the current tab stays.
     */
    public void addTab(String url, boolean background) {
        // The tab is created hidden and added at the end of the list.
        CustomWebView tab = createTab();
        if (url != null && !HOME_URL.equals(url)) {
            tab.homeShown = false;
            tab.loadUrl(url);
        }
        if (background) {
            // A background tab only refreshes the tab list; the current page did not change, so no
            // page notice is sent.
            notifyTabChanged();
        } else {
            // A foreground tab becomes current through selectTab, which shows it and sends both
            // notices.
            selectTab(tabs.size() - 1);
        }
    }

    public void selectTab(int index) {
        // Out-of-range indices are ignored, and the current tab stays as it was.
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        currentIndex = index;
        // Order: visibility first, then the tab notice, then the page notice with the new tab's
        // address and navigation state.
        showCurrentTab();
        notifyTabChanged();
        notifyPageChanged();
    }

    /**
     * Loads url in the current tab; HOME_URL shows the home page.
     */
    public void loadUrl(String url) {
        CustomWebView tab = getCurrentWebView();
        // Empty addresses and an empty controller are ignored.
        if (tab == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (HOME_URL.equals(url)) {
            showHome();
            return;
        }
        // The flag is cleared before loading so that notifyPageChanged shows the parent and
        // reports the tab's address.
        tab.homeShown = false;
        tab.loadUrl(url);
        // onPageStarted and onHistoryChanged report again as the load proceeds.
        notifyPageChanged();
    }

    /**
     * The current tab shows the home page; its last page stays behind it, so forward returns there.
     */
    public void showHome() {
        CustomWebView tab = getCurrentWebView();
        // If the tab is already home, nothing happens, so no duplicate notices are sent.
        if (tab == null || tab.homeShown) {
            return;
        }
        // Loading stops so the hidden page does not keep loading behind the home page.
        tab.stopLoading();
        // The page and its history are kept: canGoForward sees the address, and goForward only
        // clears the flag.
        tab.homeShown = true;
        notifyPageChanged();
    }

    /**
     * Any page can go back: through its history, and from its first entry to the home page.
     */
    public boolean canGoBack() {
        return !isHomeShown();
    }

    public boolean canGoForward() {
        CustomWebView tab = getCurrentWebView();
        if (tab == null) {
            return false;
        }
        // On the home page, forward is possible when a page stays behind it (getUrl is not null);
        // otherwise the web view's own history decides.
        return tab.homeShown ? tab.getUrl() != null : tab.canGoForward();
    }

    public void goBack() {
        CustomWebView tab = getCurrentWebView();
        if (tab == null || tab.homeShown) {
            return;
        }
        // At the first history entry, back leads to the home page instead of leaving the tab.
        if (tab.canGoBack()) {
            tab.goBack();
            notifyPageChanged();
        } else {
            showHome();
        }
    }

    public void goForward() {
        CustomWebView tab = getCurrentWebView();
        // canGoForward also covers the null tab, so tab is non-null past this check.
        if (!canGoForward()) {
            return;
        }
        // From the home page, forward only reveals the page kept behind it, and nothing reloads.
        if (tab.homeShown) {
            tab.homeShown = false;
        } else {
            tab.goForward();
        }
        notifyPageChanged();
    }

    public void reload() {
        // On the home page, no page is shown, so there is nothing to reload.
        if (!isHomeShown()) {
            getCurrentWebView().reload();
        }
    }

    public void stopLoading() {
        CustomWebView tab = getCurrentWebView();
        if (tab != null) {
            tab.stopLoading();
        }
    }

    public void closeTab() {
        closeTab(currentIndex);
    }

    /**
     * Closes a tab. Closing the current one shows the one before it; closing another keeps the
     * current one. Closing the last tab leaves a new one on the home page.
     */
    public void closeTab(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        // The current tab is found before removal so its new index can be looked up afterwards.
        CustomWebView current = getCurrentWebView();
        removeTab(tabs.get(index));
        if (tabs.isEmpty()) {
            // A closed last tab is replaced, so the controller does not end up empty here.
            createTab();
        }
        int kept = tabs.indexOf(current);
        // With tabs A, B, C and B current, closing index 1 leaves A, C and selects index 0 (A).
        // Closing index 0 with C current leaves B, C and keeps C at index 1. Closing the only tab
        // selects the new one at 0.
        selectTab(kept >= 0 ? kept : Math.max(0, Math.min(index - 1, tabs.size() - 1)));
    }

    public void closeAllTabs() {
        // destroy saves the addresses of the tabs being closed before emptying the list, so a
        // later restore reopens them.
        destroy();
        createTab();
        // selectTab sends the tab and page notices for the new home tab.
        selectTab(0);
    }

    public void stopAll() {
        // Stops loading in every tab, background ones included.
        for (CustomWebView tab : tabs) {
            tab.stopLoading();
        }
    }

    /**
     * Destroys every tab; the controller is empty afterwards. Their addresses are kept first, for
     * the restore-last setting at the next start.
     */
    public void destroy() {
        saveState();
        // Iterates over a copy because removeTab removes from tabs.
        for (CustomWebView tab : new ArrayList<>(tabs)) {
            removeTab(tab);
        }
        // There is no current tab until one is created and selected; getCurrentWebView returns
        // null meanwhile.
        currentIndex = -1;
    }

    public void onPause() {
        // Only the current tab gets onPause; background tabs are hidden and not touched here.
        CustomWebView tab = getCurrentWebView();
        if (tab != null) {
            tab.onPause();
            // Timers are shared by all web views of the app.
            tab.pauseTimers();
        }
    }

    public void onResume() {
        CustomWebView tab = getCurrentWebView();
        if (tab != null) {
            tab.onResume();
            // resumeTimers undoes the app-wide pause made in onPause.
            tab.resumeTimers();
        }
    }

    public void applySettings() {
        // Each tab rereads the preferences, so the cookie switch and the theme are applied once
        // per tab.
        for (CustomWebView tab : tabs) {
            tab.applySettings();
        }
    }

    public void applyTheme() {
        for (CustomWebView tab : tabs) {
            tab.applyTheme();
        }
    }

    /**
     * Keeps the address of each tab and the current index, to reopen them when the activity is
     * recreated.
     */
    public void saveState() {
        StringBuilder urls = new StringBuilder();
        for (CustomWebView tab : tabs) {
            // A home tab, or one that has loaded nothing, is written as HOME_URL so it reopens on
            // the home page. Two tabs, one home and one page, give HOME_URL, a newline and the
            // page's address.
            String url = tab.homeShown || tab.getUrl() == null ? HOME_URL : tab.getUrl();
            if (urls.length() > 0) {
                urls.append('\n');
            }
            urls.append(url);
        }
        PreferenceStore.getInstance().putString(KEY_TABS, urls.toString());
        // The index is saved as it is, -1 included; the constructor clamps it.
        PreferenceStore.getInstance().putInt(KEY_TAB_INDEX, currentIndex);
    }

    /**
     * The cache is shared by all web views, so one call clears it; with memory only, the disk part
     * stays.
     */
    public void clearCache(boolean includeDiskFiles) {
        CustomWebView tab = getCurrentWebView();
        if (tab != null) {
            // Any tab would do because the cache is shared; with no tabs, nothing is cleared.
            tab.clearCache(includeDiskFiles);
        }
    }

    @Override
    public void onPageStarted(CustomWebView view, String url) {
        // The night check runs for pages starting in any tab, not only the current one.
        if (callback != null) {
            callback.onAutoNightCheck();
        }
        if (view == getCurrentWebView()) {
            notifyPageChanged();
            if (pageListener != null) {
                // Progress starts at 0 for the current tab's new page.
                pageListener.onProgressChanged(0);
            }
        }
    }

    /**
     * A finished web page goes into the history with its title, except in incognito.
     */
    @Override
    public void onPageFinished(CustomWebView view, String url) {
        // isNetworkUrl limits history to http and https pages, so the home page and file or data
        // pages are never recorded; pages in background tabs are recorded too.
        if (!NoTraceManager.getInstance().isNoTrace() && URLUtil.isNetworkUrl(url)) {
            HistoryManager.getInstance().recordVisit(url, view.getTitle());
        }
        if (view == getCurrentWebView()) {
            notifyPageChanged();
            if (pageListener != null) {
                // The current tab's progress is reported as complete even if the engine's last
                // progress was lower.
                pageListener.onProgressChanged(100);
            }
        }
    }

    @Override
    public void onProgressChanged(CustomWebView view, int progress) {
        // Progress from background tabs is dropped.
        if (view == getCurrentWebView() && pageListener != null) {
            pageListener.onProgressChanged(progress);
        }
    }

    @Override
    public void onHistoryChanged(CustomWebView view) {
        if (view == getCurrentWebView()) {
            notifyPageChanged();
        }
    }

    /**
     * A page's new window becomes a new tab in front.
     */
    @Override
    public CustomWebView onCreateWindow(CustomWebView view) {
        CustomWebView tab = createTab();
        // The new tab is marked off the home page at once, so the parent shows while the new
        // window's page loads into it.
        tab.homeShown = false;
        // It becomes current before the engine gets it through the transport message.
        selectTab(tabs.size() - 1);
        return tab;
    }

    private CustomWebView createTab() {
        CustomWebView tab = new CustomWebView(activity);
        // Every tab reports to this controller and shares the activity's listeners.
        tab.pageCallback = this;
        tab.scrollListener = scrollListener;
        tab.fileChooserCallback = fileChooserCallback;
        tab.videoCallback = videoCallback;
        // Tabs start hidden; showCurrentTab reveals the current one.
        tab.setVisibility(View.GONE);
        parent.addView(tab, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabs.add(tab);
        return tab;
    }

    private void removeTab(CustomWebView tab) {
        // The tab leaves the list and the parent before it is stopped and destroyed, so it is out
        // of the view hierarchy when destroy runs.
        tabs.remove(tab);
        parent.removeView(tab);
        tab.stopLoading();
        tab.destroy();
    }

    private void showCurrentTab() {
        for (int i = 0; i < tabs.size(); i++) {
            // Exactly one tab is visible when currentIndex is valid; with -1, all are hidden.
            tabs.get(i).setVisibility(i == currentIndex ? View.VISIBLE : View.GONE);
        }
        // The parent is hidden while the current tab is home, so whatever lies beneath it shows.
        parent.setVisibility(isHomeShown() ? View.GONE : View.VISIBLE);
    }

    private void notifyTabChanged() {
        if (callback != null) {
            callback.onCurrentTabChanged(currentIndex);
        }
    }

    private void notifyPageChanged() {
        // Visibility is reset on every page change because the navigation methods flip homeShown
        // without calling showCurrentTab.
        parent.setVisibility(isHomeShown() ? View.GONE : View.VISIBLE);
        String url = getCurrentUrl();
        if (urlChangeListener != null) {
            urlChangeListener.onUrlChanged(url);
        }
        if (pageListener != null) {
            pageListener.onUrlChanged(url);
        }
        if (callback != null) {
            // The back and forward state is computed after the flag change, so it matches what the
            // user now sees.
            callback.onNavStateChanged(canGoBack(), canGoForward());
        }
    }
}
