/*
 * Holds the one WebController set by the main screen and forwards tab, navigation, scrolling and
 * lifecycle calls to it. Every call is guarded, so nothing happens while the controller is null.
 * It also turns typed text into an address or a search URL using a stored engine index. It reads
 * the current CustomWebView for scroll state, screenshots and titles. destroyTabs releases both
 * the controller and the HomePageHolder, which returns the singleton to its empty state until a
 * new controller is set.
 */
package search;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.WebController;

import h5.WebViewListener;
import settings.BrowserSettings;
import store.PreferenceStore;

/**
 * The browser's entry point for everything done to the tabs: opening addresses and searches,
 * navigation, and the tabs' life cycle. Calls before the main screen has set its WebController do
 * nothing.
 */
public class BrowserController {
    /**
     * Search addresses by the stored engine index (prisario_search_engine), in the order of the
     * settings screen: Google, Bing, Yahoo, Startpage, DuckDuckGo, Baidu, Yandex, DuckDuckGo Lite.
     */
    private static final String[] SEARCH_URLS = {
            "https://www.google.com/search?q=%s",
            "https://www.bing.com/search?q=%s",
            "https://search.yahoo.com/search?p=%s",
            "https://www.startpage.com/sp/search?query=%s",
            "https://duckduckgo.com/?q=%s",
            "https://www.baidu.com/s?wd=%s",
            "https://yandex.com/search/?text=%s",
            "https://lite.duckduckgo.com/lite/?q=%s"
    };
    /**
     * Eager singleton kept for the life of the process. destroyTabs nulls its fields so no
     * screen's views stay reachable through it.
     */
    private static final BrowserController instance = new BrowserController();
    /**
     * Null until setWebController is called, and again after destroyTabs; every method checks it.
     */
    private WebController webController;
    private HomePageHolder homePageHolder;

    public static BrowserController getInstance() {
        return instance;
    }

    /**
     * A recreated main screen brings a new controller; the tabs of the old one are destroyed.
     */
    public void setWebController(WebController webController) {
        // Setting the same controller again does nothing, rather than destroying the live tabs.
        if (this.webController != null && this.webController != webController) {
            this.webController.destroy();
        }
        this.webController = webController;
    }

    public void setHomePageHolder(HomePageHolder homePageHolder) {
        this.homePageHolder = homePageHolder;
    }

    /**
     * Reaches only a controller that is already set. Called earlier, the callback is dropped, so
     * setWebController must come first; setWebListener behaves the same way.
     */
    public void setBrowserListener(WebController.Callback callback) {
        if (webController != null) {
            webController.setCallback(callback);
        }
    }

    public void setWebListener(WebViewListener listener) {
        if (webController != null) {
            webController.setPageListener(listener);
        }
    }

    public void applySettings() {
        if (webController != null) {
            webController.applySettings();
        }
    }

    /**
     * Handled only by reapplying all settings to the controller.
     */
    public void onNightModeChanged() {
        applySettings();
    }

    /**
     * Opens a tab on the home page; a background tab leaves the current one showing.
     */
    public void addNewTab(boolean background) {
        if (webController != null) {
            // A null URL here is the home-page case.
            webController.addTab(null, background);
        }
    }

