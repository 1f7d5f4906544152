/*
 * Sets up the browser's shared singletons once per process, before any screen opens. onCreate
 * first gives the application to AppContext. It then wires theme, settings and window listeners,
 * switches logging off and runs the version migration. After that it configures the HTTP client,
 * resets per-launch preferences and counts launches. Last, it starts the download engine with its
 * notification intents and adds the launcher shortcuts. The download notification factory later
 * reads the context back from AppContext.
 */
package com.prisario.browser.activity;

import android.app.PendingIntent;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.explore.web.browser.R;
import com.lb.library.AndroidUtil;
import com.lzy.okgo.OkGo;

import core.ActivityTracker;
import util.AppContext;
import util.FileUtils;
import util.LogUtils;

import download.DownloadEngine;

import java.io.File;
import java.util.concurrent.TimeUnit;

import listener.WindowSettingsListener;
import listener.SettingsChangeListener;
import listener.ThemeChangeListener;

import locale.LocaleHelper;

import browser.migrate.VersionMigrator;

import okhttp3.OkHttpClient;

import privacy.NoTraceManager;

import settings.BrowserSettings;

import store.PreferenceStore;

import theme.ThemeManager;

import app.ui.AppPreferences;
import app.ui.BrowserUtils;
import app.ui.DownloadNotificationIntents;
import app.ui.ShortcutUtil;

import util.FontManager;

import window.WindowHelper;

public class App extends MultiDexApplication {

    /**
     * Resets per-launch state: tab size 0, full screen off and start tab -1. It runs on every
     * start and again from clearAppData.
     */
    private void initSettings() {
        AppPreferences.getInstance().setTabSize(0);
        AppPreferences.getInstance().putBoolean("prisario_is_full_sceen", false);
        PreferenceStore.getInstance().setStartTab(-1);
    }

    /**
     * The deleted folder path is BrowserUtils.webFolderPath followed by the package name and a
     * slash. AppContext is reset and no-trace mode is switched off after the files are gone.
     */
    public void clearAppData() {
        initSettings();
        FileUtils.deleteFile(new File(BrowserUtils.webFolderPath + getPackageName() + "/"));
        AppContext.getInstance().reset();
        NoTraceManager.getInstance().setEnabled(false);
    }

    private void initModules() {
        ThemeManager.getInstance().addListener(new ThemeChangeListener());
        ThemeManager.getInstance().refresh();
        BrowserSettings.getInstance().addListener(new SettingsChangeListener());
        WindowHelper.getInstance().addListener(new WindowSettingsListener());
    }

    /**
     * Applies the saved locale to the new configuration and rebuilds the launcher shortcuts before
     * passing the change to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        LocaleHelper.applyLocale(this, configuration);
        ShortcutUtil.addShortcuts(getApplicationContext());
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.enabled = false;
        AppContext.getInstance().init(this);
        initModules();
        AndroidUtil.init(this, -783738197);
        ActivityTracker.getInstance().register(this);
        FontManager.getInstance().init();
        VersionMigrator.migrate();
        WindowHelper.init(this);
        initNetwork();
        initSettings();
        // Launch counter. It reads the stored count, with 0 as the default, and writes it back
        // plus one, so the first launch stores 1.
        AppPreferences.getInstance().putInt("key_open_app_count", AppPreferences.getInstance().getInt("key_open_app_count", 0) + 1);
        // This switch is set to false again on every start.
        AppPreferences.getInstance().putBoolean("prisario_notification_on_off", false);

        // LocaleHelper asks this check whether English is chosen. The answer comes from the stored
        // switch at the time of each call, not at start-up.
        LocaleHelper.setLocaleCheck(new LocaleHelper.LocaleCheck() {
            @Override
            public boolean isEnglish() {
                return AppPreferences.getInstance().getSwitchEnglish();
            }
        });
        initNotification();
        ShortcutUtil.addShortcuts(this);
    }

    /**
     * Connect and read timeouts are both 20000 ms, which is 20 seconds. OkGo uses this client and
     * has a retry count of 2.
     */
    private void initNetwork() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000L, TimeUnit.MILLISECONDS);
        OkGo.getInstance().init(this).setOkHttpClient(builder.build()).setRetryCount(2);
    }

    /**
     * Gives the download engine its small notification icon and a factory for restore, pause and
     * content PendingIntents, each keyed by a download tag, and then starts the engine. The
     * factory fetches the context from AppContext on each call.
     */
    private void initNotification() {
        DownloadEngine.getInstance().setSmallIcon(R.drawable.ic_notification_download);
        DownloadEngine.getInstance().setIntentFactory(new DownloadEngine.PendingIntentFactory() {
            @Override
            public PendingIntent createRestoreIntent(String tag) {
                return DownloadNotificationIntents.createRestoreIntent(AppContext.getInstance().getContext(), tag);
            }

            @Override
            public PendingIntent createPauseIntent(String tag) {
                return DownloadNotificationIntents.createPauseIntent(AppContext.getInstance().getContext(), tag);
            }

            @Override
            public PendingIntent createContentIntent(String tag) {
                return DownloadNotificationIntents.createContentIntent(AppContext.getInstance().getContext(), tag);
            }
        });
        DownloadEngine.getInstance().start();
    }
}
