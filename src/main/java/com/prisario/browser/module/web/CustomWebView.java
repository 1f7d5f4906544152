/*
 * Extends WebView with browser behaviour: it configures WebSettings, sends page loads through a
 * LoadInterceptor, keeps URL, title, progress, icon and page key in a PageInfo, and relays changes
 * to an externally set chrome listener and page listener. It implements both listener interfaces
 * itself and passes itself to the chrome, web and download clients it creates, so their callbacks
 * update pageInfo before anything is relayed. As a nested-scrolling child, it splits touch drags
 * and OverScroller flings between a nested parent and the page. It also posts show/hide events for
 * a back-to-top control on the default EventBus, draws a night overlay, and saves history and
 * thumbnails on background threads.
 */
package com.prisario.browser.module.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.OverScroller;

import com.explore.web.browser.R;
import com.prisario.browser.activity.ActivityMain;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.prisario.browser.data.DataManager;
import com.prisario.browser.event.BrowserEvent;
import theme.ThemeManager;
import app.ui.AppPreferences;
import com.prisario.browser.util.WebViewUtils;
import com.prisario.browser.util.SettingsState;
import util.AppContext;
import util.FileUtils;
import util.LogUtils;
import util.ViewUtils;

import data.HistoryManager;
import util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class CustomWebView extends WebView implements NestedScrollingChild2, WebChromeListener, WebPageListener {
	/**
	 * Created lazily by both startFlipHelper and stopFlipHelper, so stop may be called before
	 * start.
	 */
	private FlipHelper flipHelper;
	private WebPageListener pageListener;
	private WebChromeListener chromeListener;
	private BrowserChromeClient chromeClient;
	/**
	 * The night flag here is the only input onDraw uses to decide whether to paint the overlay.
	 */
	ThemeOverlay themeOverlay; // 主题包装类
	/**
	 * Last BrowserSettings passed to applySettings and the baseline the next call diffs against;
	 * it is null only until the constructor's first applySettings call.
	 */
	private BrowserSettings settings; // 全局设置

	/**
	 * Driven by flings started on ACTION_UP and polled in computeScroll.
	 */
	private OverScroller scroller;
	/**
	 * Holds the last mode started so finishActionMode can close it.
	 */
	private ActionMode actionMode;
	private NestedScrollingChildHelper nestedHelper;
	/* 双指缩放结束后注入的脚本 */
	private final String zoomTextScript = WebViewUtils.readRawText(AppContext.getInstance().getContext(),
			R.raw.android_get_web_zoom_text);
	/**
	 * Reused out-arrays for dispatchNestedPreScroll; index 1 receives the vertical pixels the
	 * parent consumed.
	 */
	private final int[] nestedConsumed = new int[2];
	private final int[] nestedOffset = new int[2];
	private VelocityTracker velocityTracker;
	/**
	 * lastTouchY is the raw screen Y of the previous touch event; lastScrollY is the last scroller
	 * position read in computeScroll and is reset to 0 when a fling ends.
	 */
	private int lastTouchY, minFlingVelocity, maxFlingVelocity, lastScrollY;
	/**
	 * Starts at -1, which matches neither GONE nor VISIBLE, so onTouchEvent posts no show/hide
	 * event until a state has been recorded.
	 */
	private int flipTopVisibility = -1;
	/**
	 * Distance between the two pointers, taken when the second finger goes down.
	 */
	private double pinchDistance; // 缩放手势距离
	/**
	 * Ensures the hide event is posted only on the first progress callback of a load; cleared at
	 * 100.
	 */
	private boolean loadingStarted = false; /* 是否已开始加载 */
	/**
	 * Each runnable is kept as a single instance so removeCallbacks can drop a pending copy before
	 * it is posted again.
	 */
	private Runnable redrawRunnable = new RedrawTask(this);
	private Runnable flipHideRunnable = new FlipHideTask(this);
	/**
	 * When true, the interceptor is disabled and canGoBack always reports true.
	 */
	private boolean imageBlocked = false;
	private LoadInterceptor loadHelper = new LoadInterceptor(); /*加载拦截器*/
	private PageInfo pageInfo = new PageInfo(); /*web页面信息类*/
	/**
	 * One-way flag; no shown code clears it.
	 */
	private boolean homeFlag;

	public CustomWebView(Context context) {
		this(context, null);
	}

	/**
	 * The context must be an Activity, because it is cast for the clients created below.
	 * onUrlUpdated further requires ActivityMain.
	 */
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusableInTouchMode(true);
		setFocusable(true);

		// Drawing cache stays on so getThumbnail can read the current frame with getDrawingCache.
		setAnimationCacheEnabled(false);
		setDrawingCacheEnabled(true);
		ViewUtils.setBackground(getRootView(), null);
		setWillNotCacheDrawing(false);
		setAlwaysDrawnWithCacheEnabled(true);

		setScrollbarFadingEnabled(true);
		setSaveEnabled(true);

		// Runs while settings is still null, so every option is written once. This call also sets
		// the settings field that later methods dereference.
		applySettings(BrowserSettings.current());

		WebSettings s = getSettings();
		int sdk = Build.VERSION.SDK_INT;
		String dir = WebViewUtils.getStorageDir(getContext());

		// Light touch only exists below Honeycomb, so it is set only there.
		if (sdk < Build.VERSION_CODES.HONEYCOMB) {
			s.setLightTouchEnabled(true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		s.setDefaultTextEncodingName("UTF-8");

		/*这里是dom缓存 和 DB缓存*/
		s.setDomStorageEnabled(true);
		s.setAllowFileAccess(true);
		s.setDatabaseEnabled(true);
		// Web databases are stored under the app's storage directory, the same base used below for
		// geolocation.
		s.setDatabasePath(dir + "/databases");
		s.setBuiltInZoomControls(true);

		if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
			s.setDisplayZoomControls(false); /*默认不显示下面的缩放操作菜单*/
			s.setAllowContentAccess(true);
		}

		/* 渲染优先级只设置一次 */
		if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR2 && !BrowserSettings.isRenderPriorityApplied()) {
			BrowserSettings.markRenderPriorityApplied();
			try {
				s.setRenderPriority(WebSettings.RenderPriority.HIGH);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Geolocation and its database path are turned on only when the location check passes;
		// otherwise geolocation is explicitly disabled.
		if (WebViewUtils.isLocationEnabled(getContext())) {
			s.setGeolocationEnabled(true); /*地理位置启动控制*/
			s.setGeolocationDatabasePath(dir);
		} else {
			s.setGeolocationEnabled(false);
		}

		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// 主题色
		Activity activity = (Activity) getContext();
		themeOverlay = new DefaultThemeOverlay();
		// The overlay's night state is seeded from ThemeManager, along with the page background
		// colour.
		themeOverlay.setNightMode(ThemeManager.getInstance().isNightMode());
		setBackgroundColor(ThemeManager.getInstance().getWebBackgroundColor());
		chromeClient = new BrowserChromeClient(activity, this);
		setWebChromeClient(chromeClient);

		BrowserWebViewClient mWebViewClient = new BrowserWebViewClient(
				(Activity) getContext(), this);
		setWebViewClient(mWebViewClient); // web 页面交互监听

		setDownloadListener(new BrowserDownloadListener(activity, this));
		// The helper must exist before setNestedScrollingEnabled, because that override delegates
		// to it.
		nestedHelper = new NestedScrollingChildHelper(this);
		setNestedScrollingEnabled(true);
		scroller = new OverScroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// These pixel-per-second limits bound the fling velocity in onTouchEvent.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/* 直接调用父类方法加载url */
	public final void loadUrlDirect(String url) {
		// Skips the interceptor, stopLoading and the pageInfo/listener updates that loadUrl
		// performs.
		super.loadUrl(url);
	}

	/*当有设置或者配置发生改变时要重新配置web属性*/
	@SuppressLint("AddJavascriptInterface")
	public final void applySettings(BrowserSettings s) {
		// Each option is written only when it differs from the previous settings, or on the first
		// call. If the same instance is passed again, every comparison sees equal values and those
		// options are skipped.
		int sdk = Build.VERSION.SDK_INT;
		boolean initial = settings == null;
		WebSettings ws = getSettings();

		if (initial || settings.isJavaScriptEnabled() != s.isJavaScriptEnabled()) {
			ws.setJavaScriptEnabled(s.isJavaScriptEnabled());
			ws.setJavaScriptCanOpenWindowsAutomatically(s.isJavaScriptEnabled());
		}

		// Page scripts reach JsWebViewInterface under the name JSWebViewInterface.
		addJavascriptInterface(new JsWebViewInterface(this), "JSWebViewInterface");

		/* 设置页面文字大小 */
		if (sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (initial || settings.getTextSizeLevel() != s.getTextSizeLevel()) {
				try {
					ws.setTextSize(s.getTextSize());
				} catch (Exception e) {
					e.printStackTrace();
					ws.setTextZoom(s.getTextZoom());
				}
			}
		} else if (initial || SettingsState.getInstance().isTextZoomChanged()) {
			SettingsState.getInstance().setTextZoomChanged(false);/*标记不需要重复设置*/
			/*文本缩放的比例*/
			ws.setTextZoom(s.getTextZoom());
		}

		if (initial || settings.isPluginEnabled() != s.isPluginEnabled()) {
			// Plugin state and saved passwords are applied only below JB-MR2.
			if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				ws.setPluginState(s.isPluginEnabled() ? WebSettings.PluginState.ON_DEMAND : WebSettings.PluginState.OFF);
			}
		}
		/*记住密码或者表单数据*/
		if (initial || settings.isSaveFormDataEnabled() != s.isSaveFormDataEnabled()) {
			if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				ws.setSavePassword(s.isSaveFormDataEnabled());
			}
			ws.setSaveFormData(s.isSaveFormDataEnabled());
		}
		/*多窗口支持*/
		if (initial || settings.isMultipleWindowsEnabled() != s.isMultipleWindowsEnabled()) {
			ws.setSupportMultipleWindows(s.isMultipleWindowsEnabled());
		}
		/*网络图片显示*/
		if (initial || settings.isImageBlockEnabled() != s.isImageBlockEnabled()) {
			ws.setBlockNetworkImage(s.isImageBlockEnabled());
		}
		/*自动加载图片*/
		if (initial || settings.isLoadImagesAutomatically() != s.isLoadImagesAutomatically()) {
			ws.setLoadsImagesAutomatically(s.isLoadImagesAutomatically());
		}
		/*User-Agent*/
		if (initial || settings.getUserAgent() == null || !settings.getUserAgent().equals(s.getUserAgent())) {
			if (s.getUserAgent() != null) {
				String ua = "";
				if (s.getUserAgent().equals("Windows")) {
					ua = "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
				}
				ws.setUserAgentString(ua);
			}
		}
		if (initial || settings.isZoomSupported() != s.isZoomSupported()) {
			ws.setSupportZoom(s.isZoomSupported());
		}

		// Stored by reference as the baseline for the next diff.
		settings = s;
	}

	public final void setThemeOverlay(boolean night) {
		// Removing the pending redraw first means repeated toggles in one loop cause a single
		// invalidate.
		themeOverlay.setNightMode(night);
		removeCallbacks(redrawRunnable);
		post(redrawRunnable);
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		// While the interceptor wants the load, it gets the call and pageInfo is left alone.
		// Otherwise data loads have no URL, so the stored URL is cleared and listeners are
		// refreshed.
		if (loadHelper.shouldIntercept()) {
			loadHelper.loadData(this, data, mimeType, encoding);
		} else {
			super.loadData(data, mimeType, encoding);
			pageInfo.setUrl(null);
			refreshNavigationState();
		}
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		if (loadHelper.shouldIntercept()) {
			loadHelper.loadDataWithBaseURL(this, baseUrl, data, mimeType, encoding, historyUrl);
		} else {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			// The history URL becomes the page URL reported to listeners.
			pageInfo.setUrl(historyUrl);
			refreshNavigationState();
		}
	}

	@Override
	public void loadUrl(String url) {
		if (loadHelper.shouldIntercept()) {
			loadHelper.loadUrl(this, url);
		} else {
			// Only this overload stops the current load first; the header variant does not.
			stopLoading();
			super.loadUrl(url);
			pageInfo.setUrl(url);
			refreshNavigationState();
		}
	}

	@Override
	public void loadUrl(String url, Map additionalHttpHeaders) {
		if (loadHelper.shouldIntercept()) {
			loadHelper.loadUrl(this, url, additionalHttpHeaders);
		} else {
			super.loadUrl(url, additionalHttpHeaders);
			pageInfo.setUrl(url);
			refreshNavigationState();
		}
	}

	/**发送界面变化消息*/
	private static void postUiEvent(int flipTopVisibility) {
		// Callers pass View.GONE or View.VISIBLE, sent as event data with code 102.
		BrowserEvent event = new BrowserEvent();
		event.setData(Integer.valueOf(flipTopVisibility), 102);
		org.greenrobot.eventbus.EventBus.getDefault().post(event);
	}

	/*获取缩略图 如果磁盘缓存有则从磁盘读否则重新生成*/
	public final Bitmap getThumbnail(Object object) {
		// The cache file is keyed by the argument's hashCode. On a hit the file is decoded. On a
		// miss the drawing cache is captured synchronously, returned immediately, and written to
		// disk by ThumbnailSaveTask on a worker thread; that task names the file from this view's
		// hashCode.
		File file = new File(WebViewUtils.rootPath + getContext().getPackageName() + "/web" + object.hashCode());
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} else {
			buildDrawingCache();
			Bitmap bitmap = getDrawingCache(); /*从drawing缓存获取view缩略图*/
			ThreadUtils.execute(new ThumbnailSaveTask(this, bitmap));
			return bitmap;
		}
	}

	/*标题通知*/
	private void notifyTitleChanged() {
		// Both notify helpers do nothing when no chrome listener is set and always send the stored
		// value.
		if (this.chromeListener != null) {
			this.chromeListener.onTitleReceived(this.pageInfo.getTitle());
		}

	}

	/*进度通知*/
	private void notifyProgressChanged() {
		if (this.chromeListener != null) {
			this.chromeListener.onProgressChanged(this.pageInfo.getProgress());
		}

	}

	/*释放web资源对象*/
	public final void destroyView() {
		// Detaches from the parent before destroy; after this the instance must not be loaded or
		// shown again.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		this.removeAllViews();
		this.destroy();
	}

	public final void startFlipHelper() {
		if (this.flipHelper == null) {
			this.flipHelper = new FlipHelper(this);
		}

		this.flipHelper.start();
	}

	public final void stopFlipHelper() {
		if (this.flipHelper == null) {
			this.flipHelper = new FlipHelper(this);
		}

		this.flipHelper.stop();
	}

	/*获取最新进度*/
	@Override
	public int getProgress() {
		// Progress, title and URL come from pageInfo, so they reflect what this class recorded
		// rather than only WebView's own state.
		return this.pageInfo.getProgress();
	}

	/*获取最新标题*/
	@Override
	public String getTitle() {
		return this.pageInfo.getTitle();
	}

	/*获取URL*/
	@Override
	public String getUrl() {
		// Prefers WebView's URL when it is non-empty and differs from the stored one, and falls
		// back to pageInfo otherwise. For example, with "a" stored: if WebView reports "b", the
		// result is "b"; if WebView reports empty, the result is "a".
		return !TextUtils.isEmpty(super.getUrl()) && !super.getUrl().equals(this.pageInfo.getUrl()) ? super.getUrl() : this.pageInfo.getUrl();
	}

	/*获取本地pageKey*/
	public final String getPageKey() {
		return this.pageInfo.getPageKey();
	}

	public final void setChromeListener(WebChromeListener listener) {
		this.chromeListener = listener;
	}

	public final void setPageListener(WebPageListener listener) {
		this.pageListener = listener;
	}

	/*新页面产生时调用*/
	@Override
	public final void onPageStarted(String url) {
		// Records the URL, hides the back-to-top control and notifies listeners first. Icon and
		// page key are cleared only after listeners have been notified.
		this.pageInfo.setUrl(url);
		postUiEvent(View.GONE);
		this.refreshNavigationState();
		if (LogUtils.debug) {
			Log.e("CustomWebView", "onPageStarted->" + url);
		}
		this.pageInfo.setIcon(null);
		this.pageInfo.setPageKey(null);
	}

	/**
	 * Treats an error as a finished load: progress goes to 100 and the interceptor is reset before
	 * the page listener hears of it.
	 */
	@Override
	public final void onReceivedError(WebView webView, int errcode, String desc, String url) {
		this.pageInfo.setIcon(null);
		this.pageInfo.setFinishedUrl(url);
		this.pageInfo.setProgress(100);
		this.notifyProgressChanged();
		this.loadHelper.reset();
		if (this.pageListener != null) {
			this.pageListener.onReceivedError(webView, errcode, desc, url);
		}

	}

	/*页面加载结束时调用*/
	@Override
	public final void onPageFinished(WebView webView, String url) {
		// Re-reads night mode from ThemeManager on every finished page, so a theme change made
		// during loading is picked up.
		this.pageInfo.setFinishedUrl(url);
		this.pageInfo.setProgress(100);
		this.notifyProgressChanged();
		this.loadHelper.reset();
		if (this.pageListener != null) {
			this.pageListener.onPageFinished(webView, url);
		}

		this.themeOverlay.setNightMode(ThemeManager.getInstance().isNightMode());
		if (LogUtils.debug) {
			Log.e("CustomWebView", "onPageFinished->" + url);
		}
	}

	/* 按类型停止嵌套滚动 */
	@Override
	public final void stopNestedScroll(int type) {
		this.nestedHelper.stopNestedScroll(type);
	}

	public final void setFlipTopVisibility(int visibility) {
		// Records the control's real visibility so onTouchEvent posts show/hide only on a state
		// change.
		this.flipTopVisibility = visibility;
	}

	public final void resetFlipState() {
		// Posts FlipHideTask, which marks the control GONE and sends the hide event on the UI
		// thread.
		this.removeCallbacks(this.flipHideRunnable);
		this.post(this.flipHideRunnable);
	}

	/*标题变化通知*/
	@Override
	public final void onTitleReceived(String title) {
		// The title is stored before notifying; the stored value is then read back for history.
		// History is written only for a non-empty title outside incognito. The thumbnail file
		// keyed by this view's hashCode is deleted so the next getThumbnail call rebuilds it.
		if (LogUtils.debug) {
			Log.e("CustomWebView", "onTitleLoaded->" + title + " url->" + this.getUrl());
		}
		this.pageInfo.setTitle(title);
		this.notifyTitleChanged();

		String pageTitle = this.pageInfo.getTitle();/*获取保存后的title*/
		if(!TextUtils.isEmpty(pageTitle) && /*页面标题*/
				!this.settings.isIncognito()) { /*非隐身模式*/
			String url = this.getUrl();
			ThreadUtils.execute(new HistorySaveTask(this, pageTitle, url));
			/*删除旧的缩略图缓存文件*/
			File f = new File(WebViewUtils.rootPath + this.getContext().getPackageName() + "/web"
					+ this.hashCode());
			FileUtils.deleteFile(f);

		}

	}

	/**
	 * The new URL becomes the page key, and the record stored under the current URL is updated. A
	 * positive row count refreshes ActivityMain, so the context must be that activity.
	 */
	@Override
	public final void onUrlUpdated(String url) {
		this.pageInfo.setPageKey(url);
		int result = DataManager.getInstance().updateRecord(this.getUrl(), url);
		if (result > 0) {
			((ActivityMain) this.getContext()).onDataChanged();
		}
	}

	/**
	 * 加载进度条变化/通知全局ui
	 */
	@Override
	public final void onProgressChanged(int newProgress) {
		// Hides the control once per load. For example, progress 10, 50, 100 posts one event at
		// 10; the next load's first callback posts again because 100 reset the flag.
		if (LogUtils.debug) {
			Log.e("CustomWebView", "onProgressChanged->" + newProgress + " url->" + this.getUrl());
		}
		this.pageInfo.setProgress(newProgress);
		if (!this.loadingStarted) {
			postUiEvent(View.GONE);
			this.loadingStarted = true;
		}

		this.notifyProgressChanged();
		if (newProgress == 100) {
			this.loadingStarted = false;
		}

		if (newProgress >= 90) {
			if (this.themeOverlay.isNightMode()) {
				this.getUrl();
				return;
			}
			this.getUrl();
		}

	}

	/**
	 * Stores the favicon, then forwards it to the chrome listener if one is set.
	 */
	@Override
	public final void onIconReceived(Bitmap favicon) {
		if (LogUtils.debug) {
			Log.e("CustomWebView", "onIconLoaded");
		}

		this.pageInfo.setIcon(favicon);
		if (this.chromeListener != null) {
			this.chromeListener.onIconReceived(favicon);
		}

	}

	public final void refreshNavigationState() {
		// Reports the stored URL to the page listener as a page start and re-sends title and
		// progress. It runs after every load call and history move.
		if (this.pageListener != null) {
			this.pageListener.onPageStarted(this.pageInfo.getUrl());
		}

		this.notifyTitleChanged();
		this.notifyProgressChanged();
	}

	public final void setHomeFlag() {
		this.homeFlag = true;
	}

	public final boolean getHomeFlag() {
		return this.homeFlag;
	}

	public final void setImageBlocked(boolean blocked) {
		// The interceptor is enabled only while images are not blocked.
		this.imageBlocked = blocked;
		this.loadHelper.setEnabled(!this.imageBlocked);
	}

	public final boolean isImageBlocked() {
		return this.imageBlocked;
	}

	/**
	 * Uses super.loadUrl, so the interceptor and pageInfo are bypassed. isHomePage later compares
	 * against this same asset URL through getUrl.
	 */
	public final void loadHomePage() {
		super.loadUrl("file:///android_asset/home/home_page.html");
	}

	public final boolean isHomePage() {
		return "file:///android_asset/home/home_page.html".equals(this.getUrl());
	}

	/**
	 * Both read and mutate the BrowserSettings last passed to applySettings; toggling does not
	 * reapply any WebSettings.
	 */
	public final boolean isIncognito() {
		return this.settings.isIncognito();
	}

	public final void toggleIncognito() {
		this.settings.toggleIncognito();
	}

	/**
	 * The nested-scrolling methods below only delegate to nestedHelper, which keeps the parent
	 * link and the touch or non-touch type.
	 */
	@Override
	public boolean startNestedScroll(int axes) {
		return this.nestedHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		this.nestedHelper.stopNestedScroll();
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return this.nestedHelper.hasNestedScrollingParent();
	}

	public BrowserChromeClient getChromeClient() {
		return this.chromeClient;
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return this.nestedHelper.isNestedScrollingEnabled();
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return this.nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return this.nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return this.nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return this.nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	/**
	 * Handles pinch detection first, then splits vertical drags between the nested parent and the
	 * page. It works on a copy of the event so the caller's event is never offset. For example,
	 * pointers at (0,0) and (30,40) give 50; lifting at (0,0) and (60,80) gives 100, a change of
	 * 50, which is at least 36, so zoomTextScript runs.
	 */
	@Override
	@SuppressLint({ "ClickableViewAccessibility" })
	public boolean onTouchEvent(MotionEvent event) {

		int pointerCount = event.getPointerCount(); /*手指按下数量*/
		int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
		double startDistance; /*双指按下时的距离*/
		double distance; /*双指抬起时的距离*/
		int top;
		int flingYVelocity;
		int currentY;
		VelocityTracker tracker;
		if (actionMasked == MotionEvent.ACTION_POINTER_DOWN && pointerCount == 2) {
			this.pinchDistance = Math.sqrt(Math.pow((double) Math.abs((int) event.getX(0) - (int) event.getX(1)), 2.0D) + Math.pow((double) Math.abs((int) event.getY(0) - (int) event.getY(1)), 2.0D));
		} else if (actionMasked == MotionEvent.ACTION_POINTER_UP && pointerCount == 2) {
			startDistance = this.pinchDistance;
			distance = Math.sqrt(Math.pow((double) Math.abs((int) event.getX(0) - (int) event.getX(1)), 2.0D) + Math.pow((double) Math.abs((int) event.getY(0) - (int) event.getY(1)), 2.0D));
			if (Math.abs(distance - startDistance) >= 36.0D) {
				// Uses super.loadUrl so the script bypasses the interceptor and pageInfo.
				super.loadUrl(this.zoomTextScript);
			}
		}

		// Created lazily and recycled on up or cancel, so each gesture gets a fresh tracker.
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}

		tracker = this.velocityTracker;
		MotionEvent motionEvent = MotionEvent.obtain(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen Y is used so parent movement during nested scrolling does not skew
				// dy. Any running fling is aborted on a new touch.
				this.lastTouchY = (int) event.getRawY();
				this.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
				tracker.addMovement(motionEvent);
				this.scroller.computeScrollOffset();
				if (!this.scroller.isFinished()) {
					this.scroller.abortAnimation();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Velocity is in pixels per second, capped at the maximum fling velocity; only
				// speeds above the minimum start a fling.
				tracker.computeCurrentVelocity(1000, this.maxFlingVelocity); /*初始滑速*/
				flingYVelocity = (int) tracker.getYVelocity();
				if (Math.abs(flingYVelocity) > this.minFlingVelocity) {
					/*惯性滑动*/
					this.nestedHelper.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH);
					// Velocity is negated because a downward finger fling scrolls content up. The
					// range is unbounded because computeScroll uses only position deltas.
					this.scroller.fling(this.getScrollX(), this.getScrollY(), 0, -flingYVelocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
					this.lastScrollY = this.getScrollY();
					ViewCompat.postInvalidateOnAnimation(this);
				}
			// ACTION_UP has no break and falls through here, so the touch nested scroll stops and
			// the tracker is recycled for both up and cancel.
			case MotionEvent.ACTION_CANCEL:
				this.stopNestedScroll();
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				currentY = (int) event.getRawY(); /*当前触点Y坐标*/
				// dy is positive when the finger moves up. The parent gets first claim, and
				// whatever it consumed shifts the copied event.
				int dy = this.lastTouchY - currentY;
				if (this.dispatchNestedPreScroll(0, dy, this.nestedConsumed, this.nestedOffset)) {
					motionEvent.offsetLocation(0.0F, this.nestedConsumed[1]);
				}
				this.lastTouchY = currentY;
				// d is the part passed on as unconsumed. At the top, all of dy goes on. Otherwise,
				// if scrolling would pass the top, the overshoot goes on and the event is offset.
				// For example, scrollY 30 and dy -50 give d -20, so -30 is consumed and -20 is
				// unconsumed.
				top = this.getScrollY();
				int d;
				if (top == 0) {
					d = dy;
				} else {
					d = top + dy;
					if (d < 0) {
						motionEvent.offsetLocation(0.0F, -d);
					} else {
						d = 0;
					}
				}
				tracker.addMovement(motionEvent);
				boolean superEventResult = super.onTouchEvent(motionEvent);
				this.dispatchNestedScroll(0, dy - d, 0, d, this.nestedOffset);
				// Move events return here, skipping the back-to-top check and the final super
				// call.
				return superEventResult;
		}


		// After non-move events, the control is shown when the preference is on, the page is
		// scrolled at least one view height and the recorded state is GONE. It is hidden at scroll
		// 0 when the recorded state is VISIBLE. For example, with height 800, scrollY 1200 shows
		// it.
		if (AppPreferences.getInstance().getBoolean("prisario_flip_top_on_off", true)
				&& this.getScrollY() >= this.getHeight() && this.flipTopVisibility == View.GONE) {
			postUiEvent(View.VISIBLE);
		} else if (this.getScrollY() == 0 && this.flipTopVisibility == View.VISIBLE) {
			postUiEvent(View.GONE);
		}

		return super.onTouchEvent(motionEvent);
	}

	/**
	 * When WebView reports no back entry, back is still allowed if the current URL differs from
	 * the first history item. Blocked images always allow back.
	 */
	@Override
	public boolean canGoBack() {
		boolean hasBackStack = super.canGoBack();
		if (LogUtils.debug) {
			Log.e("CustomWebView", "canGoBack()->" + hasBackStack);
		}

		if (!hasBackStack) {
			WebBackForwardList webBackForwardList = this.copyBackForwardList();
			if (webBackForwardList != null && webBackForwardList.getSize() > 0) {
				WebHistoryItem currentItem = webBackForwardList.getItemAtIndex(0);
				if (currentItem != null) {
					hasBackStack = !this.getUrl().equals(currentItem.getUrl());
				}

				if (LogUtils.debug) {
					Log.e("CustomWebView", "canGoBack--getCurrentIndex->" + webBackForwardList.getCurrentIndex());
				}
			}
		}

		if (!hasBackStack && this.imageBlocked) {
			hasBackStack = true;
		}

		return hasBackStack;
	}

	/**
	 * Loading is stopped before moving; pageInfo is then synced from a fresh history copy and
	 * listeners are refreshed.
	 */
	@Override
	public void goBack() {
		if (LogUtils.debug) {
			Log.e("CustomWebView", "goBack()");
		}

		this.stopLoading();
		super.goBack();
		this.pageInfo.updateHistory(this.copyBackForwardList());
		this.refreshNavigationState();
	}

	@Override
	public void goForward() {
		this.stopLoading();
		super.goForward();
		this.pageInfo.updateHistory(this.copyBackForwardList());
		this.refreshNavigationState();
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		this.nestedHelper.setNestedScrollingEnabled(enabled);
	}

	/**
	 * The overlay colour is painted after the page content, so it covers the page only in night
	 * mode.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.themeOverlay.isNightMode()) {
			canvas.drawColor(-1728053248);
		}

	}

	/**
	 * Each frame's fling delta since lastScrollY is split like a touch move and sent only to the
	 * nested parent as non-touch scroll. For example, scrollY 10 and delta -25 give -10 consumed
	 * and -15 unconsumed.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (this.scroller.computeScrollOffset()) {
			int y = this.scroller.getCurrY();
			int dy = y - this.lastScrollY;
			if (dy != 0) {
				int range = this.getScrollY();
				int consumed;
				int unconsumed;
				if (range == 0) {
					consumed = 0;
					unconsumed = dy;
				} else if (range + dy < 0) {
					consumed = -range;
					unconsumed = range + dy;
				} else {
					consumed = dy;
					unconsumed = 0;
				}

				this.nestedHelper.dispatchNestedScroll(0, consumed, 0, unconsumed, null, ViewCompat.TYPE_NON_TOUCH);
			}

			this.lastScrollY = y;
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			// Once the scroller finishes, any non-touch nested scroll is ended and lastScrollY
			// returns to 0 for the next fling.
			if (this.nestedHelper.hasNestedScrollingParent(ViewCompat.TYPE_NON_TOUCH)) {
				this.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
			}

			this.lastScrollY = 0;
		}

	}

	/**
	 * The view is disabled and deactivated whenever its window is not visible.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		this.setActivated(visibility == View.VISIBLE);
		this.setEnabled(visibility == View.VISIBLE);
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Both overloads keep the returned mode for finishActionMode.
	 */
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		this.actionMode = super.startActionMode(callback);
		return this.actionMode;
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		this.actionMode = super.startActionMode(callback, type);
		return this.actionMode;
	}

	public final void finishActionMode() {
		if (this.actionMode != null) {
			this.actionMode.finish();
		}

	}

	/**
	 * A new window is requested only when a chrome listener exists and multiple windows are
	 * enabled. On failure, multi-window support is switched off on this view's WebSettings only.
	 * settings still holds the old value, so applySettings restores it only when that value
	 * changes.
	 */
	@Override
	public final WebView createNewWindow(Activity parent) {
		WebView newWindow = null;
		if (this.chromeListener != null && this.settings.isMultipleWindowsEnabled()) {
			newWindow = this.chromeListener.createNewWindow(parent);
		}

		if (LogUtils.debug) {
			Log.e("CustomWebView", "createNewWindow->" + (newWindow == null ? "Failed" : "Succeed"));
		}

		if (newWindow == null) {
			this.getSettings().setSupportMultipleWindows(false);
		}

		return newWindow;
	}

	@Override
	public WebBackForwardList saveState(Bundle outState) {
		return super.saveState(outState);
	}

	/**
	 * The interceptor is reset before restoring, and pageInfo is then rebuilt from the restored
	 * history.
	 */
	@Override
	public WebBackForwardList restoreState(Bundle inState) {
		this.loadHelper.reset();
		WebBackForwardList webBackForwardList = super.restoreState(inState);
		this.pageInfo.updateHistory(webBackForwardList);
		return webBackForwardList;
	}
	@Override
	public boolean startNestedScroll(int axes, int type) {
		return this.nestedHelper.startNestedScroll(axes, type);
	}

	@Override
	public boolean hasNestedScrollingParent(int type) {
		return this.nestedHelper.hasNestedScrollingParent(type);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
		return this.nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
		return this.nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
	}

	/* 主题变化后重绘夜间遮罩 */
	static final class RedrawTask implements Runnable {
		/**
		 * Holds the view so the posted redraw can invalidate it, which makes onDraw repaint the
		 * night overlay.
		 */
		private final CustomWebView webView;

		RedrawTask(CustomWebView webView) {
			this.webView = webView;
		}

		@Override
		public void run() {
			webView.invalidate();
		}
	}

	/* 隐藏回到顶部按钮 */
	static final class FlipHideTask implements Runnable {
		/**
		 * Runs on the UI thread through post, updating the recorded state before sending the hide
		 * event.
		 */
		private final CustomWebView webView;

		FlipHideTask(CustomWebView webView) {
			this.webView = webView;
		}

		@Override
		public void run() {
			webView.flipTopVisibility = View.GONE;
			postUiEvent(View.GONE);
		}
	}

	/* 缩略图写入磁盘缓存 */
	static final class ThumbnailSaveTask implements Runnable {
		/**
		 * Runs on a worker thread. A null bitmap is skipped, missing parent directories are
		 * created, and write errors are only printed.
		 */
		private final CustomWebView webView;
		private final Bitmap bitmap;

		ThumbnailSaveTask(CustomWebView webView, Bitmap bitmap) {
			this.webView = webView;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			if (bitmap == null) {
				return;
			}
			File file = new File(WebViewUtils.rootPath + webView.getContext().getPackageName() + "/web" + webView.hashCode());
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* 保存历史记录 */
	static final class HistorySaveTask implements Runnable {
		/**
		 * Only the title and URL are kept; the visit is recorded on the worker thread.
		 */
		private final String title;
		private final String url;

		HistorySaveTask(CustomWebView webView, String title, String url) {
			this.title = title;
			this.url = url;
		}

		@Override
		public void run() {
			HistoryManager.getInstance().recordVisit(url, title);
		}
	}
}
