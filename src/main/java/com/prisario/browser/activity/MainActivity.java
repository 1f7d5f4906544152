/*
 * Runs the browser's main screen. initView looks up the views and builds the home page holder, web
 * controller, menus and listeners, and hands them to the BrowserController singleton;
 * BrowserController then reports tab and navigation changes back through the
 * WebController.Callback methods such as onNavStateChanged and onCurrentTabChanged. Launch intents
 * and onNewIntent go through handleIntent, which turns them into searches, screens, new tabs or
 * URL loads. Results from voice search, the file chooser and the image pick and crop come back in
 * onActivityResult, and the pick and crop steps make up the skin flow that endSkinFlow closes.
 * EventBus events, registered in interceptLaunch and dropped in onDestroy, and MainHandler
 * messages drive the rest on the main thread, while fields such as fullScreen, resumed and the
 * screenshot bitmap are shared by several of these paths.
 */
package com.prisario.browser.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.ijoysoftlib.base.BaseActivity;
import com.android.webviewlib.BridgeFullLayout;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.CustomWebViewClient;
import com.android.webviewlib.WebController;
import com.android.webviewlib.entity.DownloadFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.explore.web.browser.R;
import com.google.android.material.appbar.AppBarLayout;
import com.prisario.appwall.GiftEntity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.VerticalSeekBar;

import event.DownloadTaskEvent;
import event.CommandEvent;
import event.OpenBackgroundTabEvent;
import event.OpenIncognitoAction;
import event.UrlListBuilder;
import event.OpenInNewTabAction;
import event.ThemeEvent;
import event.DownloadingEvent;
import event.FileDownloadedEvent;
import event.TextListEvent;
import event.SettingChangedEvent;
import event.NightModeEvent;

import app.update.UpdateDialogController;

import util.BrightnessUtils;
import c2.PermissionManager;
import c2.WindowStyleUtils;

import browser.migrate.BookmarkDbManager;

import e2.ExecutorPool;

import app.dialog.ResourceSnifferDialog;
import app.dialog.SkinPickerDialog;
import app.dialog.BrightnessDialog;
import app.dialog.MainMenu;
import app.dialog.ActionMessageDialog;
import app.dialog.SearchMenu;

import h4.GiftRepository;

import h5.WebViewListener;

import animation.NightModeAnimator;

import util.AppContext;
import util.DensityUtils;
import util.KeyboardUtils;
import util.LogUtils;
import util.StatusBarUtils;
import i6.TaskScheduler;
import util.ThemeStates;
import util.ToastUtils;
import util.ViewUtils;

import search.HomePageHolder;
import search.PageFindBar;
import search.PageNavigator;
import search.NotificationController;
import search.TabItemCallback;
import search.BrowserController;

import app.ui.BackForwardGestureListener;
import app.ui.AppPreferences;
import app.ui.BrowserUiUtils;
import app.ui.BrowserUtils;
import app.ui.DownloadNotificationIntents;
import app.ui.DrawableHelper;
import app.ui.DrawableImageTarget;
import app.ui.HomeIconPicker;
import app.ui.PermissionHelper;

import app.dialog2.DialogHelper;

import n4.ActivityFilter;
import n4.DataObserver;

import privacy.NoTraceManager;
import o2.QuickFlipController;

import settings.BrowserSettings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import store.PreferenceStore;

import q4.ListMapper;

import theme.ThemeManager;

import s2.DownloadTaskManager;
import s2.DownloadStateListener;

import home.HomeController;
import s5.SuggestionHelper;

import org.greenrobot.eventbus.EventBus;

