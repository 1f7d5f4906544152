/*
 * One tab's web view. It fixes its WebSettings on creation, then rereads the user's preferences
 * through applySettings and applyTheme. Its CustomWebViewClient and ChromeClient turn engine
 * events into calls on this view, which forwards them to the PageCallback that WebController
 * installs; touch tracking lets scroll reports say whether a finger moved the page. Downloads go
 * to the download manager, file choosers and full-screen videos go to the activity's callbacks,
 * and scrolling past one screen height posts a flip-to-top event on the event bus. The callbacks
 * are package fields set right after construction, so every forward checks them for null.
 */
package com.android.webviewlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;

import s2.DownloadTaskManager;

import event.CommandEvent;
import o2.CookieUtil;
import settings.BrowserSettings;
import store.PreferenceStore;
import theme.ThemeManager;

/**
 * The web view of one tab. Its clients report page events to the owning WebController, scrolls to
 * the scroll listener, and file-chooser and full-screen video requests to the activity's
 * callbacks.
 */
public class CustomWebView extends WebView {
    /**
     * User agent sent only when the agent preference is 1. Any other value clears the override, so
     * the engine's own agent is used.
     */
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    public interface OnScrollChangedListener {
        /**
         * userScroll is true while a finger is on the page, false for scrolls made by code.
         */
        void onWebScrollChanged(WebView webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY, boolean userScroll);
    }

