/*
 * The browser's main screen: it lays out the toolbar, drawer, popup menu and overlay fragments
 * around a WebController that owns the tabs and web views, and it listens to that controller for
 * page state, progress and URL changes. Intents, toolbar clicks, volume keys, activity results and
 * EventBus events are routed either into the controller or into fragment overlays. The toolbar's
 * colours, icons, scroll flags and status bar mode are recomputed from two inputs: whether the
 * home page is showing (isWebHidden) and the fullscreen flag. A main-thread handler delivers
 * delayed one-shot prompts and the notification refresh. A receiver for clock ticks keeps auto
 * night mode in step with the configured times.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.speech.RecognizerIntent;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GravityCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.android.ijoysoftlib.ad.AdManager;
import com.android.ijoysoftlib.notice.TopNotice;
import com.explore.web.browser.R;
import com.prisario.browser.activity.fragment.FragmentMenuDetail;
import com.prisario.browser.activity.fragment.FragmentMenuLeft;
import com.prisario.browser.activity.fragment.FragmentMenuPage;
import com.prisario.browser.activity.fragment.FragmentSearch;
import com.prisario.browser.activity.fragment.TabManagerFragment;
import com.prisario.browser.activity.helper.NavigationHelper;
import com.prisario.browser.activity.helper.StatusBarHelper;
import com.prisario.browser.activity.helper.WeatherHelper;
import com.prisario.browser.event.BrowserEvent;
import com.prisario.browser.menu.MenuHelper;
import com.prisario.browser.menu.PopupMenuHelper;
import theme.ThemeManager;
import com.prisario.browser.module.web.CustomViewHolder;
import com.prisario.browser.module.web.CustomWebView;
import com.prisario.browser.module.web.UrlSuggestionHelper;
import com.prisario.browser.module.web.WebChromeListener;
import com.prisario.browser.module.web.WebController;
import com.prisario.browser.module.web.WebEventListener;
import com.prisario.browser.module.web.WebFrameHelper;
import com.prisario.browser.module.web.TabStateListener;
import com.prisario.browser.util.BrowserGestureListener;
import com.prisario.privacy.PrivacyDialog;
import app.dialog.SearchMenu;
import model.WeatherInfo;
import search.NotificationController;
import com.lb.library.ActivityStack;
import com.lb.library.ToastUtil;

import app.dialog2.DialogHelper;
import app.ui.AppPreferences;
import app.ui.BrowserUtils;
import util.DensityUtils;
import util.KeyboardUtils;
import util.LogUtils;
import util.ScreenUtils;
import util.StatusBarUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for the drawer, for its own toolbar views and for the web controller's
 * chrome, tab and web events. As a result, one instance receives every UI and page callback of
 * this screen.
 */
public class ActivityMain extends ActivityBase implements DrawerLayout.DrawerListener, View.OnClickListener, WebChromeListener, TabStateListener, WebEventListener {
    public AppBarLayout appBarLayout;
    public ViewGroup titleLayout;
    public AppCompatImageView selectSearchButton;
    public AppCompatImageView micIcon;
    public AppCompatImageView searchIcon;
    public AppCompatImageView cancelIcon;
    public AppCompatImageView refreshIcon;
    public ProgressBar progressBar;
    /**
     * The toolbar height in pixels, taken from 56dp; at density 2.0 that is 112 px. It is used as
     * the navigation flipper's height whenever the hide-toolbar mode is not 1.
     */
    int toolbarHeight;
    /**
     * True between onResume and onPause. It starts true, so the applyTheme call made during
     * initViews can still queue the one-time night tip before the first onResume.
     */
    private boolean resumed = true;
    /**
     * Mirrors the window's fullscreen flag as last set by setFullscreen. updateToolbarLayout reads
     * it to hide the title bar, but only over web pages.
     */
    private boolean fullscreen = false;
    private DrawerLayout drawerLayout;

    private ViewGroup bannerAdLayout;

    private AutoCompleteTextView titleUrlInput;
    private AppCompatImageView flipTopIcon;
    public ViewFlipper navigationFlipper;
    public int homeWeatherLayoutHeight;

    /**
     * Stays null until initViews builds it, which is why isWebHidden and several lifecycle methods
     * check for null.
     */
    WebController webController;
    private GestureDetector gestureDetector;
    MenuHelper menuHelper;

    /**
     * Delivers message codes 0 to 3 to MainHandler, which runs them on the main looper.
     */
    private Handler handler = new MainHandler(this);

    /**
     * Closes the drawer, then resets the status bar mode to what the screen beneath needs. Light
     * mode applies only when the home page shows in a theme that is not dark, which undoes the
     * forced light mode that openDrawer set.
     */
    private void updateStatusBar() {
        drawerLayout.closeDrawer(GravityCompat.START);
        StatusBarUtils.setStatusBarLightMode(this, webController.isHomeShown() && !ThemeManager.getInstance().isDarkTheme());
    }

