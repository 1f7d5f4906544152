/*
 * Copies data from two older storage formats into the current stores, with one method each for web
 * settings, downloads, bookmarks and browsing history. Each method first checks its own done-flag
 * in AppPreferences and returns at once if the flag is set. It sets the flag only when its data
 * has been copied or there was nothing to copy, so a failed step is retried on a later launch.
 * Bookmarks and history are read from first-version sources when present, otherwise from the
 * second-version database "browser.db" through BookmarkDbManager. Copied rows are then deleted
 * from that database.
 */
package browser.migrate;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import util.DbUtils;
import util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import app.ui.AppPreferences;
import app.ui.BrowserUtils;
import data.HistoryManager;
import store.PreferenceStore;
import theme.ThemeManager;
import skin.SkinPreferences;

/**
 * 旧版本数据恢复工具。
 */
public class LegacyDataRestorer {

    /**
     * 恢复网页设置
     */
    public static void restoreWebSettings() {
        if (AppPreferences.getInstance().getBoolean("prisario_restore_web_setting", false)) {
            return;
        }
        // The two tables are parallel: oldKey[g][i] is copied to newKey[g][i]. Each of the three
        // groups holds one value type: ints, booleans, and strings.
        String[][] oldKey = {
                new String[]{"TextSizeChage", "SearchEngine", "ClickScrollType", "Flash"},
                new String[]{"ResetTab", "ResetTab_Private", "Window", "prisario_web_support_zoom", "PassWord", "prisario_flip_top_on_off", "Cookies", "prisario_pic", "Java"},
                new String[]{"download", "prisario_web_view_agent",}
        };
        String[][] newKey = {
                new String[]{"prisario_text_size_change", "prisario_search_engine", "prisario_quick_page_flip_index", "prisario_web_flash"},
                new String[]{"prisario_restore_trace_web", "prisario_restore_no_trace_web", "prisario_window_enable", "prisario_web_support_zoom", "prisario_save_password", "prisario_flip_top_on_off", "prisario_cookies_enable", "prisario_load_image_mode", "prisario_js_enable"},
                new String[]{"prisario_download_dir", "prisario_web_view_agent",}
        };
        for (int i = 0; i < newKey[0].length; i++) {
            if ("prisario_web_flash".equals(newKey[0][i])) {
                // The old Flash value was an int; it becomes true when it equals 1, and a missing
                // value counts as 1, so the result is true.
                PreferenceStore.getInstance().putBoolean(newKey[0][i], AppPreferences.getInstance().getInt(oldKey[0][i], 1) == 1);
            } else {
                // When no old value exists, text size gets 100 and the other int settings get 0.
                int defaultValue = "prisario_text_size_change".equals(newKey[0][i]) ? 100 : 0;
                PreferenceStore.getInstance().putInt(newKey[0][i], AppPreferences.getInstance().getInt(oldKey[0][i], defaultValue));
            }
        }
        for (int i = 0; i < newKey[1].length; i++) {
            if ("prisario_load_image_mode".equals(newKey[1][i])) {
                // The old image flag becomes an int mode: true or missing gives 0, false gives 2.
                PreferenceStore.getInstance().putInt(newKey[1][i], AppPreferences.getInstance().getBoolean(oldKey[1][i], true) ? 0 : 2);
            } else {
                // The boolean settings default to true, except the private-tab restore and the
                // window setting, which default to false when no old value exists.
                boolean defaultValue = !"prisario_restore_no_trace_web".equals(newKey[1][i]) && !"prisario_window_enable".equals(newKey[1][i]);
                PreferenceStore.getInstance().putBoolean(newKey[1][i], AppPreferences.getInstance().getBoolean(oldKey[1][i], defaultValue));
            }
        }
        for (int i = 0; i < newKey[2].length; i++) {
            if ("prisario_download_dir".equals(newKey[2][i])) {
                // 下载路径
                PreferenceStore.getInstance().putString(newKey[2][i], AppPreferences.getInstance().getString(oldKey[2][i], Environment.DIRECTORY_DOWNLOADS));
            }

            if ("prisario_web_view_agent".equals(newKey[2][i])) {
                // User Agent
                PreferenceStore.getInstance().putInt(newKey[2][i], !("Mobile".equals(AppPreferences.getInstance().getString(oldKey[2][i], "Mobile"))) ? 1 : 0);
            }
        }

        String[] styleOldKey = {"prisario_style", "prisario_night",};
        String[] styleNewKey = {"prisario_style_index", "prisario_night_mode"};
        // The theme index and night mode go into SkinPreferences rather than PreferenceStore. A
        // missing theme index falls back to the default theme's index.
        SkinPreferences.getInstance().putInt(styleNewKey[0], AppPreferences.getInstance().getInt(styleOldKey[0], ThemeManager.getInstance().getDefaultTheme().index));
        SkinPreferences.getInstance().putBoolean(styleNewKey[1], AppPreferences.getInstance().getBoolean(styleOldKey[1], false));
        // This flag is written only after every key above has been copied, so an exception partway
        // through leaves the method to run again in full.
        AppPreferences.getInstance().putBoolean("prisario_restore_web_setting", true);
    }

