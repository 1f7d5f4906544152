/*
 * Runs once per app start to bring stored settings and data up to the current version, kept in
 * AppPreferences as "version_code". performUpgrade restores download ids, hands the version range
 * to the download restorer and applies the version-gated preference changes. It then starts the
 * older-data restore and records the new version. That restore runs in the background, and when it
 * finishes migrateQuickPageFlip runs a second time, because restoreWebSettings may have written
 * the quick page flip index only then.
 */
package browser.migrate;

import util.LogUtils;

import app.ui.AppPreferences;
import app.download.LegacyDownloadRestorer;
import store.PreferenceStore;
import settings.BrowserSettings;
import theme.ThemeManager;
import skin.SkinPreferences;
import util.AppContext;
import task.TaskBackground;
import task.TaskProgress;
import task.TaskResult;
import task.TaskRunner;

/**
 * 数据迁移工具。
 */
public class VersionMigrator {

    /**
     * The version written back to "version_code"; each step gated on one of the constants below
     * runs when the stored version is below that constant.
     */
    private static final int CURRENT_VERSION = 550;
    private static final int VERSION_THEME_STYLE = 298;
    private static final int VERSION_QUICK_PAGE_FLIP = 320;
    private static final int VERSION_CLEAR_CACHE = 330;

    /**
     * 进行数据迁移
     */
    public static void migrate() {
        // A missing version reads as 0, which marks a first install. At 0 every gated step below
        // runs.
        int versionCode = AppPreferences.getInstance().getInt("version_code", 0);
        performUpgrade(versionCode, CURRENT_VERSION);
    }

    private static void performUpgrade(int oldVersion, int versionCode) {
        ThemeManager.getInstance().firstInstall = oldVersion == 0;
        // The oldest version's download ids are copied first: the restore below reads them.
        LegacyDataRestorer.restoreDownloads();
        LegacyDownloadRestorer migrationHelper = new LegacyDownloadRestorer();
        migrationHelper.onUpgrade(oldVersion, versionCode);
        applyVersionUpgrades(oldVersion, versionCode);
        migrateLegacyData();
        if (oldVersion != CURRENT_VERSION) {
            AppPreferences.getInstance().putInt("version_code", CURRENT_VERSION);
        }
    }

    private static void applyVersionUpgrades(int oldVersion, int versionCode) {
        // Each step runs only when the range moves across its threshold. For example, a stored
        // version of 300 skips the theme step, because 300 ≥ 298, but runs the quick page flip
        // step (300 < 320) and the clear-on-exit step (300 < 330). A stored 550 runs none of them.
        if (oldVersion < VERSION_THEME_STYLE && versionCode >= VERSION_THEME_STYLE) {
            SkinPreferences.getInstance().putInt("prisario_style_index", ThemeManager.getInstance().getDefaultTheme().index);
        }
        if (oldVersion < VERSION_QUICK_PAGE_FLIP && versionCode >= VERSION_QUICK_PAGE_FLIP) {
            if (AppPreferences.getInstance().getInt("LockWindowStyle", 0) == 2) {
                AppPreferences.getInstance().putInt("LockWindowStyle", 0);
            }
            migrateQuickPageFlip();
            // The back/forward swipe setting is copied from the window-slide preference so its
            // stored value carries over under the new key.
            PreferenceStore.getInstance().putBoolean("prisario_side_slip_back_forward", AppPreferences.getInstance().isWindowSlide());
        }
        if (oldVersion < VERSION_CLEAR_CACHE && versionCode >= VERSION_CLEAR_CACHE) {
            // Each clear-on-exit value is read through the old accessor and written back under its
            // new key.
            AppPreferences.getInstance().putBoolean("clear_user_history_on_exit", AppPreferences.getInstance().isClearUserHistoryOnExit());
            AppPreferences.getInstance().putBoolean("clear_cookies_on_exit", AppPreferences.getInstance().isClearCookiesOnExit());
            AppPreferences.getInstance().putBoolean("clear_cache_on_exit", AppPreferences.getInstance().isClearCacheOnExit());
        }
    }

    private static void migrateQuickPageFlip() {
        boolean quickPageFlip = PreferenceStore.getInstance().getBoolean("prisario_quick_page_flip_enable", BrowserSettings.getInstance().getConfig().quickFlipEnabled);
        int quickPageFlipIndex = PreferenceStore.getInstance().getInt("prisario_quick_page_flip_index", -1);
        // -1 means no index has been stored yet, and in that case nothing is changed.
        if (quickPageFlipIndex == -1) {
            return;
        }
        // The enabled flag and the index are made to agree. For example, enabled with index 0 gets
        // the configured default index, while disabled with a nonzero index is switched to enabled
        // and keeps its index.
        if (quickPageFlip) {
            if (quickPageFlipIndex == 0) {
                PreferenceStore.getInstance().putInt("prisario_quick_page_flip_index", BrowserSettings.getInstance().getConfig().quickFlipIndex);
            }
        } else {
            if (quickPageFlipIndex != 0) {
                PreferenceStore.getInstance().putBoolean("prisario_quick_page_flip_enable", true);
            }
        }
    }

    private static void migrateLegacyData() {
        // 迁移旧版数据
        if (AppPreferences.getInstance().getBoolean("prisario_restore_user_history", false) &&
                AppPreferences.getInstance().getBoolean("prisario_restore_bookmark", false) &&
                AppPreferences.getInstance().getBoolean("prisario_restore_web_setting", false) &&
                AppPreferences.getInstance().getBoolean("prisario_restore_download", false)) {
            LogUtils.print("JohnDoeLog", "3.0.3版本数据迁移已完成，无需迁移。");
        } else {
            // The restores read databases and files, so they run on a background task. Web
            // settings go first because the quick page flip step in the result callback reads the
            // index they write.
            TaskRunner.create(null).background(new TaskBackground<Void, Void, Void, Void>() {
                @Override
                public Void doInBackground(Void sender, TaskProgress<Void> progress, Void... data) {
                    LegacyDataRestorer.restoreWebSettings();
                    LegacyDataRestorer.restoreDownloads();
                    LegacyDataRestorer.restoreUserHistory(AppContext.getInstance().getContext());
                    LegacyDataRestorer.restoreBookmarks(AppContext.getInstance().getContext());
                    LogUtils.print("JohnDoeLog", "3.0.3版本数据迁移完成。");
                    return null;
                }
            }).result(new TaskResult<Void, Void>() {
                @Override
                public void onResult(Void data, Void extraData) {
                    VersionMigrator.migrateQuickPageFlip();
                }
            }).execute();
        }
    }

}