    public interface FileChooserCallback {
        /**
         * Returns true when a chooser was started; the callback must then get exactly one value.
         */
        boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params);
    }

    public interface VideoCallback {
        /**
         * The layout that shows a page's video in full screen, or null when there is none.
         */
        BridgeFullLayout getVideoLayout();
    }

    /**
     * Page events of one tab, for the WebController that owns it.
     */
    interface PageCallback {
        void onPageStarted(CustomWebView view, String url);

        void onPageFinished(CustomWebView view, String url);

        void onProgressChanged(CustomWebView view, int progress);

        void onHistoryChanged(CustomWebView view);

        // A page opens a new window (with the window setting on): the new tab's web view.
        CustomWebView onCreateWindow(CustomWebView view);
    }

    private final CustomWebViewClient webViewClient;
    private final ChromeClient chromeClient;
    /**
     * Set by WebController.createTab right after construction; while it is null, page events are
     * dropped.
     */
    PageCallback pageCallback;
    OnScrollChangedListener scrollListener;
    /**
     * Like scrollListener and videoCallback, this is copied in by WebController.createTab from the
     * activity's handlers, and each use checks it for null.
     */
    FileChooserCallback fileChooserCallback;
    VideoCallback videoCallback;
    /**
     * True while the tab shows the home page instead of this view. A new tab starts there.
     */
    boolean homeShown = true;
    /**
     * True from a touch down until the finger lifts or the gesture is cancelled; onScrollChanged
     * reads it to mark user scrolls.
     */
    private boolean touching;
    /**
     * Last visibility reported for the flip-to-top icon. It starts as GONE, so the first scroll
     * past one screen posts VISIBLE.
     */
    private int flipTopVisibility = View.GONE;

    public CustomWebView(Context context) {
        this(context, null);
    }

    /**
     * Sets the options that never change, attaches the two clients and the download listener, then
     * applies the user's settings. The zoom controls set here are overwritten by applySettings
     * from the zoom preference.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Compatibility mode lets a secure page load some insecure content instead of blocking all
        // of it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Both clients keep a reference to this view and call its package methods, which pass the
        // events on to pageCallback.
        webViewClient = new CustomWebViewClient(this);
        setWebViewClient(webViewClient);
        chromeClient = new ChromeClient(this);
        setWebChromeClient(chromeClient);
        // A file the page offers goes to the download engine under the name the server gives.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // URLUtil.guessFileName falls back on the URL and MIME type when
                // Content-Disposition gives no name. A non-Activity context passes null as the
                // activity.
                DownloadTaskManager.getInstance().startDownload(getContext() instanceof Activity ? (Activity) getContext() : null, url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType);
            }
        });
        // Called last so the user's preferences override the fixed values set above.
        applySettings();
    }

    public CustomWebViewClient getCustomWebViewClient() {
        return webViewClient;
    }

    public ChromeClient getCustomChromeClient() {
        return chromeClient;
    }

    /**
     * Reads the page settings again: JavaScript, text size, desktop or mobile site, new windows,
     * images, zoom, saved forms, cookies, and the background of the current day or night mode.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void applySettings() {
        WebSettings settings = getSettings();
        // JavaScript and text size fall back on getConfig(), and the other settings below fall
        // back on getDefaults(), whenever the user never set them.
        settings.setJavaScriptEnabled(PreferenceStore.getInstance().getBoolean("prisario_js_enable", BrowserSettings.getInstance().getConfig().jsEnabled));
        // setTextZoom takes a percentage, where 100 is normal size.
        settings.setTextZoom(PreferenceStore.getInstance().getInt("prisario_text_size_change", BrowserSettings.getInstance().getConfig().textSize));
        // 0 is the mobile site, 1 the desktop one; null restores the default agent.
        int agent = PreferenceStore.getInstance().getInt("prisario_web_view_agent", BrowserSettings.getInstance().getDefaults().webViewAgent);
        settings.setUserAgentString(agent == 1 ? DESKTOP_USER_AGENT : null);
        BrowserSettings.Config defaults = BrowserSettings.getInstance().getDefaults();
        settings.setSupportMultipleWindows(PreferenceStore.getInstance().getBoolean("prisario_window_enable", defaults.windowEnable));
        // Any image mode other than 0 stops images: mode 1, for example, gives
        // setLoadsImagesAutomatically(false) and setBlockNetworkImage(true).
        boolean noImage = PreferenceStore.getInstance().getInt("prisario_load_image_mode", defaults.loadImageMode) != 0;
        settings.setLoadsImagesAutomatically(!noImage);
        settings.setBlockNetworkImage(noImage);
        // One preference drives both pinch support and the built-in controls, while the on-screen
        // buttons stay hidden.
        boolean zoom = PreferenceStore.getInstance().getBoolean("prisario_web_support_zoom", defaults.webSupportZoom);
        settings.setSupportZoom(zoom);
        settings.setBuiltInZoomControls(zoom);
        settings.setDisplayZoomControls(false);
        settings.setSaveFormData(PreferenceStore.getInstance().getBoolean("prisario_save_password", defaults.savePassword));
        // The cookie switch goes through CookieUtil with this view's context.
        CookieUtil.setCookieEnabled(getContext(), PreferenceStore.getInstance().getBoolean("prisario_cookies_enable", defaults.cookiesEnabled));
        // The theme is applied last, so a settings change also refreshes the night background and
        // filter.
        applyTheme();
    }

    /**
     * Dark grey behind pages in night mode, white by day. In night mode with dark web pages on, a
     * black filter of the chosen strength (0-100, at most 60% opaque) lies over the page.
     */
    public void applyTheme() {
        setBackgroundColor(ThemeManager.getInstance().isNightMode() ? 0xFF1E1E1E : 0xFFFFFFFF);
        boolean filter = ThemeManager.getInstance().isNightMode() && PreferenceStore.getInstance().isWebDarkMode();
        // Alpha is the strength times 255 times 6 over 1000 in integer arithmetic: strength 100
        // gives 153 (60% of 255), 50 gives 76 and 10 gives 15. Multiplying before dividing keeps
        // small strengths from rounding to 0. A null foreground removes the filter.
        setForeground(filter ? new ColorDrawable(Color.argb(PreferenceStore.getInstance().getFilterAlpha() * 255 * 6 / 1000, 0, 0, 0)) : null);
    }

    /**
     * Records whether the flip-to-top icon shows for this page, so scrolling asks for a change only
     * when the state flips.
     */
    public void setFlipTopVisibility(int visibility) {
        // Only stores the value and posts no event. updateFlipTop compares against it, so setting
        // it to what the screen actually shows keeps the next scroll from repeating or missing an
        // event.
        this.flipTopVisibility = visibility;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // DOWN and MOVE set the flag, and UP and CANCEL clear it, so a fling that keeps scrolling
        // after the finger lifts is reported as not user-made.
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        // The event still goes to WebView for scrolling, links and zoom.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollListener != null) {
            // Every scroll reaches the listener, even one that does not change the flip-to-top
            // state.
            scrollListener.onWebScrollChanged(this, scrollX, scrollY, oldScrollX, oldScrollY, touching);
        }
        // Runs after the listener on each scroll.
        updateFlipTop(scrollY);
    }

    /**
     * With the flip-to-top setting on, the icon is asked for once the page is scrolled more than a
     * screen down, and hidden again near the top (event code 1202 with the visibility).
     */
    private void updateFlipTop(int scrollY) {
        // The setting is read on every scroll; when it is off, no event is posted and the
        // remembered state is left as it was.
        if (!PreferenceStore.getInstance().getBoolean("prisario_flip_top_on_off", BrowserSettings.getInstance().getDefaults().flipTopOnOff)) {
            return;
        }
        // With an 1800-pixel-high view, scrollY 2000 asks for VISIBLE, and 1800 or less asks for
        // GONE.
        int visibility = scrollY > getHeight() ? View.VISIBLE : View.GONE;
        // Posting only on a change means a long scroll sends one event, not one per frame.
        if (visibility != flipTopVisibility) {
            flipTopVisibility = visibility;
            CommandEvent event = new CommandEvent();
            // setData gets the visibility first and the event code second.
            event.setData(visibility, 1202);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * These four package methods are how the two clients reach pageCallback, and each drops the
     * event when no callback is set.
     */
    void onPageStarted(String url) {
        if (pageCallback != null) {
            pageCallback.onPageStarted(this, url);
        }
    }

    void onPageFinished(String url) {
        if (pageCallback != null) {
            pageCallback.onPageFinished(this, url);
        }
    }

    void onProgressChanged(int progress) {
        if (pageCallback != null) {
            pageCallback.onProgressChanged(this, progress);
        }
    }

    void onHistoryChanged() {
        if (pageCallback != null) {
            pageCallback.onHistoryChanged(this);
        }
    }

    /**
     * Reports progress, hands file choosers to the activity, opens new windows as tabs and shows a
     * page's video in full screen.
     */
    public static class ChromeClient extends WebChromeClient {
        /**
         * The tab this client reports for, which is also the WebView argument of each callback,
         * since the tab's constructor installs this client.
         */
        private final CustomWebView webView;
        /**
         * Replaced for every new full-screen request. An exited holder stays here, which is why
         * getFullscreenHolder can return one that is no longer showing.
         */
        private FullscreenHolder fullscreenHolder;

        ChromeClient(CustomWebView webView) {
            this.webView = webView;
        }

        /**
         * The holder of the video now in full screen, or of the last one; null before any.
         */
        public FullscreenHolder getFullscreenHolder() {
            return fullscreenHolder;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100 and is passed on for every tab; WebController keeps only
            // the current tab's.
            webView.onProgressChanged(newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning false means this client did not take the callback, so the page's file
            // input gets no chooser from here.
            if (webView.fileChooserCallback == null) {
                return false;
            }
            return webView.fileChooserCallback.onShowFileChooser(filePathCallback, fileChooserParams);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // WebController creates the new tab and makes it current before returning it.
            CustomWebView window = webView.pageCallback == null ? null : webView.pageCallback.onCreateWindow(webView);
            if (window == null) {
                // False tells the engine the window was not created.
                return false;
            }
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
            // The transport line above hands the new view to the engine; sending the message
            // completes the window, so the new page loads into that tab.
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            BridgeFullLayout layout = webView.videoCallback == null ? null : webView.videoCallback.getVideoLayout();
            // Without a place to show it, the page is told at once that full screen ended.
            if (layout == null) {
                callback.onCustomViewHidden();
                return;
            }
            // A video already in full screen is exited first. Its page is told, and the layout's
            // saved brightness is restored before the new video saves it again.
            if (fullscreenHolder != null) {
                fullscreenHolder.exit();
            }
            fullscreenHolder = new FullscreenHolder(layout, view, callback);
            // show adds the view to the layout and marks the holder as showing, so a later exit
            // does its work once.
            fullscreenHolder.show();
        }

        @Override
        public void onHideCustomView() {
            // Null before any video. exit on a holder that has already exited does nothing, so a
            // hide from the page after the user left full screen has no effect.
            if (fullscreenHolder != null) {
                fullscreenHolder.exit();
            }
        }
    }

    /**
     * One full-screen video: the view the page handed over, shown in the activity's video layout.
     */
    public static class FullscreenHolder {
        private final BridgeFullLayout layout;
        private final View view;
        private final WebChromeClient.CustomViewCallback callback;
        /**
         * Set by show and cleared by exit; it guards exit so the page's callback is called once
         * per show.
         */
        private boolean showing;

        FullscreenHolder(BridgeFullLayout layout, View view, WebChromeClient.CustomViewCallback callback) {
            this.layout = layout;
            this.view = view;
            this.callback = callback;
        }

        void show() {
            layout.showVideo(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showing = true;
        }

        public boolean isShowing() {
            return showing;
        }

        /**
         * Leaves full screen and tells the page; a second call does nothing.
         */
        public void exit() {
            if (!showing) {
                return;
            }
            // Cleared before calling out, so if the page's callback leads back into
            // onHideCustomView, the nested exit returns at once.
            showing = false;
            layout.hideVideo(view);
            callback.onCustomViewHidden();
        }
    }
}