    /**
     * 恢复下载任务
     */
    public static void restoreDownloads() {
        if (AppPreferences.getInstance().getBoolean("prisario_restore_download", false)) {
            return;
        }
        try {
            int downloadCount = AppPreferences.getInstance().getInt("DownloadListSize", 0);
            LogUtils.log("JohnDoeLog", "恢复下载文件Count = " + downloadCount);
            if (downloadCount > 0) {
                // A missing id slot is stored as -1 and passed on with the rest.
                List<Long> downloadIds = new ArrayList<Long>(downloadCount);
                for (int i = 0; i < downloadCount; i++) {
                    downloadIds.add(AppPreferences.getInstance().getLong("DownloadlistValue" + i, -1L));
                }
                // If the history store rejects the ids, the method returns before setting the
                // flag, so the copy is retried on a later launch. With a count of 0 the flag is
                // set right away.
                if (downloadIds.size() != 0 && !HistoryManager.getInstance().addDownloads(downloadIds)) {
                    return;
                }
            }
            AppPreferences.getInstance().putBoolean("prisario_restore_download", true);

        } catch (Exception e) {
            // 空实现
        }
    }

    /**
     * 恢复书签
     */
    public static void restoreBookmarks(Context context) {
        if (AppPreferences.getInstance().getBoolean("prisario_restore_bookmark", false)) {
            return;
        }
        LegacyBookmarkReader bookmarkReader = new LegacyBookmarkReader(context);
        List<BookmarkItem> list = bookmarkReader.readLegacyBookmarks();
        // The first-version text files take priority. Only when they are missing or empty is the
        // second-version bookmark table read.
        if (list == null || list.size() == 0) {
            if (BrowserUtils.hasDatabaseFile(context, "browser.db")) {
                // 存在第二版的数据库
                Cursor cursor = null;
                try {
                    SQLiteDatabase sqLiteDatabase = BookmarkDbManager.getInstance().getDatabase();
                    cursor = sqLiteDatabase.query("bookmark", null, null, null, null, null, null);
                    LogUtils.log("JohnDoeLog", "第二版书签存在:" + cursor.getCount());

                    List<BookmarkItem> bookmarkItems = new ArrayList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            BookmarkItem bookmarkItem = new BookmarkItem();
                            bookmarkItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                            bookmarkItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                            bookmarkItem.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                            bookmarkItems.add(bookmarkItem);
                        }
                        while (cursor.moveToNext());
                    }

                    // When rows exist, the method returns whether or not the insert succeeded. On
                    // success the flag is set and the old table is emptied so rows are not copied
                    // twice. On failure both are left alone so the next launch can try again.
                    if (bookmarkItems.size() != 0) {
                        if (HistoryManager.getInstance().addBookmarks(bookmarkItems)) {
                            AppPreferences.getInstance().putBoolean("prisario_restore_bookmark", true);
                            LogUtils.log("JohnDoeLog", "删除浏览记录");
                            sqLiteDatabase.execSQL("delete from bookmark");
                        }
                        return;
                    }
                } catch (SQLException e) {
                    // 出错时不标记为已恢复
                    return;
                } finally {
                    // Only the cursor is closed, because the shared database belongs to
                    // BookmarkDbManager.
                    BookmarkDbManager.getInstance().closeCursor(cursor);
                }
            }
            // This is reached when there is no second-version database or its bookmark table is
            // empty. Both cases mean there is nothing to restore.
            AppPreferences.getInstance().putBoolean("prisario_restore_bookmark", true);
            return;
        }

        LogUtils.log("DBHelper", "第一版书签存在:" + list.size());

        try {
            int i = 1;
            // Sort order follows the line order of the text files, starting at 1. For example,
            // three bookmarks get sort values 1, 2 and 3.
            for (BookmarkItem bookmarkItem : list) {
                bookmarkItem.setSort(i++);
            }

            // The files are deleted only after a successful insert; on failure they stay and the
            // flag stays unset, so the next launch retries.
            if (HistoryManager.getInstance().addBookmarks(list)) {
                AppPreferences.getInstance().putBoolean("prisario_restore_bookmark", true);
                LogUtils.log("DBHelper", "删除第一版浏览记录");
                bookmarkReader.deleteLegacyFiles();
            }
        } catch (SQLException e) {
            // 空实现
        }
    }

    /**
     * 恢复浏览历史
     */
    public static void restoreUserHistory(Context context) {
        if (AppPreferences.getInstance().getBoolean("prisario_restore_user_history", false)) {
            return;
        }
        String tableName = null;
        SQLiteOpenHelper historyDbHelper = new LegacyHistoryDbHelper(context);
        // The first-version history database, which has its own helper, is checked before
        // "browser.db". When both exist, only the first-version table is read on this pass.
        if (BrowserUtils.hasDatabaseFile(context, historyDbHelper.getDatabaseName())) {
            LogUtils.log("JohnDoeLog", "第一版浏览记录存在");
            tableName = "history";
        } else if (BrowserUtils.hasDatabaseFile(context, "browser.db")) {
            LogUtils.log("JohnDoeLog", "第二版浏览记录存在");
            tableName = "user_history";
        }
        if (!TextUtils.isEmpty(tableName)) {
            SQLiteDatabase sqLiteDatabase = null;
            Cursor cursor = null;
            try {
                if ("history".equals(tableName)) {
                    sqLiteDatabase = historyDbHelper.getReadableDatabase();
                } else {
                    sqLiteDatabase = BookmarkDbManager.getInstance().getDatabase();
                }
                cursor = sqLiteDatabase.query(tableName, null, null, null, null, null, null);
                LogUtils.log("JohnDoeLog", "浏览记录总共:" + cursor.getCount());

                List<UserHistoryItem> itemList = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        UserHistoryItem userHistoryItem = new UserHistoryItem();
                        userHistoryItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        userHistoryItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                        String time = cursor.getString(cursor.getColumnIndex("time"));
                        long timeMillis;
                        try {
                            // A time that is missing or not numeric becomes the current time, so
                            // every item gets a usable timestamp.
                            timeMillis = Long.valueOf(time);
                        } catch (Exception e) {
                            timeMillis = System.currentTimeMillis();
                        }
                        userHistoryItem.setTime(timeMillis);
                        // Only first-version rows carry a "mark" column with the count.
                        int index = cursor.getColumnIndex("mark");
                        if (index != -1) {
                            userHistoryItem.setCount(cursor.getInt(index));
                        } else if ("user_history".equals(tableName)) {
                            Cursor bookmarkCursor = null;
                            try {
                                // For second-version rows the count is 1 when the URL also appears
                                // in the bookmark table; otherwise the item's count is left as it
                                // is. A failed lookup is ignored for that row only.
                                bookmarkCursor = sqLiteDatabase.query("bookmark", null, "url = ?", new String[]{userHistoryItem.getUrl()}, null, null, "sort desc");
                                if (bookmarkCursor != null) {
                                    if (bookmarkCursor.getCount() != 0) {
                                        userHistoryItem.setCount(1);
                                    }
                                }
                            } catch (Exception e) {
                                // 空实现
                            } finally {
                                DbUtils.close(bookmarkCursor, null);
                            }
                        }
                        itemList.add(userHistoryItem);
                    }
                    while (cursor.moveToNext());
                }
                if (itemList.size() != 0) {
                    if (HistoryManager.getInstance().addUserHistory(itemList)) {
                        AppPreferences.getInstance().putBoolean("prisario_restore_user_history", true);
                        LogUtils.log("JohnDoeLog", "删除浏览记录");
                        // After a successful insert, the second-version rows are deleted from the
                        // shared database. The first-version database is removed as a whole file
                        // instead.
                        if (!"history".equals(tableName)) {
                            sqLiteDatabase.execSQL("delete from user_history");
                        } else {
                            // 删除数据库
                            context.deleteDatabase(historyDbHelper.getDatabaseName());
                        }
                    }
                    // When rows exist, the method returns here, so the flag is set only if the
                    // insert succeeded.
                    return;
                }
            } catch (SQLException e) {
                // 空实现
            } finally {
                // The first-version database is opened by this method, so it is closed here
                // together with the cursor. For the shared database only the cursor is closed.
                if ("history".equals(tableName)) {
                    DbUtils.close(cursor, sqLiteDatabase);
                } else {
                    BookmarkDbManager.getInstance().closeCursor(cursor);
                }
            }
        }
        // This is reached when no old database exists, when the table is empty, or after an SQL
        // error, and in each case the flag is set so the step does not run again.
        AppPreferences.getInstance().putBoolean("prisario_restore_user_history", true);
    }

}