import v1.ActivityTasks;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends WebBaseActivity implements View.OnClickListener, WebController.Callback, QuickFlipController.Listener, CustomWebView.OnScrollChangedListener, VerticalSeekBar.OnSeekBarChangeExtraListener, PermissionManager.Listener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request codes used with startActivityForResult and matched in onActivityResult;
     * REQUEST_FILE_CHOOSER is also the code that handleFileChooserResult checks before answering a
     * callback.
     */
    private static final int REQUEST_VOICE = 206;
    private static final int REQUEST_PICK_IMAGE = 207;
    private static final int REQUEST_CROP_IMAGE = 208;
    private static final int REQUEST_FILE_CHOOSER = 202;
    
    /**
     * Message kinds handled by MainHandler. initView also sends kind 3, which has no named
     * constant, to refresh the notification.
     */
    private static final int MSG_SHOW_BRIGHTNESS = 0;
    private static final int MSG_HIDE_FLIP = 4;

    /**
     * AUTO_NIGHT_DURATION is passed to NightModeAnimator in both directions. FLIP_INTERVAL is the
     * delay in milliseconds before MSG_HIDE_FLIP hides the seek bar after the last scroll or seek.
     */
    private static final int AUTO_NIGHT_DURATION = 2000;
    private static final int FLIP_INTERVAL = 1000;
    /**
     * Stored night and day start times are in minutes since midnight, the same unit
     * updateAutoNightMode builds from the clock: 19 * 60 gives 1140 and 7 * 60 gives 420.
     */
    private static final long DEFAULT_NIGHT_TIME_MINUTES = 1140; // 19:00
    private static final long DEFAULT_DAY_TIME_MINUTES = 420;    // 07:00

    /**
     * MainHandler holds this activity only through a weak reference, so a pending delayed message,
     * such as the three second notification refresh, does not keep a destroyed activity reachable.
     */
    private final Handler handler = new MainHandler(this);
    /**
     * Both heights are read from dimension resources in initView. wallpaperHeight is the base
     * height that updateWallpaperHeight extends by the status bar.
     */
    public int homeWeatherLayoutHeight;
    public int wallpaperHeight;
    /**
     * The 56 dp title bar height in pixels. It sets the seek bar's top margin, the navigation
     * flipper height and the start offset of the pull-to-refresh spinner.
     */
    private int titleHeight;
    private PageNavigator pageController;
    /**
     * Legacy single-URI upload callback. onActivityResult answers fileChooserCallback first when
     * both are set, and it clears whichever callback it answers so each is called at most once.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Set through setFileChooserCallback and answered and cleared in handleFileChooserResult.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    private View wallpaperLayout;
    public AppCompatImageView selectSearchButton;
    private AutoCompleteTextView urlInput;
    private AppCompatImageView recoverMenuIcon;
    public AppCompatImageView micIcon;
    public AppCompatImageView searchIcon;
    public AppCompatImageView refreshIcon;
    public AppCompatImageView cancelIcon;
    private AppCompatImageView flipTopIcon;
    public AppBarLayout appBarLayout;
    public ViewFlipper navigationFlipper;
    public ViewGroup titleLayout;
    public ProgressBar progressBar;
    public FrameLayout webSeekBarLayout;
    private VerticalSeekBar webSeekBar;
    private ViewGroup bannerAdLayout;
    private HomePageHolder homePageHolder;
    private QuickFlipController quickFlipController;
    /**
     * Mirrors the last value given to setFullScreen. refreshUi reads it to hide the title bar, and
     * refreshAppBarState replays it.
     */
    private boolean fullScreen = false;
    public SuggestionHelper suggestionHelper;
    private GestureDetector gestureDetector;
    private NotificationController notificationController;
    private MainMenu menuController;
    /**
     * dispatchTouchEvent passes events to the back/forward gesture detector only while this is
     * true.
     */
    private boolean gestureEnabled = true;
    public AppCompatImageView wallpaperImage;
    public View wallpaperForeground;
    private WebViewListener webViewListener;
    private DialogHelper speechDialog;
    private SkinPickerDialog skinDialog;
    /**
     * Target file for the cropped skin image. It is chosen when the picked image returns and is
     * saved as the wallpaper only if the crop succeeds.
     */
    private String pendingImagePath;
    /**
     * While true, dismissing the skin dialog ends the skin flow. Picking an image sets it to
     * false, and endSkinFlow resets it.
     */
    private boolean restoreOnDismiss = true;
    public List<GiftEntity> giftEntities;
    private BrightnessDialog brightnessDialog;
    /**
     * Loaded in initView and reloaded by command 103. updateAutoNightMode uses these three fields
     * to choose the mode.
     */
    private boolean autoNightEnabled;
    private long nightStartTime;
    private long dayStartTime;
    private PageFindBar findBar;
    public View screenshotLayout;
    public AppCompatImageView screenshotImage;
    /**
     * Preview bitmap for the screenshot overlay. Every read and every recycle happens inside
     * synchronized on this activity, so the share and save workers and the close paths can't race.
     */
    public Bitmap screenshotBitmap;
    /**
     * Tracks onResume and onPause. A ThemeEvent shows the brightness dialog only while this is
     * true.
     */
    private boolean resumed = true;
    private ResourceSnifferDialog resourceSnifferDialog;
    /**
     * Receiver for the download pause and restore broadcasts. It is registered at the end of
     * initView and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadReceiver;
    private SwipeRefreshLayout refreshLayout;

    /**
     * 主页修改
     */
    private void refreshUi() {
        // Runs after every navigation change through onNavStateChanged. Each visibility here
        // depends on isHome(), so moving between the home page and a web page switches the weather
        // header, mic, search icon and banner together.
        appBarLayout.setBackgroundColor(DrawableHelper.getSelectorColor(isHome()));
        updateForegroundColor();
        applyTitleStyle();

        findViewById(R.id.home_weather_layout).setVisibility(isHome() ? View.VISIBLE : View.GONE);
        // The title bar is hidden only in full screen on a web page; on the home page it always
        // stays.
        titleLayout.setVisibility(this.fullScreen && !isHome() ? View.GONE : View.VISIBLE);

        micIcon.setVisibility(isHome() ? View.VISIBLE : View.GONE);
        searchIcon.setVisibility(isHome() ? View.VISIBLE : View.GONE);

        BrowserUtils.applyStatusBarTheme(this);
        bannerAdLayout.setVisibility(isHome() ? View.VISIBLE : View.GONE);

        // On the home page the refresh and cancel buttons, the quick flip controls and the seek
        // bar are hidden. On a web page only the quick flip controls are shown, and refresh and
        // cancel keep whatever state they had.
        if (isHome()) {
            refreshIcon.setVisibility(View.GONE);
            cancelIcon.setVisibility(View.GONE);
            quickFlipController.hide();
            webSeekBar.setVisibility(View.GONE);
        } else {
            quickFlipController.show();
        }

        // Pull-to-refresh is turned off after each navigation. onWebScrollChanged turns it back on
        // once a user scroll moves 40 or more in one step.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
            refreshLayout.setColorSchemeColors(ThemeManager.getInstance().getPrimaryColor());
        }
    }

    /**
     * 设置文件上传（5.0及以上）
     *
     * @param result 结果
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent result) {
        // Answers only the file chooser request code and only when a callback is waiting. That
        // callback is then called once and cleared, with null when the user cancels or no intent
        // comes back.
        if (requestCode != REQUEST_FILE_CHOOSER || fileChooserCallback == null) {
            return;
        }
        Uri[] uris = null;
        if (resultCode == RESULT_OK) {
            if (result != null) {
                String dataString = result.getDataString();
                ClipData clipData = result.getClipData();
                // A multi-select result fills one URI per ClipData item. If the intent also
                // carries a data string, that single URI replaces the array, so two clip items
                // plus a data string deliver an array of one.
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                }
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        fileChooserCallback.onReceiveValue(uris);
        fileChooserCallback = null;
    }

    private void endSkinFlow() {
        // Every caller is a step of the skin flow, which runs inside the browser: it ends the flow
        // and the browser stays.
        restoreOnDismiss = true;
    }

    private void applyTitleStyle() {
        // A new rounded background (8 dp corners) is built on every call. No-trace mode decides
        // the fill first, then night mode; the same order picks the text color below.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(NoTraceManager.getInstance().isNoTrace() ? -11512998 : (ThemeManager.getInstance().isNightMode() ? getResources().getColor(R.color.search_color) : -1));
        drawable.setCornerRadius(DensityUtils.dpToPx(this, 8.0f));
        ViewUtils.setBackground(findViewById(R.id.main_title_url_search), drawable);
        urlInput.setHintTextColor(-5000269);
        urlInput.setTextColor(!NoTraceManager.getInstance().isNoTrace() ? ThemeManager.getInstance().isNightMode() ? -7829368 : -16777216 : -1);
    }

    /**
     * 设置黑暗模式
     */
    public void setNightMode(boolean enabled) {
        // Does nothing while the auto-night lock is set. Each branch returns early when the theme
        // is already in the requested mode, so the repeated calls from updateAutoNightMode animate
        // and toast only on a real change.
        if (ThemeManager.getInstance().isAutoNightLocked()) {
            return;
        }
        int toastRes;
        if (enabled) {
            if (ThemeManager.getInstance().isNightMode()) {
                return;
            }
            // The animation starts first, then the theme flag flips, then BrowserController
            // reapplies settings so open pages pick up the new mode.
            NightModeAnimator.animate(this, AUTO_NIGHT_DURATION, true);
            ThemeManager.getInstance().setNightMode(true);
            BrowserController.getInstance().applySettings();
            toastRes = R.string.night_on;
        } else {
            if (!ThemeManager.getInstance().isNightMode()) {
                return;
            }
            NightModeAnimator.animate(this, AUTO_NIGHT_DURATION, false);
            ThemeManager.getInstance().setNightMode(false);
            BrowserController.getInstance().applySettings();
            toastRes = R.string.night_off;
        }
        ToastUtils.showToast(this, toastRes);
    }

    /**
     * 根据主题设置背景
     */
    private void loadWallpaper() {
        // Skips the load once the activity is destroyed, or when the wallpaper view was not found.
        if (isDestroyed()) {
            return;
        }
        if (wallpaperImage == null) {
            return;
        }
        // A missing or failing wallpaper path falls back to the bundled wallpaper drawable. HIGH
        // priority, centerCrop and dontAnimate make the wallpaper fill the view without a fade.
        RequestBuilder<Drawable> request = Glide.with(this).load(ThemeManager.getInstance().getWallpaperPath()).error(R.drawable.prisario_wallpaper);
        request = request.priority(Priority.HIGH).centerCrop().dontAnimate();
        request.into(new DrawableImageTarget(wallpaperImage));
    }

    private void updateForegroundColor() {
        // On the home page the overlay is 0, a fully transparent color that lets the wallpaper
        // show through, except in no-trace mode, which uses a fixed tint. On web pages one of two
        // fixed colors is chosen by night mode.
        int color = isHome() ? (NoTraceManager.getInstance().isNoTrace() ? -13947598 : 0) : (ThemeManager.getInstance().isNightMode() ? -15262943 : -921101);
        wallpaperForeground.setBackgroundColor(color);
    }

    private void updateWallpaperHeight() {
        try {
            ViewGroup.LayoutParams layoutParams = wallpaperLayout.getLayoutParams();
            // The wallpaper grows by the status bar height unless the stored full-screen flag is
            // set. setFullScreen writes that flag before calling here. Example: a base of 600 with
            // a 72 pixel status bar gives 672 outside full screen and 600 in it. Any failure while
            // resizing is swallowed.
            layoutParams.height = this.wallpaperHeight + (AppPreferences.getInstance().getBoolean("prisario_is_full_sceen", false) ? 0 : BaseActivity.getStatusBarHeight(this));
            wallpaperLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            // Ignored
        }
    }

    private void updateScrollBarPosition() {
        if (this.webSeekBarLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.webSeekBarLayout.getLayoutParams();
            // Mode 0, the default, docks the seek bar on the right, 1 docks it on the left and 2
            // hides it. Any other value changes neither rules nor visibility but still reapplies
            // the params. Each side removes the opposite rule first so both alignments are never
            // set.
            int mode = PreferenceStore.getInstance().getInt("key_scroll_bar_mode", 0);
            if (mode != 0) {
                if (mode == 1) {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    this.webSeekBarLayout.setVisibility(View.VISIBLE);
                } else if (mode == 2) {
                    this.webSeekBarLayout.setVisibility(View.GONE);
                }
            } else {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                this.webSeekBarLayout.setVisibility(View.VISIBLE);
            }
            this.webSeekBarLayout.setLayoutParams(layoutParams);
        }
    }

    public void showSkinDialog(Context context) {
        // skinPending is consumed once the dialog is shown. Any later call, or a launch without
        // it, leaves the browser as it is.
        if (ThemeManager.getInstance().skinPending) {
            // The dialog and its two listeners are built on the first pending call and reused.
            // onConfigurationChanged forwards layout changes to it.
            if (this.skinDialog == null) {
                this.skinDialog = new SkinPickerDialog(context);
                this.skinDialog.setPickImageListener(new SkinPickerDialog.PickImageListener() {
                    @Override
                    public void onPickImage() {
                        // Picking an image leaves the dialog without ending the skin flow; the
                        // dismiss callback ends it only when this stays true.
                        restoreOnDismiss = false;
                        if (PermissionHelper.hasMediaPermission(MainActivity.this, "image")) {
                            BrowserUtils.pickImageFromGallery(MainActivity.this, REQUEST_PICK_IMAGE);
                            return;
                        }
                        PermissionHelper.requestStoragePermission(MainActivity.this, 1);
                    }
                });
                this.skinDialog.setDismissCallback(new SkinPickerDialog.DismissCallback() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (restoreOnDismiss) {
                            endSkinFlow();
                        }
                    }
                });
            }
            this.skinDialog.show();
            ThemeManager.getInstance().skinPending = false;
        }
    }

    /**
     * Shows the storage permission explanation for a dialog code. onPermissionsDenied sends 1 for
     * the skin image pick and 3 for its other storage request; only code 1 has extra work on
     * dismiss.
     */
    private void showPermissionDialog(final int code) {
        DialogHelper.DialogParams params = PermissionHelper.createStorageDialog(this, code);
        params.negativeListener = new Dialog.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // Code 1 belongs to the skin-picking flow, where refusing permission ends the
                // flow; other codes only close the dialog.
                if (code == 1) {
                    endSkinFlow();
                }
            }
        };
        params.keyListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back key on key up mirrors the negative button. Returning false lets the
                // dialog still run its default key handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    dialogInterface.dismiss();
                    if (code == 1) {
                        endSkinFlow();
                    }
                }
                return false;
            }
        };
        DialogHelper.showDialog(this, params);
    }

    private void updateAutoNightMode() {
        if (autoNightEnabled) {
            Calendar instance = Calendar.getInstance();
            // Minutes since midnight for the current local time; for example 21:30 gives 1290.
            long t = (instance.get(Calendar.HOUR_OF_DAY) * 60L) + instance.get(Calendar.MINUTE);
            // When night starts later than day (defaults 1140 and 420), day runs from the day
            // start up to the night start: 600 is day and 1290 is night. When night starts
            // earlier, for example night 60 and day 480, night runs from 60 up to 480, so 30 is
            // day and 120 is night. Equal times change nothing.
            if (nightStartTime > dayStartTime) {
                if (t >= dayStartTime && t < nightStartTime) {
                    setNightMode(false);
                } else {
                    setNightMode(true);
                }
            } else if (nightStartTime < dayStartTime) {
                if (t < nightStartTime || t >= dayStartTime) {
                    setNightMode(false);
                } else {
                    setNightMode(true);
                }
            }
        }
    }

    private void handleIntent(Intent intent) {
        // Called from initView only when there is no saved state, and from onNewIntent for every
        // new intent.
        if (intent == null) {
            return;
        }
        // Guarded by a process-wide flag, so the activity filter is installed once. It accepts a
        // MainActivity only while that activity's tab page is showing.
        if (!AppContext.getInstance().isAppInitialized()) {
            AppContext.getInstance().setAppInitialized(true);

            ActivityFilter activityFilter = new ActivityFilter() {
                @Override
                public boolean accept(Activity activity) {
                    if (activity instanceof MainActivity) {
                        return ((MainActivity) activity).isTabPageVisible();
                    }
                    return false;
                }
            };
            ActivityTasks.setFilter(getApplicationContext(), activityFilter);
            ActivityTasks.applyFilter(getApplicationContext());
        }
        // Download notification intents are handled first and end processing. Any other intent
        // goes on to the action checks.
        if (DownloadNotificationIntents.handleDownloadIntent(this, intent)) {
            return;
        }
        String action = intent.getAction();

        // Each known action ends processing: it opens the search screen or bookmarks and history,
        // or adds a tab. The no-trace flag is set before addNewTab, so the new tab is a normal or
        // a secret one.
        if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            SearchActivity.start(this);
            return;
        } else if ("com.prisario.music.ACTION_BOOKMARK".equals(action)) {
            BookmarkHistoryActivity.start(this);
            return;
        } else if ("com.prisario.music.ACTION_TAB_ADD".equals(action)) {
            NoTraceManager.getInstance().setNoTrace(false);
            BrowserController.getInstance().addNewTab(false);
            return;
        } else if ("com.prisario.music.ACTION_SECRET_TAB_ADD".equals(action)) {
            NoTraceManager.getInstance().setNoTrace(true);
            BrowserController.getInstance().addNewTab(false);
            return;
        }

        Bundle data = intent.getExtras();
        if (data != null) {
            // An intent with an application id extra is a search request. The query extra wins,
            // the data string is the fallback, and the new_search flag goes through as the second
            // argument of openUrlOrQuery.
            Object value = data.get("com.android.browser.application_id"); // 应用id
            if (value != null) {
                String query = data.getString("query");
                if (TextUtils.isEmpty(query)) {
                    query = intent.getDataString();
                }
                boolean newSearch = data.getBoolean("new_search");
                BrowserController.getInstance().openUrlOrQuery(query, newSearch);
                return;
            } else if (data.containsKey("web_browser_shortcut")) { // 桌面快捷方式
                String shortcut = (String) data.get("web_browser_shortcut");
                if (!TextUtils.isEmpty(shortcut)) {
                    CustomWebView mainWebView = BrowserController.getInstance().getCurrentWebView();
                    // A shortcut for the URL already open in the current tab returns at once, so
                    // launching the same shortcut again does not reload the page.
                    if (mainWebView != null && shortcut.equals(mainWebView.getUrl())) {
                        return;
                    }
                    BrowserController.getInstance().openUrlOrQuery(shortcut, true);
                }
            }
        }
        // Generic case: the data URI, or else a query extra, opens with false. An intent with
        // neither is ignored.
        String originUrl = intent.getDataString();
        if (TextUtils.isEmpty(originUrl)) {
            originUrl = intent.getStringExtra("query");
        }
        if (TextUtils.isEmpty(originUrl)) {
            return;
        }
        BrowserController.getInstance().openUrlOrQuery(originUrl, false);
    }

    private void loadGifts() {
        // Keeps only entries that are not installed and whose package name contains "weather";
        // entries with a null package name are dropped. The filtered list replaces giftEntities on
        // every call, including calls from the repository listener set up in initView.
        this.giftEntities = GiftRepository.getInstance().getGifts().transform(new ListMapper<List<GiftEntity>>() {
            @Override
            public List<GiftEntity> map(List<GiftEntity> input) {
                List<GiftEntity> plugins = new ArrayList<>();
                for (GiftEntity plugin : input) {
                    if (!plugin.isInstalled() && plugin.getPackageName() != null && plugin.getPackageName().contains("weather")) {
                        plugins.add(plugin);
                    }
                }
                return plugins;
            }
        });
    }


    public void updateAppBarScroll() {
        // The toolbar can scroll away only on a web page with the find bar closed. The home page
        // or an open find bar pins it.
        if (!isHome() && !this.findBar.isShowing()) {
                enableAppBarScroll();
        } else {
                disableAppBarScroll();
        }
    }

    public void refreshHome() {
        homePageHolder.getHomePage().refresh();
    }

    public void loadQuery(String query) {
        BrowserController.getInstance().openUrlOrQuery(query, false);
    }

    public void loadUrl(String url, boolean track) {
        BrowserController.getInstance().openUrl(url, track);
    }

    public void setFileChooserCallback(ValueCallback<Uri[]> callback) {
        fileChooserCallback = callback;
    }

    /**
     * 快速翻页界面展示
     */
    public void updateFlipTopVisibility(int state) {
        // A real visibility state goes to both the icon and the current web view. -1 means
        // re-check: on the home page the icon is forced to GONE, with an early return when it is
        // already gone; on a web page nothing changes.
        if (flipTopIcon == null) {
            return;
        }
        if (state != -1) {
            flipTopIcon.setVisibility(state);
            if (BrowserController.getInstance().getCurrentWebView() != null) {
                BrowserController.getInstance().getCurrentWebView().setFlipTopVisibility(state);
            }
            return;
        }
        if (isHome() && flipTopIcon.getVisibility() == View.GONE) {
            return;
        }
        if (isHome()) {
            flipTopIcon.setVisibility(View.GONE);
            if (BrowserController.getInstance().getCurrentWebView() != null) {
                BrowserController.getInstance().getCurrentWebView().setFlipTopVisibility(View.GONE);
            }
        }
    }

    /**
     * 恢复全屏
     */
    public void refreshAppBarState() {
        // Replays setFullScreen with the current value, so view visibility, system bars and
        // wallpaper height match it after navigation.
        setFullScreen(fullScreen);
    }

    /**
     * 更新通知栏
     */
    public void updateNotification() {
        // The notification preference defaults to off, so a fresh install cancels any
        // notification.
        if (AppPreferences.getInstance().getBoolean("prisario_notification_on_off", false)) {
            notificationController.showNotification();
        } else {
            notificationController.cancelNotification();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * 加载网页界面后初始化数据
     */
    @Override
    public void initData() {
        // Runs once the web page view is ready. It syncs the search icon, find bar, tab count,
        // navigation buttons, flip icon and auto night mode with the controller's current state
        // before onInitFinished.
        super.initData();
        SearchMenu.refreshIcon(selectSearchButton);
        this.findBar.resetFindBar();
        onCurrentTabChanged(BrowserController.getInstance().getCurrentTabIndex());
        onNavStateChanged(BrowserController.getInstance().canGoBack(), BrowserController.getInstance().canGoForward());
        disableAppBarScroll();
        updateFlipTopVisibility(View.GONE);
        updateAutoNightMode();
        // Only the night bits of the system uiMode are passed on.
        BrowserUiUtils.applyNightMode(this, getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK, false);
        refreshSystemBars();
        onInitFinished();
    }

    public void startVoiceSearch() {
        // If no app handles speech recognition, starting the intent throws. The catch then offers
        // a dialog to install one, and it is not shown again while already on screen.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.starting_speech));
            startActivityForResult(intent, REQUEST_VOICE);
        } catch (Exception e) {
            if (speechDialog != null && speechDialog.isShowing()) {
                return;
            }
            DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(this);
            params.title = getString(R.string.tips);
            params.message = getString(R.string.download_speech);
            params.negativeText = getString(R.string.cancel);
            params.positiveText = getString(R.string.download);
            params.positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox");
                    // The positive button opens an app store listing through a view intent.
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(launchIntent);
                }
            };
            params.negativeListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            };
            speechDialog = new DialogHelper(this, params);
            speechDialog.show();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Views are looked up before the controllers that take them. handleIntent runs only after
        // BrowserController has its web controller, home holder and listeners, since every intent
        // path ends in a BrowserController call.
        loadGifts();

        this.wallpaperHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_height);
        this.homeWeatherLayoutHeight = getResources().getDimensionPixelSize(R.dimen.home_weather_layout_height);
        this.titleHeight = DensityUtils.dpToPx(this, 56.0f);
        this.autoNightEnabled = AppPreferences.getInstance().getBoolean("prisario_auto_night_on_off", false);
        // Stored times are minutes since midnight; the defaults are 19:00 and 07:00.
        this.nightStartTime = AppPreferences.getInstance().getLong("prisario_night_on_time", DEFAULT_NIGHT_TIME_MINUTES);
        this.dayStartTime = AppPreferences.getInstance().getLong("prisario_day_on_time", DEFAULT_DAY_TIME_MINUTES);
        this.wallpaperLayout = findViewById(R.id.wallpaper_layout);
        this.wallpaperImage = findViewById(R.id.wallpaper);
        this.wallpaperForeground = findViewById(R.id.wallpaper_foreground);
        this.appBarLayout = findViewById(R.id.main_appbar);
        this.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout>() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // In tool bar modes 0 and 1 the seek bar's top margin follows the visible part of
                // the title. For example, a titleHeight of 147 and an offset of -60 give 87. Mode
                // 1 also shrinks the navigation flipper to that height, and mode 2 ignores offset
                // changes.
                int hideToolBarMode = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
                if (hideToolBarMode != 2) {
                    int height = MainActivity.this.titleHeight - Math.abs(verticalOffset);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webSeekBar.getLayoutParams();
                    params.topMargin = height;
                    webSeekBar.setLayoutParams(params);
                    if (hideToolBarMode == 1) {
                        ViewGroup.LayoutParams layoutParams = navigationFlipper.getLayoutParams();
                        // Params are set only when the height changes, which avoids a relayout on
                        // every offset callback.
                        if (layoutParams.height != height) {
                            layoutParams.height = height;
                            navigationFlipper.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        });
        this.titleLayout = findViewById(R.id.layout_main_title);
        this.urlInput = findViewById(R.id.main_title_url);
        this.selectSearchButton = findViewById(R.id.select_search_btn);
        this.selectSearchButton.setOnClickListener(this);
        this.micIcon = findViewById(R.id.main_icon_mic);
        this.micIcon.setOnClickListener(this);
        this.searchIcon = findViewById(R.id.main_icon_search);
        this.searchIcon.setOnClickListener(this);
        this.cancelIcon = findViewById(R.id.main_icon_cancel);
        this.cancelIcon.setOnClickListener(this);
        this.refreshIcon = findViewById(R.id.main_icon_refresh);
        this.refreshIcon.setOnClickListener(this);
        findViewById(R.id.main_icon_go).setOnClickListener(this);
        this.progressBar = findViewById(R.id.main_progress_bar);
        this.recoverMenuIcon = findViewById(R.id.recover_menu);
        this.recoverMenuIcon.setOnClickListener(this);
        this.webSeekBarLayout = findViewById(R.id.layout_web_seek_bar);
        this.webSeekBar = findViewById(R.id.web_seek_bar);
        this.webSeekBar.setOnSeekBarChangeExtraListener(this);
        // Applied as soon as the seek bar views exist; each SettingChangedEvent applies it again.
        updateScrollBarPosition();
        this.bannerAdLayout = findViewById(R.id.main_banner_ad_layout);
        this.flipTopIcon = findViewById(R.id.flip_top);
        this.flipTopIcon.setOnClickListener(this);
        this.navigationFlipper = findViewById(R.id.navigation_flipper);
        ViewGroup homeParent = findViewById(R.id.main_home_parent);
        this.homePageHolder = new HomePageHolder(this, homeParent);
        ViewGroup mainWebParent = findViewById(R.id.main_web_parent);
        TabItemCallback tabItemCallback = new TabItemCallback(this);
        // One TabItemCallback fills two listener slots. This activity is the
        // WebController.Callback, and the saved state goes to the controller so it can restore
        // from it.
        WebController webController = new WebController(this, mainWebParent, tabItemCallback, tabItemCallback, this.homePageHolder, this, savedInstanceState);
        BrowserController.getInstance().setWebController(webController);
        BrowserController.getInstance().setHomePageHolder(this.homePageHolder);
        BrowserController.getInstance().setBrowserListener(this);
        this.webViewListener = new WebViewListener(this); // 监听一些页面的变动
        BrowserController.getInstance().setWebListener(this.webViewListener);
        this.quickFlipController = new QuickFlipController(findViewById(R.id.quick_flip_parent));
        this.quickFlipController.setListener(this);
        //截屏预览相关
        findViewById(R.id.screenshot_close).setOnClickListener(this);
        TextView shareText = findViewById(R.id.screenshot_share);
        shareText.setOnClickListener(this);
        TextView saveText = findViewById(R.id.screenshot_save);
        saveText.setOnClickListener(this);
        // Outlines the share and save buttons in the theme color. A background that is not a
        // GradientDrawable makes the cast throw, and the button is left as it is.
        try {
            int stroke = DensityUtils.dpToPx(this, 1.0f);
            ((GradientDrawable) shareText.getBackground()).setStroke(stroke, ThemeManager.getInstance().getPrimaryColor());
            ((GradientDrawable) saveText.getBackground()).setStroke(stroke, ThemeManager.getInstance().getPrimaryColor());
        } catch (Exception e) {

        }

        screenshotLayout = findViewById(R.id.screenshot_layout);
        screenshotImage = findViewById(R.id.screenshot_image);

        this.suggestionHelper = new SuggestionHelper(this, this.urlInput);
        this.findBar = new PageFindBar(this);
        this.pageController = new PageNavigator(this);
        this.gestureDetector = new GestureDetector(this, new BackForwardGestureListener(this));
        this.menuController = new MainMenu(this, findViewById(R.id.main_menu_parent), this.navigationFlipper);
        this.notificationController = new NotificationController(this);
        // A recreated activity skips the launch intent, so it is not handled twice.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        // Message kind 3 makes MainHandler refresh the notification three seconds after setup.
        this.handler.sendEmptyMessageDelayed(3, 3000);
        updateWallpaperHeight();
        loadWallpaper();
        showSkinDialog(this);

        // 添加监听，服务出现变化时，刷新首页
        GiftRepository.getInstance().addListener(new DataObserver.DataChangeListener() {
            @Override
            public void onDataChanged() {
                // Each repository change filters the gifts again, then reloads and redraws the
                // home page items.
                loadGifts();
                homePageHolder.getHomePage().reloadItems();
                homePageHolder.getHomePage().notifyChanged();
            }
        });

        DownloadTaskManager.getInstance().setDownloadListener(new DownloadStateListener() {
            @Override
            public void onStorageRequired() {
                // A download that needs storage requests the permission with code 3.
                PermissionHelper.requestStoragePermission(MainActivity.this, 3);
            }
        });

        // 监听权限申请结果
        PermissionManager.getInstance().addListener(this);

        this.refreshLayout = findViewById(R.id.swipe_refresh_layout);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setColorSchemeColors(ThemeManager.getInstance().getPrimaryColor());
        // The refresh spinner starts just below the title bar and moves 50 pixels further down.
        this.refreshLayout.setProgressViewOffset(false, this.titleHeight, this.titleHeight + 50);
        this.refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // Any non-zero scroll state from BrowserController counts as not at the top, so
                // the pull scrolls the page instead of starting a refresh.
                return BrowserController.getInstance().getScrollState() != 0;
            }
        });
        BridgeFullLayout videoLayout = findViewById(R.id.web_view_video);
        videoLayout.setOnBrightnessCallback(new BridgeFullLayout.BrightnessCallback() {
            @Override
            public float getBrightness() {
                // Returns -1 while brightness follows the system. Otherwise it returns the stored
                // 0 to 255 level, defaulting to the system level, as a percentage: a stored 128
                // gives 128 / 255 * 100, about 50.2.
                boolean mBrightnessBySys = AppPreferences.getInstance().getBoolean("prisario_mBrightnessBySys", true);
                if (mBrightnessBySys) {
                    return -1;
                }
                int brightness = BrightnessUtils.getSystemBrightness(MainActivity.this);
                int mBrightness = AppPreferences.getInstance().getInt("prisario_mBrightness", brightness);
                return (mBrightness * 1.0f / 255) * 100;
            }
        });

        UpdateDialogController.getInstance().onMainActivityCreated(this, savedInstanceState);

        StatusBarUtils.applyTransparentStatus(this);

        // 注册下载广播监听
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadNotificationIntents.handleDownloadIntent(MainActivity.this, intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prisario.browser.download.pause");
        filter.addAction("com.prisario.browser.download.restore");
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }
    }

    public void toggleMenu() {
        // Closing hides the menu on screen; opening always builds a new MainMenu before showing
        // it.
        if (this.menuController.isShowing()) {
            this.menuController.hide();
            return;
        }
        this.menuController = new MainMenu(this, findViewById(R.id.main_menu_parent), this.navigationFlipper);
        this.menuController.show();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    public void sniffResources() {
        // With sniffed resources, shows them in a dialog and clears the client's new-resource
        // flag. With none, shows only a message. Nothing happens when no web view is current.
        if (BrowserController.getInstance().getCurrentWebView() != null) {
            CustomWebViewClient customWebViewClient = BrowserController.getInstance().getCurrentWebView().getCustomWebViewClient();
            List<DownloadFile> resources = customWebViewClient.getSniffedResources();
            if (resources != null && resources.size() > 0) {
                this.resourceSnifferDialog = new ResourceSnifferDialog(this, resources);
                this.resourceSnifferDialog.show();
                customWebViewClient.setHasNewResource(false);
                return;
            }
            ToastUtils.showMessage(this, R.string.resource_sniffer_no_resource);
        }
    }

    @Override
    public boolean interceptLaunch() {
        // Registering happens before the early-finish check. onDestroy checks registration before
        // unregistering.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // A launch whose data string equals that fixed address and which carries a non-empty extra
        // keyed by this package name closes the app. It returns true so the normal launch does not
        // continue.
        if (intent != null && "http://www.prisario.com".equals(intent.getDataString()) && !TextUtils.isEmpty(intent.getStringExtra(getPackageName()))) {
            ThemeManager.getInstance().finishApp(this);
            finish();
            return true;
        }
        ActivityTasks.handleIntent(getIntent());
        return super.interceptLaunch();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        super.setFullScreen(fullScreen);
        // The flag is stored before updateWallpaperHeight runs, because that method reads the
        // stored value. Full screen only affects web pages: on the home page the title and
        // navigation stay and the restore icon stays hidden.
        this.fullScreen = fullScreen;
        AppPreferences.getInstance().putBoolean("prisario_is_full_sceen", this.fullScreen);
        this.titleLayout.setVisibility(this.fullScreen && !isHome() ? View.GONE : View.VISIBLE);
        this.recoverMenuIcon.setVisibility(this.fullScreen && !isHome() ? View.VISIBLE : View.GONE);
        this.navigationFlipper.setVisibility(!this.fullScreen || isHome() ? View.VISIBLE : View.GONE);
        refreshSystemBars();
        this.updateWallpaperHeight();
    }

    @Override
    public void onCurrentTabChanged(int currentTabIndex) {
        this.pageController.updateTabCount();
    }

    @Override
    public void onThemeChanged() {
        // Reapplies every themed piece in turn. A failure at any step is logged and skips the
        // remaining steps, including the wallpaper reload at the end.
        try {
            super.onThemeChanged();
            this.recoverMenuIcon.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getPrimaryColor(), 1));
            this.recoverMenuIcon.setAlpha(0.72f);
            applyTitleStyle();
            BrowserController.getInstance().refreshTabs();
            homePageHolder.applyTheme();
            this.pageController.applyTheme();
            this.appBarLayout.setBackgroundColor(DrawableHelper.getSelectorColor(isHome()));
            updateForegroundColor();
            BrowserUtils.applyStatusBarTheme(this);
            this.findBar.updateBackground();
            ImageViewCompat.setImageTintList(this.flipTopIcon, new ColorStateList(new int[][]{ThemeStates.STATE_ENABLED}, new int[]{ThemeManager.getInstance().isNightMode() ? -11775396 : -10066330}));
            this.flipTopIcon.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.flip_top_bg_night : R.drawable.flip_top_bg_day);
            this.webSeekBar.setThumb(ResourcesCompat.getDrawable(getResources(), ThemeManager.getInstance().isNightMode() ? R.drawable.seek_thumb_night : R.drawable.seek_thumb_day, getTheme()));
            loadWallpaper();
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedList) {
        // Maps permission request codes to dialog codes: 3002 to 1, the skin flow, and 3006 to 3.
        // Other codes show nothing.
        if (requestCode == 3002) {
            showPermissionDialog(1);
        } else if (requestCode == 3006) {
            showPermissionDialog(3);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector only watches. The event always goes on to super, so views still receive it.
        if (this.gestureEnabled && this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress) {
        CustomWebView webView = BrowserController.getInstance().getCurrentWebView();
        if (webView == null) {
            return;
        }
        // Maps seek progress to a page offset: content height times scale times progress divided
        // by max. For example, content 4000 at scale 1.5 with progress 50 of 100 gives 3000. Each
        // move restarts the one-second hide timer.
        int scrollY = (int) (webView.getContentHeight() * webView.getScale() * progress / seekBar.getMax());
        webView.scrollTo(0, scrollY);
        handler.removeMessages(MSG_HIDE_FLIP);
        handler.sendEmptyMessageDelayed(MSG_HIDE_FLIP, FLIP_INTERVAL);
    }

    @Override
    public void onPreviousPage() {
        BrowserController.getInstance().prevPage();
    }

    @Override
    public void onAutoNightCheck() {
        updateAutoNightMode();
    }

    @Override
    public void onNextPage() {
        BrowserController.getInstance().nextPage();
    }

    @Override
    public void onNavStateChanged(boolean canGoBack, boolean canGoForward) {
        // refreshUi runs first so the home-based visibility is set. Then come the scroll flags, a
        // re-check of the flip icon with -1, and a replay of full screen.
        this.pageController.updateNavState(canGoBack, canGoForward);
        refreshUi();
        updateAppBarScroll();
        updateFlipTopVisibility(-1);
        refreshAppBarState();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantedList) {
        // Only 3002, the skin flow's request, continues by opening the gallery.
        if (requestCode == 3002) {
            BrowserUtils.pickImageFromGallery(this, MainActivity.REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // HomeIconPicker sees every result before the switch. Any exception in the block is
        // swallowed, so a failing branch ends quietly.
        try {
            HomeIconPicker.onActivityResult(this, requestCode, resultCode, data);
            switch (requestCode){
                // Code 200 reloads settings and the home page only when PreferenceChanged is set.
                // Toolbar height, scroll flags and window style are reapplied on every OK result.
                case 200:
                    if (resultCode == RESULT_OK) {
                        if (data != null && data.getBooleanExtra("PreferenceChanged", false)) {
                            BrowserController.getInstance().applySettings();
                            getHomePageHolder().getHomePage().reloadSettings();
                            if (!isHome()) {
                                quickFlipController.show();
                            }
                            SearchMenu.refreshIcon(selectSearchButton);
                        }
                        int toolBar = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
                        // Outside mode 1 the flipper gets back its full titleHeight, undoing any
                        // shrink from the offset listener.
                        if (toolBar != 1) {
                            ViewGroup.LayoutParams params = navigationFlipper.getLayoutParams();
                            params.height = titleHeight;
                            navigationFlipper.setLayoutParams(params);
                        }
                        if (toolBar == 2) {
                            this.disableAppBarScroll();
                        } else {
                            this.updateAppBarScroll();
                        }
                        WindowStyleUtils.apply(this, AppPreferences.getInstance().getInt("LockWindowStyle", 0));
                    }
                    break;
                case REQUEST_FILE_CHOOSER:
                    // The newer callback takes priority. The legacy one receives the data URI only
                    // on an OK result with data, and null otherwise.
                    if (uploadMessage != null || fileChooserCallback != null) {
                        Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                        if (fileChooserCallback != null) {
                            handleFileChooserResult(requestCode, resultCode, data);
                        } else if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(result);
                            uploadMessage = null;
                        }
                    }
                    break;
                case 3003:
                    // Opens the gallery only if image permission is now held; otherwise nothing
                    // follows.
                    if (PermissionHelper.hasMediaPermission(this, "image")) {
                        BrowserUtils.pickImageFromGallery(this, REQUEST_PICK_IMAGE);
                    }
                    break;
                case 205:
                    if (resultCode == RESULT_OK) {
                        homePageHolder.getHomePage().notifyChanged();
                    }
                    break;
                case REQUEST_VOICE:
                    if (resultCode == RESULT_OK) {
                        // Only the first recognition result is searched.
                        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (results.size() > 0) {
                            loadQuery(results.get(0));
                        }
                    }
                    break;
                case REQUEST_PICK_IMAGE:
                    if (data != null) {
                        // The picked image goes to CropImageActivity with a timestamped output
                        // file under the skin directory, for example the directory path followed
                        // by the current milliseconds. The flow ends early when the path can't be
                        // resolved or the directory can't be created.
                        String imagePath = BrowserUtils.getPathFromUri(this, data.getData());
                        if (TextUtils.isEmpty(imagePath)) {
                            ToastUtils.showToast(this, R.string.skin_result_null);
                            endSkinFlow();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        pendingImagePath = ThemeActivity.SKIN_DIR + System.currentTimeMillis();
                        File skinDir = new File(ThemeActivity.SKIN_DIR);
                        if (!skinDir.exists() && !skinDir.mkdirs()) {
                            endSkinFlow();
                            return;
                        }
                        bundle.putParcelable("output", Uri.fromFile(new File(pendingImagePath)));
                        Intent cropIntent = new Intent(this, CropImageActivity.class);
                        cropIntent.putExtras(bundle);
                        cropIntent.setData(data.getData());
                        startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
                        // Returns without ending the flow; it continues when the crop result
                        // arrives.
                        return;
                    }
                    // A pick that returns no data, as when cancelled, ends the flow.
                    endSkinFlow();
                    break;
                // The path is saved only on success, but the skin-picking flow ends either
                // way.
                case REQUEST_CROP_IMAGE:
                    if (resultCode == RESULT_OK) {
                        BookmarkDbManager.getInstance().saveWallpaper(pendingImagePath);
                        ThemeManager.getInstance().setWallpaperPath(pendingImagePath);
                        ThemeManager.getInstance().setWallpaperType(999);
                    }
                    endSkinFlow();
                    break;
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in a fixed order: screenshot preview, find bar, menu, full-screen
        // video, page history, and finally exit.
        if (screenshotLayout.getVisibility() == View.VISIBLE) {
            screenshotLayout.setVisibility(View.GONE);
            // Under the screenshot workers' lock, so a share still writing the bitmap finishes
            // first.
            synchronized (this) {
                if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                    screenshotBitmap.recycle();
                }
            }
            return;
        }
        if (this.findBar.isShowing()) {
            hideFindBar();
        } else if (this.menuController.isShowing()) {
            this.menuController.hide();
        } else if (BrowserController.getInstance().getCurrentWebView() != null && BrowserController.getInstance().getCurrentWebView().getCustomChromeClient().getFullscreenHolder() != null && BrowserController.getInstance().getCurrentWebView().getCustomChromeClient().getFullscreenHolder().isShowing()) {
            BrowserController.getInstance().getCurrentWebView().getCustomChromeClient().getFullscreenHolder().exit();
        } else if (BrowserController.getInstance().canGoBack()) {
            BrowserController.getInstance().goBack();
        } else {
            exitBrowser();
        }
    }

    public void exitBrowser() {
        // Cleanup runs as a callback from ActivityTasks. The steps share one try, so a failure
        // skips the remaining steps and is only logged.
        ActivityTasks.exitWithCallback(this, new Runnable() {
            public void run() {
                try {
                    ThemeManager.getInstance().setExitFlag(false);
                    BrowserController.getInstance().stopAll();
                    BrowserUtils.clearDataOnExit(MainActivity.this);
                    ((App) AppContext.getInstance().getApp()).clearAppData();
                } catch (Exception e) {
                    LogUtils.error(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any click first closes an open menu, then handles its own action.
        if (this.menuController.isShowing()) {
            this.menuController.hide();
        }
        switch (v.getId()) {
            case R.id.main_icon_cancel:
                BrowserController.getInstance().cancelLoad();
                break;
            case R.id.main_icon_mic:
                startVoiceSearch();
                break;
            case R.id.main_icon_go:
                this.suggestionHelper.search(this.urlInput.getText().toString());
                break;
            case R.id.main_icon_refresh:
                BrowserController.getInstance().reload();
                break;
            case R.id.main_icon_search:
                SearchActivity.start(this);
                break;
            case R.id.recover_menu:
                // Leaves full screen and keeps the menu's full-screen toggle in step.
                setFullScreen(false);
                if (this.menuController != null) {
                    this.menuController.updateFullScreen();
                }
                ToastUtils.showToast(this, R.string.full_screen_off);
                break;
            case R.id.flip_top:
                // Calls nextPage, then scrolls to the top and resets the seek bar to 0.
                BrowserController.getInstance().nextPage();
                BrowserController.getInstance().scrollTo(0, 0);
                this.webSeekBar.setProgress(0);
                break;
            case R.id.screenshot_close:
                screenshotLayout.setVisibility(View.GONE);
                synchronized (this) {
                    if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                        screenshotBitmap.recycle();
                    }
                }
                break;
            case R.id.screenshot_share:
                // Share runs on a worker under the activity lock. The bitmap is written to a temp
                // file and kept, so the preview can still be saved or closed afterwards.
                ExecutorPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (MainActivity.this) {
                            if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                                File file = BrowserUtils.saveImage(screenshotBitmap, "ScreenshotTemp.jpg", false);
                                if (file != null) {
                                    BrowserUtils.shareImage(MainActivity.this, file.getPath());
                                }
                            }
                        }
                    }
                });
                break;
            case R.id.screenshot_save:
                // Save hides the preview at once, then writes a timestamped file and recycles the
                // bitmap on the worker while holding the lock.
                screenshotLayout.setVisibility(View.GONE);
                ExecutorPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (MainActivity.this) {
                            if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                                String filename = "Screenshot_" + System.currentTimeMillis() + ".jpg";
                                BrowserUtils.saveImage(screenshotBitmap, filename, true);
                                screenshotBitmap.recycle();
                            }
                        }
                    }
                });
                break;
            case R.id.select_search_btn:
                KeyboardUtils.hideKeyboard(this.urlInput, this);
                SearchMenu searchMenu = new SearchMenu(this);
                searchMenu.setAnchor(this.selectSearchButton);
                searchMenu.show(v);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each part is checked for null because the dialogs exist only after first use.
        if (this.homePageHolder != null) {
            this.homePageHolder.applyConfiguration(newConfig);
        }
        if (this.resourceSnifferDialog != null) {
            this.resourceSnifferDialog.updateConfiguration(newConfig);
        }
        if (this.skinDialog != null) {
            this.skinDialog.updateWindowLayout(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver and the permission listener are removed before super.onDestroy. The rest is
        // released afterwards, each step guarded against views or helpers that were never set.
        if (this.downloadReceiver != null) {
            unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
        PermissionManager.getInstance().removeListener(this);
        super.onDestroy();
        if (this.findBar != null) {
            this.findBar.unregisterLayoutListener();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (this.notificationController != null) {
            this.notificationController.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeEvent event) {
        wallpaperImage.setVisibility(View.VISIBLE);
        // The brightness dialog is posted through the handler only while the activity is resumed,
        // night mode is on and the dialog has not been shown before. MainHandler clears that
        // first-show flag.
        if (resumed && ThemeManager.getInstance().isNightMode() && AppPreferences.getInstance().isFirstShowBrightness()) {
            Message msg = new Message();
            msg.what = MSG_SHOW_BRIGHTNESS;
            handler.sendMessage(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadTaskEvent event) {
        ActionMessageDialog.create(this, event.message, ThemeManager.getInstance().isNightMode()).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadingEvent event) {
        ToastUtils.showToast(this,R.string.downloading2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommandEvent event) {
        // Codes: 100 clears the cache; 101 reapplies settings and reloads; 103 rereads the
        // auto-night preferences and applies them; 104 refreshes the notification; 105 closes all
        // tabs; 107 and 1201 open the String value with false and true; 1200 goes back; 1202 sets
        // the flip icon from an Integer value. Other codes are ignored.
        switch (event.getCode()) {
            case 100:
                BrowserController.getInstance().clearCache();
                break;
            case 101:
                BrowserController.getInstance().applySettings();
                BrowserController.getInstance().reload();
                break;
            case 103:
                autoNightEnabled = AppPreferences.getInstance().getBoolean("prisario_auto_night_on_off", false);
                nightStartTime = AppPreferences.getInstance().getLong("prisario_night_on_time", DEFAULT_NIGHT_TIME_MINUTES);
                dayStartTime = AppPreferences.getInstance().getLong("prisario_day_on_time", DEFAULT_DAY_TIME_MINUTES);
                updateAutoNightMode();
                break;
            case 104:
                updateNotification();
                break;
            case 105:
                BrowserController.getInstance().closeAllTabs();
                break;
            case 107:
                BrowserController.getInstance().openUrlOrQuery((String) event.getValue(), false);
                break;
            case 1200:
                BrowserController.getInstance().goBack();
                break;
            case 1201:
                BrowserController.getInstance().openUrlOrQuery((String) event.getValue(), true);
                break;
            case 1202:
                this.updateFlipTopVisibility((Integer) event.getValue());
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileDownloadedEvent event) {
        ActionMessageDialog.createWithAction(this, event.message, ThemeManager.getInstance().isNightMode()).setAction(new ActionMessageDialog.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                // The action opens the downloaded file in the browser as a file URI.
                loadQuery(Uri.fromFile(new File(event.filePath)).toString());
            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenBackgroundTabEvent event) {
        this.homePageHolder.getHomePage().openInBackground(false, event.url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenIncognitoAction event) {
        if (event.url != null) {
            this.homePageHolder.getHomePage().openInNewTab(true, event.url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UrlListBuilder event) {
        // The home page list is refilled in place, then the same list goes back to setItems with
        // true.
        getHomePageHolder().getHomePage().items.clear();
        getHomePageHolder().getHomePage().items.addAll(event.getUrls());
        HomeController homePage = getHomePageHolder().getHomePage();
        homePage.setItems(homePage.items, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenInNewTabAction event) {
        this.homePageHolder.getHomePage().openInNewTab(false, event.url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextListEvent event) {
        // Text items go to the home page with false, unlike the URL list above.
        getHomePageHolder().getHomePage().setItems(event.getText(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SettingChangedEvent event) {
        this.updateScrollBarPosition();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NightModeEvent event) {
        // Refreshes the theme first, then the overlay and title colors that depend on night mode.
        this.refreshTheme();
        this.updateForegroundColor();
        this.applyTitleStyle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Quick page flip reacts to the volume keys only when it is enabled and the stored flip
        // index is 1. Volume up goes to the next page and volume down to the previous
        // one. If music is playing, only a warning is shown and the key falls through to super, so
        // the volume still changes. If the flip call returns false, the key also falls through.
        if (PreferenceStore.getInstance().getBoolean("prisario_quick_page_flip_enable", BrowserSettings.getInstance().getConfig().quickFlipEnabled) && PreferenceStore.getInstance().getInt("prisario_quick_page_flip_index", BrowserSettings.getInstance().getConfig().quickFlipIndex) == 1) {
            if (keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (!isMusicActive()) {
                        if (BrowserController.getInstance().prevPage()) {
                            return true;
                        }
                    } else {
                        ToastUtils.showWarning(this, getString(R.string.valume_btn_conflict));
                    }
                }
            } else if (!isMusicActive()) {
                if (BrowserController.getInstance().nextPage()) {
                    return true;
                }
            } else {
                ToastUtils.showWarning(this, getString(R.string.valume_btn_conflict));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BrowserController.getInstance().trimMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so a ThemeEvent that arrives while paused does not post the brightness
        // dialog.
        this.resumed = false;
        BrowserController.getInstance().pauseWebViews();
        if (this.homePageHolder != null) {
            this.homePageHolder.getHomePage().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        // Web views resume before the home page, mirroring onPause, and the search icon is
        // refreshed afterwards.
        BrowserController.getInstance().resumeWebViews();
        if (this.homePageHolder != null) {
            this.homePageHolder.getHomePage().onResume();
        }
        SearchMenu.refreshIcon(this.selectSearchButton);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // BrowserController saves its own state next to the activity bundle; initView passes the
        // bundle to the WebController when the activity is recreated.
        BrowserController.getInstance().saveState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A finishing activity destroys all tabs; an ordinary stop only stops them.
        if (isFinishing()) {
            BrowserController.getInstance().destroyTabs();
        } else {
            BrowserController.getInstance().stopAll();
        }
    }

    @Override
    public void onRefresh() {
        BrowserController.getInstance().reload();
        // The spinner is cleared after a fixed second, not when the reload finishes.
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000L);
    }

    public void enableAppBarScroll() {
        int hideToolBarMode = AppPreferences.getInstance().getInt("prisario_hide_tool_bar_mode", 0);
        if (hideToolBarMode <= 1) {
            View toolbarChild = this.appBarLayout.getChildAt(0);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarChild.getLayoutParams();
            // The toolbar scrolls away with content and returns on any upward scroll. Mode 2 never
            // gets scroll flags.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            toolbarChild.setLayoutParams(params);
        }
    }

    @Override
    public void onWebScrollChanged(WebView webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY, boolean userScroll) {
        // Only user scrolls update the seek bar. A step of 40 or more shows it and turns on
        // pull-to-refresh. Progress is scrollY divided by content height times scale: 3000 on
        // content 4000 at scale 1.5 gives 0.5, which is 50 of a max of 100. While the bar is
        // visible, each scroll restarts the hide timer.
        if (userScroll) {
            if (Math.abs(scrollY - oldScrollY) >= 40) {
                webSeekBar.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(true);
            }
            float progress = webView.getScrollY() / (webView.getContentHeight() * webView.getScale());
            webSeekBar.setProgress((int) (progress * webSeekBar.getMax()));
            if (webSeekBar.getVisibility() == View.VISIBLE) {
                handler.removeMessages(MSG_HIDE_FLIP);
                handler.sendEmptyMessageDelayed(MSG_HIDE_FLIP, FLIP_INTERVAL);
            }
        }
    }

    public void closeMenu() {
        if (this.menuController.isShowing()) {
            this.menuController.hide();
        }
    }

    public void showFindBar() {
        if (this.findBar != null) {
            this.findBar.show();
        }
    }

    public void hideFindBar() {
        if (this.findBar != null) {
            this.findBar.hide();
        }
    }

    public HomePageHolder getHomePageHolder() {
        return this.homePageHolder;
    }

    public boolean isHome() {
        return BrowserController.getInstance().isHomePage();
    }

    public boolean isTabPageVisible() {
        // True only while the home page's tab page is showing; the activity filter in handleIntent
        // depends on this.
        return getHomePageHolder().getHomePage().isShowing();
    }


    public boolean isMusicActive() {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Returns false when the audio service is unavailable, so the volume keys then turn pages.
        return am != null && am.isMusicActive();
    }

    public void disableAppBarScroll() {
        // Clearing the flags pins the toolbar whatever the tool bar mode is.
        View toolbarChild = this.appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarChild.getLayoutParams();
        params.setScrollFlags(0);
        toolbarChild.setLayoutParams(params);
    }


    /**
     * Dispatches delayed work for the activity. A message that arrives after the activity has been
     * collected is dropped, and any exception while handling one is swallowed.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        MainHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                MainActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                switch (msg.what) {
                    case MainActivity.MSG_SHOW_BRIGHTNESS:
                        // One dialog is reused. Clearing the first-show flag stops later
                        // ThemeEvents from posting it again.
                        if (activity.brightnessDialog == null) {
                            activity.brightnessDialog = new BrightnessDialog(activity);
                        }
                        activity.brightnessDialog.show();
                        AppPreferences.getInstance().setFirstShowBrightness(false);
                        break;
                    case MainActivity.MSG_HIDE_FLIP:
                        // Hides the seek bar and the flip icon together once the one-second timer
                        // from scrolling or seeking runs out.
                        activity.webSeekBar.setVisibility(View.GONE);
                        activity.updateFlipTopVisibility(View.GONE);
                        break;
                    case 3:
                        activity.updateNotification();
                        break;
                }

            } catch (Exception ex) {
                // Ignored
            }
        }
    }
}