    /**
     * An address opens as it is; a bare host such as "example.com" becomes "http://example.com/";
     * anything else is searched with the chosen engine. Empty text does nothing.
     */
    public void openUrlOrQuery(String text, boolean newTab) {
        // The text is trimmed before toUrl, so " example.com " is treated as a bare host.
        if (text == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        openUrl(toUrl(text.trim()), newTab);
    }

    public void openUrl(String url, boolean newTab) {
        if (webController == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (newTab) {
            // A new tab opened from here always comes to the front; openInBackground is the path
            // for a tab behind the current one.
            webController.addTab(url, false);
        } else {
            webController.loadUrl(url);
        }
    }

    /**
     * Opens the URL in a new tab behind the current one.
     */
    public void openInBackground(String url) {
        if (webController != null && !TextUtils.isEmpty(url)) {
            webController.addTab(url, true);
        }
    }

    public void loadUrl(String url) {
        openUrl(url, false);
    }

    public void loadUrl(String url, boolean newTab) {
        openUrl(url, newTab);
    }

    public String toUrl(String text) {
        // Full URLs and data: URLs are returned unchanged.
        if (URLUtil.isValidUrl(text) || text.startsWith("data:")) {
            return text;
        }
        if (Patterns.WEB_URL.matcher(text).matches()) {
            return URLUtil.guessUrl(text);
        }
        // The stored index falls back to the settings default. The modulo maps a stored number
        // onto the list: 9 gives 9 % 8 = 1, the second address, and "red cats" fails the address
        // test above because of its space.
        int engine = PreferenceStore.getInstance().getInt("prisario_search_engine", BrowserSettings.getInstance().getDefaults().searchEngine);
        // composeSearchUrl encodes the query, e.g. "red cats" gives q=red+cats.
        return URLUtil.composeSearchUrl(text, SEARCH_URLS[Math.abs(engine) % SEARCH_URLS.length], "%s");
    }

    public CustomWebView getCurrentWebView() {
        return webController == null ? null : webController.getCurrentWebView();
    }

    public CustomWebView getWebView() {
        return getCurrentWebView();
    }

    /**
     * -1 means there is no controller, not an empty tab list.
     */
    public int getCurrentTabIndex() {
        return webController == null ? -1 : webController.getCurrentIndex();
    }

    public int getTabCount() {
        return webController == null ? 0 : webController.getTabCount();
    }

    public void selectTab(int index) {
        if (webController != null) {
            webController.selectTab(index);
        }
    }

    /**
     * 0 while the current page is at its top (or the home page shows), 1 while it can still scroll
     * up.
     */
    public int getScrollState() {
        CustomWebView webView = getCurrentWebView();
        // Both the home page and a missing view report 0, the same as a page at its top.
        return webView != null && !isHomePage() && webView.canScrollVertically(-1) ? 1 : 0;
    }

    public boolean isHomePage() {
        // With no controller this reports the home page, so getCurrentTitle and isLocalPage treat
        // that state as local without touching a view.
        return webController == null || webController.isHomeShown();
    }

    /**
     * The home page and pages from files or "about:" are local; they are not translated, saved or
     * sniffed.
     */
    public boolean isLocalPage() {
        String url = getCurrentUrl();
        // A null URL counts as local before the URLUtil checks see it.
        return isHomePage() || url == null || URLUtil.isFileUrl(url) || URLUtil.isAboutUrl(url);
    }

    /**
     * The current address; WebController.HOME_URL on the home page.
     */
    public String getCurrentUrl() {
        return webController == null ? null : webController.getCurrentUrl();
    }

    /**
     * The current page's title; null on the home page.
     */
    public String getCurrentTitle() {
        // isHomePage is true when there is no controller, so the controller is not dereferenced
        // here in that state.
        return isHomePage() ? null : getCurrentWebView().getTitle();
    }

    /**
     * The visible part of the current page as a bitmap, or null when nothing is laid out.
     */
    public Bitmap getScreenshot() {
        CustomWebView webView = getCurrentWebView();
        // A zero width or height occurs before layout, and Bitmap.createBitmap rejects zero sizes,
        // so this returns early.
        if (webView == null || webView.getWidth() == 0 || webView.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }

    public boolean canGoBack() {
        return webController != null && webController.canGoBack();
    }

    public boolean canGoForward() {
        return webController != null && webController.canGoForward();
    }

    public void goBack() {
        if (webController != null) {
            webController.goBack();
        }
    }

    public void goForward() {
        if (webController != null) {
            webController.goForward();
        }
    }

    /**
     * Scrolls the page up by one screen; false when it is already at the top or no page shows.
     */
    public boolean prevPage() {
        CustomWebView webView = getCurrentWebView();
        return webView != null && !isHomePage() && webView.pageUp(false);
    }

    /**
     * Scrolls the page down by one screen; false when it is already at the bottom or no page shows.
     */
    public boolean nextPage() {
        CustomWebView webView = getCurrentWebView();
        return webView != null && !isHomePage() && webView.pageDown(false);
    }

    public void scrollTo(int x, int y) {
        CustomWebView webView = getCurrentWebView();
        if (webView != null) {
            webView.scrollTo(x, y);
        }
    }

    /**
     * Moves to the next (forward) or previous match of the find-in-page search.
     */
    public void findNext(boolean forward) {
        CustomWebView webView = getCurrentWebView();
        if (webView != null) {
            webView.findNext(forward);
        }
    }

    /**
     * Gives every tab the background of the current theme.
     */
    public void refreshTabs() {
        if (webController != null) {
            webController.applyTheme();
        }
    }

    public void showHome() {
        if (webController != null) {
            webController.showHome();
        }
    }

    public void reload() {
        if (webController != null) {
            webController.reload();
        }
    }

    public void cancelLoad() {
        if (webController != null) {
            webController.stopLoading();
        }
    }

    public void closeTab() {
        if (webController != null) {
            webController.closeTab();
        }
    }

    public void closeTab(int index) {
        if (webController != null) {
            webController.closeTab(index);
        }
    }

    public WebController getWebController() {
        return webController;
    }

    public void closeAllTabs() {
        if (webController != null) {
            webController.closeAllTabs();
        }
    }

    public void stopAll() {
        if (webController != null) {
            webController.stopAll();
        }
    }

    /**
     * Ends the tabs and the home page for good, when the main screen finishes.
     */
    public void destroyTabs() {
        if (webController != null) {
            webController.destroy();
            // Nulled after destroy, so later calls fall through their null checks instead of
            // reaching destroyed tabs.
            webController = null;
        }
        if (homePageHolder != null) {
            homePageHolder.release();
            // Released and dropped the same way, so the next screen has to set a new holder.
            homePageHolder = null;
        }
    }

    /**
     * On low memory, drops the web views' in-memory cache.
     */
    public void trimMemory() {
        if (webController != null) {
            // The only difference from clearCache below is the false argument.
            webController.clearCache(false);
        }
    }

    public void pauseWebViews() {
        if (webController != null) {
            webController.onPause();
        }
    }

    public void resumeWebViews() {
        if (webController != null) {
            webController.onResume();
        }
    }

    public void saveState() {
        if (webController != null) {
            webController.saveState();
        }
    }

    public void clearCache() {
        if (webController != null) {
            webController.clearCache(true);
        }
    }
}