    /**
     * Removes at most one layer per call, in this priority: an open drawer (its edit mode is left
     * first), then the search overlay, then the tab overlay. For example, with both the search and
     * tab overlays present, only the search overlay goes away.
     */
    private void dismissOverlays() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            exitMenuEditing();
            updateStatusBar();
        } else {
            Fragment overlay = getSupportFragmentManager().findFragmentById(R.id.search_view);
            if (overlay != null) {
                getSupportFragmentManager().beginTransaction().remove(overlay).commit();
            } else {
                overlay = getSupportFragmentManager().findFragmentById(R.id.tab_view);
                if (overlay != null) {
                    getSupportFragmentManager().beginTransaction().remove(overlay).commit();
                }
            }
        }
    }

    /**
     * True only when the drawer is closed and neither the search container nor the tab container
     * holds a fragment. updateToolbarLayout checks it so it does not override a status bar mode
     * that an overlay chose.
     */
    private boolean isNoOverlayShown() {
        return !drawerLayout.isDrawerOpen(GravityCompat.START) && getSupportFragmentManager().findFragmentById(R.id.search_view) == null && getSupportFragmentManager().findFragmentById(R.id.tab_view) == null;
    }

    /**
     * Leaves the edit mode of the drawer's current menu page; the drawer itself stays. It returns
     * true only when the page was in edit mode and has now left it, so callers can treat that as
     * consuming the action.
     */
    private boolean exitMenuEditing() {
        // Found by the tag given in initViews. It can be null right after a first launch, because
        // that transaction is committed asynchronously.
        FragmentMenuLeft menuLeftFragment = (FragmentMenuLeft) getSupportFragmentManager().findFragmentByTag("FragmentMenuLeft");
        if (menuLeftFragment != null) {
            Fragment fragment = menuLeftFragment.getCurrentFragment();
            if (fragment instanceof FragmentMenuPage) {
                FragmentMenuPage menuFragment = (FragmentMenuPage) fragment;
                if (menuFragment.isEditing()) {
                    menuFragment.exitEditing();
                    return true;
                }
            } else if (fragment instanceof FragmentMenuDetail) {
                FragmentMenuDetail menuFragment = (FragmentMenuDetail) fragment;
                if (menuFragment.isEditing()) {
                    menuFragment.exitEditing();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every visibility here follows isWebHidden. On the home page, the weather view, mic icon,
     * search icon and banner show, while the refresh and cancel icons hide. On a web page those
     * four hide, and the title bar also hides if fullscreen is on. While a web page is shown, the
     * choice between refresh and cancel is left to onProgressChanged.
     */
    private void updateToolbarLayout() {
        appBarLayout.setBackgroundColor(ThemeManager.getInstance().getToolbarColor(isWebHidden()));
        setActionBarColor(ThemeManager.getInstance().getToolbarColor(isWebHidden()));
        weatherHelper.setVisibility(isWebHidden() ? View.VISIBLE : View.GONE);
        titleLayout.setVisibility(fullscreen && !isWebHidden() ? View.GONE : View.VISIBLE);
        micIcon.setVisibility(isWebHidden() ? View.VISIBLE : View.GONE);
        searchIcon.setVisibility(isWebHidden() ? View.VISIBLE : View.GONE);
        // The status bar is only touched when no drawer or overlay is up, since those set their
        // own mode.
        if (isNoOverlayShown()) {
            StatusBarUtils.setStatusBarLightMode(this, isWebHidden());
        }
        bannerAdLayout.setVisibility(isWebHidden() ? View.VISIBLE : View.GONE);
        if (isWebHidden()) {
            refreshIcon.setVisibility(View.GONE);
            cancelIcon.setVisibility(View.GONE);
            webFrameHelper.onHomeShown();
        } else {
            webFrameHelper.onWebShown();
        }
    }

    /**
     * Shown only in fullscreen. Tapping it is the way back out of fullscreen.
     */
    private AppCompatImageView recoverMenuIcon;

    /**
     * The navigation flipper hides in fullscreen even on the home page, but the title bar hides
     * only over web pages. The window flag and these views are updated together, so they never
     * disagree.
     */
    public final void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (this.fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        titleLayout.setVisibility(fullscreen && !isWebHidden() ? View.GONE : View.VISIBLE);
        navigationFlipper.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        recoverMenuIcon.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        adjustActionBarHeight();
    }

    @Override
    public final void onPageStateChanged(boolean canGoBack, boolean canGoForward) {
        statusBarHelper.update(canGoBack, canGoForward);
        updateToolbarLayout();
        updateToolbarScroll();
        setFlipTopVisibility(-1);
    }

    private boolean isMusicPlaying() {
        // A missing audio service counts as no music playing.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isMusicActive();
    }

    @Override
    public final void onUrlChanged(String url) {
        // In initViews the controller is created before the suggestion helper, so a URL reported
        // in between would find the helper still null.
        if (urlSuggestionHelper != null) {
            urlSuggestionHelper.setUrl(url);
        }
    }

    @Override
    public final void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);
        if (!isWebHidden()) {
            if (progress >= 90) {
                refreshIcon.setVisibility(View.VISIBLE);
                cancelIcon.setVisibility(View.GONE);
            } else {
                refreshIcon.setVisibility(View.GONE);
                cancelIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onReceivedIcon(Bitmap bm) {
    }

    @Override
    public final void onPageTitleChanged(String title) {
    }

    /**
     * Created in initViews. It shows and hides the home weather view and handles the weather
     * settings and permission results.
     */
    private WeatherHelper weatherHelper;
    /**
     * Shows or cancels the ongoing notification according to the notification preference.
     */
    private NotificationController notificationHelper;

    /**
     * Times are minutes since midnight, as minuteOfDay is. With the defaults
     * night starts at 1140 (19:00) and day at 420 (07:00). At 23:30 (1410) or 06:00 (360) night
     * mode turns on, and at 12:00 (720) it turns off. When the night time is before the day time
     * the window does not wrap midnight, so night runs from night start up to day start. Equal
     * times change nothing.
     */
    final void updateAutoNight() {
        if (autoNightEnabled) {
            Calendar calendar = Calendar.getInstance();
            long minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE);
            if (nightStartTime > dayStartTime) {
                if (minuteOfDay < dayStartTime || minuteOfDay >= nightStartTime) {
                    setNightMode(true);
                } else {
                    setNightMode(false);
                }
            } else if (nightStartTime < dayStartTime) {
                if (minuteOfDay >= nightStartTime && minuteOfDay < dayStartTime) {
                    setNightMode(true);
                } else {
                    setNightMode(false);
                }
            }
        }
    }

    /**
     * Returns without a toast when the theme is already in the requested mode. This matters
     * because updateAutoNight runs on every minute tick, and without the check the same toast
     * would repeat each minute.
     */
    private void setNightMode(boolean night) {
        int messageId;
        if (night) {
            if (ThemeManager.getInstance().isNightMode()) {
                return;
            }
            ThemeManager.getInstance().setNightMode(true);
            messageId = R.string.night_on;
        } else {
            if (!ThemeManager.getInstance().isNightMode()) {
                return;
            }
            ThemeManager.getInstance().setNightMode(false);
            messageId = R.string.night_off;
        }
        ToastUtil.show(this, messageId);
    }

    /**
     * The result returns with request code 206, and onActivityResult loads its first recognised
     * phrase. If no recognizer can be started, the exception path offers a download dialog
     * instead.
     */
    private void startVoiceSearch() {
        try {
            Intent intent = new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.starting_speech));
            startActivityForResult(intent, 206);
        } catch (Exception e) {
            e.printStackTrace();
            // A dialog already on screen is kept, so repeated taps do not stack dialogs.
            if (speechDialog != null && speechDialog.isShowing()) {
                return;
            }
            DialogHelper.DialogParams builder = BrowserUtils.createStyledDialog(this);
            builder.title = getString(R.string.tips);
            builder.message = getString(R.string.download_speech);
            builder.negativeText = getString(R.string.cancel);
            builder.positiveText = getString(R.string.download);
            builder.positiveListener = new DownloadSpeechListener(this);
            builder.negativeListener = new CancelSpeechListener(this);
            speechDialog = new DialogHelper(this, builder);
            speechDialog.show();
        }
    }

    /**
     * Intents are routed three ways. An intent with the platform's application id extra loads its
     * query or data. An intent with any other extras is handled only by its key_search_type, and
     * its data is never loaded. An intent with no extras loads its data string or, failing that,
     * its query. A null intent is ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.get(Browser.EXTRA_APPLICATION_ID) != null) {
                // The query extra takes precedence, and the intent's data is the fallback when the
                // query is empty. The new_search extra is passed to the controller as its second
                // loadUrl flag, which defaults to false.
                String url = extras.getString(SearchManager.QUERY);
                if (TextUtils.isEmpty(url)) {
                    url = intent.getDataString();
                }
                if (webController != null) {
                    webController.loadUrl(url, extras.getBoolean("new_search"));
                }
                return;
            }
            String searchType = extras.getString("key_search_type");
            if ("text_type".equals(searchType)) {
                // An open search overlay is reused and only refocused. Otherwise one other layer
                // is dismissed before a new overlay is added with the text_type argument.
                FragmentSearch searchFragment = (FragmentSearch) getSupportFragmentManager().findFragmentByTag("FragmentSearch");
                if (searchFragment != null) {
                    searchFragment.focusInput();
                } else {
                    dismissOverlays();
                    searchFragment = new FragmentSearch();
                    Bundle bundle = new Bundle();
                    bundle.putString("key_search_type", "text_type");
                    searchFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).replace(R.id.search_view,
                            searchFragment, "FragmentSearch").commit();
                }
            } else if ("voice_type".equals(searchType)) {
                dismissOverlays();
                startVoiceSearch();
            } else if ("weather_type".equals(searchType)) {
                if (weatherHelper != null) {
                    weatherHelper.showWeather();
                }
            } else if ("hotspot".equals(searchType)) {
                dismissOverlays();
                // Loading is skipped when the current tab already shows this exact URL, so a
                // repeat request does not reload it.
                String url = webController.getCustomWebView().getUrl();
                if ("https://news.google.com/".equals(url)) {
                    return;
                }
                loadUrl("https://news.google.com/");
            } else if ("setting".equals(searchType)) {
                // Unknown search types fall through here, and the method returns without loading
                // anything.
                startActivity(new Intent(this, NotificationActivity.class));
            }
            return;
        }
        // With no extras, a plain view intent supplies its URL through the data string. A search
        // intent without data falls back to SearchManager.QUERY.
        String url = intent.getDataString();
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra(SearchManager.QUERY);
        }
        LogUtils.debug("ActivityMain", "handleIntent:url->" + url);
        if (webController != null) {
            webController.loadUrl(url, false);
        }
    }

    /**
     * A value other than -1 is applied to both the icon and the current web view, which keeps the
     * two in step. A value of -1 means re-evaluate: on the home page the icon is hidden, unless it
     * is already gone; on a web page it is left as it is.
     */
    private void setFlipTopVisibility(int visibility) {
        if (flipTopIcon == null) {
            return;
        }
        if (visibility != -1) {
            flipTopIcon.setVisibility(visibility);
            if (webController != null && webController.getCustomWebView() != null) {
                webController.getCustomWebView().setFlipTopVisibility(visibility);
            }
            return;
        }
        if (isWebHidden() && flipTopIcon.getVisibility() == View.GONE) {
            return;
        }
        if (isWebHidden()) {
            flipTopIcon.setVisibility(View.GONE);
            if (webController.getCustomWebView() != null) {
                webController.getCustomWebView().setFlipTopVisibility(View.GONE);
            }
        }
    }

    /**
     * CookieSyncManager is created before the cookies are removed. Any exception is printed and
     * swallowed, so the caller never sees it.
     */
    static void clearCookies(ActivityMain main) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager.createInstance(main);
            cookieManager.removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called at setup and again after each configuration change, so the banner is requested again
     * for the new screen size.
     */
    private void loadBannerAd() {
        AdManager.showBanner((ViewGroup) findViewById(R.id.main_banner_ad));
    }

    /**
     * Hide-toolbar modes up to 1 let the bar scroll off with the page and return on any upward
     * scroll. Mode 2 and above leave the flags untouched, so the bar stays pinned. The flags
     * belong to the app bar's first child, which is the part that moves.
     */
    private void enableToolbarScroll() {
        if (AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0) <= 1) {
            View child = appBarLayout.getChildAt(0);
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) child.getLayoutParams();
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            child.setLayoutParams(layoutParams);
        }
    }

    /**
     * Zero scroll flags pin the bar in place whatever the page does.
     */
    public final void disableToolbarScroll() {
        View child = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) child.getLayoutParams();
        layoutParams.setScrollFlags(0);
        child.setLayoutParams(layoutParams);
    }

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // An intent with this exact data string, plus a non-empty extra keyed by the package name,
        // is handed to the theme manager. The activity then finishes without building its UI,
        // which is why onDestroy null-checks the helpers.
        if (intent != null && "http://www.vendor.example".equals(intent.getDataString())
                && !TextUtils.isEmpty(intent.getStringExtra(getPackageName()))) {
            ThemeManager.getInstance().handleThemeIntent(this);
            finish();
            return;
        }
        // The ads start only on a fresh launch. If the privacy notice is still due, they wait for
        // PrivacyCallback to run after it is agreed to.
        if (savedInstanceState == null) {
            if (PrivacyDialog.needShow(this)) {
                PrivacyDialog.show(this, new PrivacyCallback(this));
            } else {
                AdManager.init(this);
                AdManager.loadAds();
            }
        }
        homeWeatherLayoutHeight = getResources().getDimensionPixelSize(R.dimen.home_weather_layout_height);
        toolbarHeight = DensityUtils.dp2px(this, 56.0f);
        autoNightEnabled = AppPreferences.getInstance().getBoolean("prisario_auto_night_on_off", false);
        // These defaults, 1140 and 420 minutes, are the same ones event 103 uses when it reloads
        // the settings.
        nightStartTime = AppPreferences.getInstance().getLong("prisario_night_on_time", 1140L);
        dayStartTime = AppPreferences.getInstance().getLong("prisario_day_on_time", 420L);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        drawerLayout.addDrawerListener(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));
        titleLayout = (ViewGroup) findViewById(R.id.layout_main_title);
        titleUrlInput = (AutoCompleteTextView) findViewById(R.id.main_title_url);
        selectSearchButton = (AppCompatImageView) findViewById(R.id.select_search_btn);
        selectSearchButton.setOnClickListener(this);
        findViewById(R.id.main_icon_go).setOnClickListener(this);
        micIcon = (AppCompatImageView) findViewById(R.id.main_icon_mic);
        micIcon.setOnClickListener(this);
        searchIcon = (AppCompatImageView) findViewById(R.id.main_icon_search);
        searchIcon.setOnClickListener(this);
        cancelIcon = (AppCompatImageView) findViewById(R.id.main_icon_cancel);
        cancelIcon.setOnClickListener(this);
        refreshIcon = (AppCompatImageView) findViewById(R.id.main_icon_refresh);
        refreshIcon.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
        recoverMenuIcon = (AppCompatImageView) findViewById(R.id.recover_menu);
        recoverMenuIcon.setOnClickListener(this);
        bannerAdLayout = (ViewGroup) findViewById(R.id.main_banner_ad_layout);
        flipTopIcon = (AppCompatImageView) findViewById(R.id.flip_top);
        flipTopIcon.setOnClickListener(this);
        navigationFlipper = (ViewFlipper) findViewById(R.id.navigation_flipper);
        ViewGroup webParent = (ViewGroup) findViewById(R.id.main_web_parent);
        webController = new WebController(this, webParent, this, savedInstanceState);
        webController.setListener(this);
        webFrameHelper = new WebFrameHelper(webParent);
        webFrameHelper.setListener(this);
        urlSuggestionHelper = new UrlSuggestionHelper(this, titleUrlInput);
        navigationHelper = new NavigationHelper(this);
        statusBarHelper = new StatusBarHelper(this);
        gestureDetector = new GestureDetector(this, new BrowserGestureListener(this));
        popupMenuHelper = new PopupMenuHelper(this, (ViewGroup) findViewById(R.id.main_menu_parent),
                navigationFlipper);
        weatherHelper = new WeatherHelper(this);
        notificationHelper = new NotificationController(this);
        View menuContainer = findViewById(R.id.main_menu_container);
        ViewGroup.LayoutParams params = menuContainer.getLayoutParams();
        // The drawer takes 80% of the screen width, so a 1080 px wide screen gives 864 px.
        // onConfigurationChanged recomputes it.
        params.width = ScreenUtils.getScreenWidthByRatio(this, 0.8f);
        menuContainer.setLayoutParams(params);
        // On a fresh launch, the launching intent is routed and the drawer menu fragment is added.
        // After recreation the fragment manager restores that fragment. The drawer is reopened
        // with a post, which runs after layout, if it was open when the state was saved.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
            getSupportFragmentManager().beginTransaction().replace(R.id.main_menu_container, new FragmentMenuLeft(), "FragmentMenuLeft").commitAllowingStateLoss();
        } else if (savedInstanceState.getBoolean("IS_DRAWER_OPEN")) {
            drawerLayout.post(new OpenDrawerRunnable(this));
        }
        SearchMenu.refreshIcon(selectSearchButton);
        navigationHelper.init();
        webController.init();
        statusBarHelper.refresh();
        // The first toolbar sync goes through the same path that later page changes use.
        onPageStateChanged(webController.canGoBack(), webController.canGoForward());
        weatherHelper.init();
        weatherHelper.update();
        // The bar starts pinned; later page changes re-enable scrolling through
        // updateToolbarScroll.
        disableToolbarScroll();
        setFlipTopVisibility(View.GONE);
        updateAutoNight();
        adjustActionBarHeight();
        applyTheme();
        loadBannerAd();
        // The rate prompt takes priority over the share prompt, and only one of them is queued per
        // start. Each one clears its own flag in MainHandler, so it runs once. The notification
        // refresh is always queued, three seconds after setup.
        if (AppPreferences.getInstance().getBoolean("prisario_show_rate", false)) {
            handler.sendEmptyMessageDelayed(1, 1000L);
        } else if (AppPreferences.getInstance().getBoolean("prisario_show_share", false)) {
            handler.sendEmptyMessageDelayed(2, 1000L);
        }
        handler.sendEmptyMessageDelayed(3, 3000L);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the gesture detector before normal dispatch. Its result is ignored,
        // so views still receive all events.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void applyTheme() {
        super.applyTheme();
        if (resumed && ThemeManager.getInstance().isNightMode() && !AppPreferences.getInstance().getBoolean("prisario_night_tip_shown", false)) {
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }
        // A lighting filter with add value 1 multiplies each channel by the icon colour, so the
        // icon takes on the theme's icon colour.
        recoverMenuIcon.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getIconColor(), 1));
        recoverMenuIcon.setAlpha(0.72f);
        GradientDrawable bgDrawable = new GradientDrawable();
        // The rounded background of the URL field uses 8dp corners. It switches between a resource
        // colour in night mode and white otherwise.
        bgDrawable.setColor(ThemeManager.getInstance().isNightMode() ? getResources().getColor(R.color.search_color) : Color.WHITE);
        bgDrawable.setCornerRadius(DensityUtils.dp2px(this, 8.0f));
        ViewUtils.setBackground(findViewById(R.id.main_title_url_parent), bgDrawable);
        titleUrlInput.setHintTextColor(0xFFB3B3B3);
        titleUrlInput.setTextColor(ThemeManager.getInstance().isNightMode() ? Color.GRAY : Color.BLACK);
        webController.setNightMode(ThemeManager.getInstance().isNightMode());
        statusBarHelper.applyTheme();
        appBarLayout.setBackgroundColor(ThemeManager.getInstance().getToolbarColor(isWebHidden()));
        setActionBarColor(ThemeManager.getInstance().getToolbarColor(isWebHidden()));
        StatusBarUtils.setStatusBarLightMode(this, isWebHidden());
        navigationHelper.applyTheme();
        weatherHelper.applyTheme();
        // The single empty state set matches every view state, so one tint colour applies at all
        // times.
        ImageViewCompat.setImageTintList(flipTopIcon, new ColorStateList(new int[][]{new int[0]},
                new int[]{ThemeManager.getInstance().isNightMode() ? 0xFF4C525C : 0xFF666666}));
        flipTopIcon.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.flip_top_bg_night : R.drawable.flip_top_bg_day);
    }

    public final void refreshPage() {
        // Selects the current tab again with the controller's true flag, then refreshes the status
        // helper.
        int webIndex = webController.getCurrentIndex();
        webController.selectTab(webIndex, true);
        statusBarHelper.refresh();
    }

    public final void clearWebTabs() {
        webController.getTabManager().clearTabs();
    }

    public final void openDrawer() {
        // The status bar is forced to light mode while the drawer is shown; updateStatusBar
        // restores the page's mode when the drawer closes.
        drawerLayout.openDrawer(GravityCompat.START);
        StatusBarUtils.setStatusBarLightMode(this, true);
    }

    @Override
    public final WebView getCurrentWebView(Activity activity) {
        // The activity argument is ignored; it always returns the controller's current web view.
        return webController.getWebView();
    }

    public final WebController getWebController() {
        return webController;
    }

    public final void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        // Kept until the picker result with request code 202 arrives. It is then answered and
        // cleared in onActivityResult.
        this.filePathCallback = filePathCallback;
    }

    public final void loadUrl(String url) {
        webController.loadUrl(url, false);
    }

    @Override
    public final void updateStatus() {
        statusBarHelper.refresh();
    }

    public final void updateToolbarScroll() {
        // The bar is pinned on the home page and while the navigation overlay shows. Otherwise
        // enableToolbarScroll applies, and it still respects hide mode 2.
        if (isWebHidden() || navigationHelper.isShowing()) {
            disableToolbarScroll();
        } else {
            enableToolbarScroll();
        }
    }

    public final void startNotification(WeatherInfo data, List<WeatherInfo> forecast) {
        // The notification preference defaults to on, so the notification shows unless it was
        // turned off.
        if (!AppPreferences.getInstance().getBoolean("prisario_notification_on_off", true)) {
            notificationHelper.cancelNotification();
        } else {
            notificationHelper.showNotification();
        }
    }

    @Override
    public final void scrollPageUp() {
        webController.pageUp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getBooleanExtra("PreferenceChanged", false)) {
                    // Settings are applied again only when the result says they changed. A web
                    // page also has its frame helper refreshed for the new settings.
                    webController.applySettings();
                    if (!isWebHidden()) {
                        webFrameHelper.onWebShown();
                    }
                    SearchMenu.refreshIcon(selectSearchButton);
                }
                if (!AppPreferences.getInstance().getBoolean("prisario_flip_top_on_off", true)) {
                    setFlipTopVisibility(View.GONE);
                }
                int hideMode = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
                // Any hide mode other than 1 resets the flipper to the toolbar height. Mode 2 pins
                // the bar; other modes follow the page, so mode 0 on a web page turns scrolling
                // on.
                if (hideMode != 1) {
                    ViewGroup.LayoutParams params = navigationFlipper.getLayoutParams();
                    params.height = toolbarHeight;
                    navigationFlipper.setLayoutParams(params);
                }
                if (hideMode == 2) {
                    disableToolbarScroll();
                } else {
                    updateToolbarScroll();
                }
            }
        } else if (requestCode == 202) {
            // The file callback is answered once with either a one-element array or null (also
            // when the picker is cancelled), then cleared so the same callback is never answered
            // twice.
            if (filePathCallback == null) {
                return;
            }
            Uri uri = resultCode != RESULT_OK || data == null ? null : data.getData();
            if (uri != null) {
                filePathCallback.onReceiveValue(new Uri[]{uri});
            } else {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        } else if (requestCode == 204) {
            weatherHelper.onSettingsResult();
        } else if (requestCode == 205) {
            if (resultCode == RESULT_OK) {
                webController.getTabManager().handleResult();
            }
        } else if (requestCode == 206 && resultCode == RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognised phrase goes through loadUrl as URL or search text, just as
            // typed input would.
            if (results.size() > 0) {
                loadUrl(results.get(0));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (navigationHelper.isShowing()) {
            hideOverlay();
            return;
        }
        if (popupMenuHelper.isShowing()) {
            popupMenuHelper.hide();
            return;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (exitMenuEditing()) {
                return;
            }
            updateStatusBar();
            return;
        }
        Fragment searchFragment = getSupportFragmentManager().findFragmentByTag("FragmentSearch");
        if (searchFragment != null && searchFragment.isResumed()) {
            ((FragmentSearch) searchFragment).onDismiss();
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).remove(searchFragment).commitAllowingStateLoss();
            SearchMenu.refreshIcon(selectSearchButton);
            return;
        }
        Fragment tabFragment = getSupportFragmentManager().findFragmentByTag("TabManagerFragment");
        if (tabFragment != null && tabFragment.isResumed()) {
            ((TabManagerFragment) tabFragment).close();
            return;
        }
        // A custom view shown by the chrome client, such as fullscreen video, is hidden before
        // history navigation is tried.
        CustomViewHolder customViewHolder = webController.getCustomWebView().getChromeClient().getCustomViewHolder();
        if (customViewHolder != null && customViewHolder.isShowing()) {
            customViewHolder.hide();
            return;
        }
        if (webController.canGoBack()) {
            webController.goBack();
            return;
        }
        // The exit dialog finishes the activity through ExitCallback when confirmed.
        AdManager.showExitDialog(this, new ExitCallback(this));
    }

    @Override
    public void onClick(View view) {
        // Any tap on these toolbar views first closes an open popup menu.
        if (popupMenuHelper.isShowing()) {
            popupMenuHelper.hide();
        }
        switch (view.getId()) {
            case R.id.flip_top:
                webController.getCustomWebView().scrollTo(0, 0);
                break;
            case R.id.main_icon_cancel:
                webController.stopLoading();
                break;
            case R.id.recover_menu:
                // Both the stored preference and the live window state leave fullscreen.
                AppPreferences.getInstance().setFullscreen(false);
                setFullscreen(false);
                break;
            case R.id.select_search_btn:
                // The keyboard is hidden before the engine selector opens, so the selector is not
                // covered.
                KeyboardUtils.hideSoftInput(titleUrlInput, this);
                SearchMenu selector = new SearchMenu(this);
                selector.setAnchor(selectSearchButton);
                selector.show(view);
                break;
            case R.id.main_icon_go:
                // The typed text goes to the suggestion helper, which decides between URL and
                // search.
                urlSuggestionHelper.search(titleUrlInput.getText().toString());
                break;
            case R.id.main_icon_mic:
                startVoiceSearch();
                break;
            case R.id.main_icon_refresh:
                webController.reload();
                break;
            case R.id.main_icon_search:
                showSearchFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (AppPreferences.getInstance().getQuickPageFlip() == 1) {
                    if (isMusicPlaying()) {
                        ToastUtil.show(this, R.string.valume_btn_conflict);
                    } else {
                        if (webController.pageUp()) {
                            return true;
                        }
                    }
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (AppPreferences.getInstance().getQuickPageFlip() == 1) {
                    if (isMusicPlaying()) {
                        ToastUtil.show(this, R.string.valume_btn_conflict);
                    } else {
                        if (webController.pageDown()) {
                            return true;
                        }
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    private WebFrameHelper webFrameHelper;
    private UrlSuggestionHelper urlSuggestionHelper;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View view = findViewById(R.id.main_menu_container);
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ScreenUtils.getScreenWidthByRatio(this, 0.8f);
            view.setLayoutParams(params);
        }
        if (webController != null) {
            webController.onConfigurationChanged();
        }
        loadBannerAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(timeReceiver, intentFilter);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (navigationHelper != null) {
            navigationHelper.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (weatherHelper != null) {
            weatherHelper.release();
        }
        if (notificationHelper != null) {
            notificationHelper.cancelNotification();
        }
        unregisterTimeReceiver();
    }

    @Override
    public final void onOverlayDismissed() {
        webController.pageDown();
    }

    @Override
    public void onDrawerClosed(View view) {
        exitMenuEditing();
    }

    @Override
    public void onDrawerOpened(View view) {
        // The menu fragment is refreshed each time the drawer opens.
        FragmentMenuLeft menuFragment = (FragmentMenuLeft) getSupportFragmentManager().findFragmentByTag("FragmentMenuLeft");
        if (menuFragment != null) {
            menuFragment.onShown();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrowserEvent event) {
        switch (event.getType()) {
            case 100:
                webController.closeAllTabs();
                break;
            case 101:
                webController.applySettings();
                webController.reload();
                break;
            case 102:
                // The event data must be an Integer visibility, such as View.GONE; any other type
                // fails the cast.
                int visibility = ((Integer) event.getData()).intValue();
                setFlipTopVisibility(visibility);
                break;
            case 103:
                autoNightEnabled = AppPreferences.getInstance().getBoolean("prisario_auto_night_on_off",
                        false);
                nightStartTime = AppPreferences.getInstance().getLong("prisario_night_on_time",
                        1140L);
                dayStartTime = AppPreferences.getInstance().getLong("prisario_day_on_time", 420L);
                updateAutoNight();
                break;
            case 104:
                updateNotification();
                break;
            case 105:
                // The download notice is skipped when the downloads screen is already on top
                // showing tab index 1. Otherwise it appears over whatever activity is on top, not
                // necessarily this one.
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity instanceof ActivityDownload) {
                    ActivityDownload activityDownload = (ActivityDownload) activity;
                    if (activityDownload.getCurrentTabIndex() == 1) {
                        break;
                    }
                }
                String title = getString(R.string.downloaded);
                String detail = getString(R.string.click_to_view);
                TopNotice.create(ActivityStack.getInstance().getTopActivity(), title, detail,
                        new DownloadNoticeListener(this)).show();
                break;
            case 106:
                webController.goBack();
                break;
            default:
                break;
        }
    }

    StatusBarHelper statusBarHelper;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The controller trims its memory when the system runs low.
        webController.trimMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch while this activity exists goes through the same intent routing as the first
        // launch.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webController.onPause();
        // Cleared so that applyTheme does not queue the night tip while the screen is not visible.
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result of request 203 is checked before the weather helper is told.
        if (requestCode == 203 && (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            weatherHelper.onPermissionGranted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        webController.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in initViews, which reopens the drawer after recreation.
        outState.putBoolean("IS_DRAWER_OPEN", drawerLayout.isDrawerOpen(GravityCompat.START));
        webController.saveState();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When finishing, ads are released, the controller is destroyed, and tabs are closed if
        // the user chose to clear them on exit. A stop without finishing only stops the
        // controller.
        if (isFinishing()) {
            AdManager.release();
            if (webController != null) {
                webController.destroy();
                if (AppPreferences.getInstance().getBoolean("clear_open_tabs_on_exit", false)) {
                    webController.closeAllTabs();
                }
            }
        } else {
            webController.stop();
        }
    }

    /**
     * Minutes since midnight, from the settings with a default of 1140.
     */
    private long nightStartTime;
    /**
     * Minutes since midnight, with a default of 420.
     */
    private long dayStartTime;
    /**
     * When false, updateAutoNight leaves night mode as it is.
     */
    private boolean autoNightEnabled;
    /**
     * The popup menu. It is closed by clicks, by the back key and by the app bar scrolling.
     */
    private PopupMenuHelper popupMenuHelper;

    public final void toggleMenu() {
        if (popupMenuHelper.isShowing()) {
            popupMenuHelper.hide();
        } else {
            popupMenuHelper.show();
        }
    }

    public final void hideMenu() {
        if (popupMenuHelper.isShowing()) {
            popupMenuHelper.hide();
        }
    }

    private NavigationHelper navigationHelper;

    /**
     * The navigation overlay calls are null-safe, so they do nothing before initViews has built
     * the helper.
     */
    public final void showOverlay() {
        if (navigationHelper != null) {
            navigationHelper.show();
        }
    }

    public final void hideOverlay() {
        if (navigationHelper != null) {
            navigationHelper.hide();
        }
    }

    /**
     * The field is set to null after unregistering, so a second call does not unregister again.
     */
    public final void unregisterTimeReceiver() {
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
    }

    public final boolean isWebHidden() {
        // A missing controller counts as the home page being shown.
        return webController == null || webController.isHomeShown();
    }

    public final void showSearchFragment() {
        // The current page URL prefills the search overlay. replace swaps out any search overlay
        // already open.
        CustomWebView webView = webController.getCustomWebView();
        Bundle bundle = new Bundle();
        // the local home page is shown with an empty search text
        bundle.putString("title",
                webView.getUrl().equals("file:///android_asset/home/home_page.html") ? "" : webView.getUrl());
        FragmentSearch searchFragment = new FragmentSearch();
        searchFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.search_view, searchFragment, "FragmentSearch").commitAllowingStateLoss();
    }

    public final void updateNotification() {
        // The notification preference defaults to on.
        if (AppPreferences.getInstance().getBoolean("prisario_notification_on_off", true)) {
            notificationHelper.showNotification();
        } else {
            notificationHelper.cancelNotification();
        }
    }

    /**
     * Registered in onCreate and released by unregisterTimeReceiver.
     */
    private BroadcastReceiver timeReceiver = new TimeChangedReceiver(this);

    /**
     * The last download prompt shown by startVoiceSearch. It is kept so a second prompt is not
     * stacked on top while it shows.
     */
    private DialogHelper speechDialog;

    private ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * A record the drawer's pages list changed.
     */
    public final void onDataChanged() {
        FragmentMenuLeft menuFragment = (FragmentMenuLeft) getSupportFragmentManager().findFragmentByTag("FragmentMenuLeft");
        if (menuFragment != null) {
            menuFragment.onShown();
        }
    }

    /**
     * 0 night tip (once), 1 rate, 2 share, 3 the notification three seconds after start.
     */
    static final class MainHandler extends Handler {
        private final ActivityMain activity;

        MainHandler(ActivityMain activity) {
            // Bound to the main looper, so every message runs on the UI thread.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages still pending after the activity starts finishing are dropped.
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // The flag is written before the toast, so the tip shows only once.
                    AppPreferences.getInstance().putBoolean("prisario_night_tip_shown", true);
                    ToastUtil.show(activity, R.string.night_on);
                    break;
                case 1:
                    // The flag is cleared before the store is opened, so the prompt does not
                    // repeat on the next start.
                    AppPreferences.getInstance().putBoolean("prisario_show_rate", false);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    break;
                case 2:
                    AppPreferences.getInstance().putBoolean("prisario_show_share", false);
                    // The share sheet carries a store link built from this app's package name.
                    activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName()), null));
                    break;
                case 3:
                    activity.updateNotification();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * No recognizer: the download prompt opens the voice search app's store page.
     */
    static final class DownloadSpeechListener implements android.content.DialogInterface.OnClickListener {
        private final ActivityMain activity;

        DownloadSpeechListener(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dialog.dismiss();
            // A failed store launch is printed and swallowed, after the dialog has been dismissed.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The negative button only closes the download prompt.
     */
    static final class CancelSpeechListener implements android.content.DialogInterface.OnClickListener {
        private final ActivityMain activity;

        CancelSpeechListener(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * The privacy notice was agreed to: the ads start.
     */
    static final class PrivacyCallback implements Runnable {
        private final ActivityMain activity;

        PrivacyCallback(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Ads start the same way as on a launch where no privacy notice is due.
            AdManager.init(activity);
            AdManager.loadAds();
        }
    }

    /**
     * The bar scrolling away closes the menu.
     */
    static final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
        private final ActivityMain activity;

        AppBarOffsetListener(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Any non-zero offset means the bar is partly scrolled away, which closes the popup
            // menu.
            if (verticalOffset != 0) {
                activity.hideMenu();
            }
        }
    }

    /**
     * Posted from initViews, so the drawer reopens after the first layout, together with its
     * status bar mode.
     */
    static final class OpenDrawerRunnable implements Runnable {
        private final ActivityMain activity;

        OpenDrawerRunnable(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.openDrawer();
        }
    }

    /**
     * Passed to the exit dialog. Finishing leads onStop into its finishing branch.
     */
    static final class ExitCallback implements Runnable {
        private final ActivityMain activity;

        ExitCallback(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.finish();
        }
    }

    /**
     * A tap on the download notice opens the downloads.
     */
    static final class DownloadNoticeListener implements View.OnClickListener {
        private final ActivityMain activity;

        DownloadNoticeListener(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // The downloads screen is started by class name from this activity's context.
            activity.startActivity(new Intent().setClassName(activity, "com.prisario.browser.activity.ActivityDownload"));
        }
    }

    /**
     * The clock or time zone changed: night mode follows the auto night times.
     */
    static final class TimeChangedReceiver extends BroadcastReceiver {
        private final ActivityMain activity;

        TimeChangedReceiver(ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread for every tick or clock change. setNightMode drops changes
            // that would repeat the current mode.
            activity.updateAutoNight();
        }
    }
}
