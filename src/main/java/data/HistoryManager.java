/*
 * A lazily built singleton wraps one SQLiteOpenHelper and turns rows into BookmarkItem and
 * UserHistoryItem objects and back. Every bookmark read goes through queryBookmarks, which fixes
 * the order: folders before bookmarks, then by id. The recursive walks collectChildren,
 * collectFolders and removeFolder build on that order. Each successful change to the bookmark
 * table tells WidgetDataManager that the widgets changed, while history-only writes do not. Bulk
 * imports run in one transaction and roll back on the first failed insert.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;
import com.explore.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;
import widgetdata.WidgetDataManager;
import www.ijoysoft.browser.databases.DatabaseHandler;

/**
 * The browser's own database: bookmarks and bookmark folders (a tree under the root id -1), the
 * browsing history (one row per URL; count is 1 for an entry starred in the history list, which
 * bookmarks its URL in the root folder; type 1 for a bookmarked URL), the ids of downloads left by
 * the old version, and the sites granted location access.
 */
public class HistoryManager {

    // Type of a bookmark row: 0 bookmark, 1 folder.
    public static final int TYPE_BOOKMARK = 0;
    public static final int TYPE_FOLDER = 1;
    /**
     * The parent_id of top-level rows. AUTOINCREMENT ids start at 1, so no row has this id.
     */
    public static final int ROOT_ID = -1;

    /**
     * volatile so the double-checked getInstance never hands out a half-built object.
     */
    private static volatile HistoryManager instance;
    private final DbHelper helper;

    private HistoryManager(Context context) {
        helper = new DbHelper(context);
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    // Built from AppContext's context on first use. Once the field is set, later
                    // calls skip the lock.
                    instance = new HistoryManager(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    // The database of the bookmark and history tables, for their backup.
    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Database file web_data.db at schema version 1; onCreate makes the tables when the
            // file is first opened.
            super(context, "web_data.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // parent_id points at the folder row that holds an entry, or is -1 at the top. The
            // key, time and count columns are stored as the item carries them.
            db.execSQL("CREATE TABLE bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                    + " type INTEGER, parent_id INTEGER, sort INTEGER, level INTEGER, item_key TEXT,"
                    + " create_time INTEGER, update_time INTEGER, visit_time INTEGER, visit_count INTEGER)");
            // url is the primary key, so each URL has one row, and updates, deletes and replacing
            // inserts all match by URL.
            db.execSQL("CREATE TABLE user_history (url TEXT PRIMARY KEY, title TEXT, time INTEGER,"
                    + " count INTEGER, type INTEGER)");
            // Only an id column, so reads take column 0.
            db.execSQL("CREATE TABLE download_ids (id INTEGER PRIMARY KEY)");
            // Keyed by origin, so a site has at most one row.
            db.execSQL("CREATE TABLE location_access (origin TEXT PRIMARY KEY, allow INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // ---- bookmarks ----

    private static ContentValues toValues(BookmarkItem item) {
        // id is left out: inserts get a fresh one and updates never change it.
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle());
        values.put("url", item.getUrl());
        values.put("type", item.getType());
        values.put("parent_id", item.getParentId());
        values.put("sort", item.getSort());
        values.put("level", item.getLevel());
        values.put("item_key", item.getKey());
        values.put("create_time", item.getCreateTime());
        values.put("update_time", item.getUpdateTime());
        values.put("visit_time", item.getLastVisitTime());
        values.put("visit_count", item.getVisitCount());
        return values;
    }

    private static BookmarkItem readBookmark(Cursor cursor) {
        BookmarkItem item = new BookmarkItem();
        // getColumnIndexOrThrow throws when a column is missing instead of reading index -1.
        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        item.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        item.setParentId(cursor.getInt(cursor.getColumnIndexOrThrow("parent_id")));
        item.setSort(cursor.getInt(cursor.getColumnIndexOrThrow("sort")));
        item.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("level")));
        item.setKey(cursor.getString(cursor.getColumnIndexOrThrow("item_key")));
        item.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
        item.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("update_time")));
        item.setLastVisitTime(cursor.getLong(cursor.getColumnIndexOrThrow("visit_time")));
        item.setVisitCount(cursor.getInt(cursor.getColumnIndexOrThrow("visit_count")));
        return item;
    }

    private List<BookmarkItem> queryBookmarks(String selection, String... args) {
        List<BookmarkItem> list = new ArrayList<>();
        // All columns. type DESC puts folders (1) before bookmarks (0), and id ASC keeps each
        // group in insertion order.
        Cursor cursor = helper.getReadableDatabase().query("bookmark", null, selection, args, null, null, "type DESC, id ASC");
        try {
            while (cursor.moveToNext()) {
                list.add(readBookmark(cursor));
            }
        } finally {
            // Closed in finally, so a failing row read does not leak the cursor.
            cursor.close();
        }
        return list;
    }

    /**
     * Children of a folder of one type (TYPE_FOLDER or TYPE_BOOKMARK).
     */
    public List<BookmarkItem> queryChildren(int parentId, int type) {
        return queryBookmarks("parent_id = ? AND type = ?", String.valueOf(parentId), String.valueOf(type));
    }

    public List<BookmarkItem> queryByParent(int parentId, int type) {
        // Same as queryChildren.
        return queryChildren(parentId, type);
    }

    // All children of a folder, folders first.
    public List<BookmarkItem> getChildren(int parentId) {
        return queryBookmarks("parent_id = ?", String.valueOf(parentId));
    }

    // The row with this id: an empty list when there is none (as for the root, -1).
    public List<BookmarkItem> queryById(int id) {
        return queryBookmarks("id = ?", String.valueOf(id));
    }

    public List<BookmarkItem> queryByKey(String key) {
        return queryBookmarks("item_key = ?", key);
    }

    // Every bookmark in every folder.
    public List<BookmarkItem> getAllBookmarks() {
        return queryBookmarks("type = ?", String.valueOf(TYPE_BOOKMARK));
    }

    /**
     * Adds every bookmark inside a folder and its subfolders to out.
     */
    public void collectChildren(List<BookmarkItem> out, int folderId) {
        // Folder rows themselves are not added. Because folders come first, a subfolder's
        // bookmarks land before the parent folder's own ones.
        for (BookmarkItem child : getChildren(folderId)) {
            if (child.getType() == TYPE_FOLDER) {
                collectChildren(out, child.getId());
            } else {
                out.add(child);
            }
        }
    }

    /**
     * Adds the folder tree under parentId to out, depth first, each folder with its depth as level.
     * Folders in exclude (those being moved) are left out with their subtrees, so nothing can be
     * moved into itself.
     */
    public void collectFolders(List<BookmarkItem> out, int parentId, List<BookmarkItem> exclude) {
        collectFolders(out, parentId, exclude, 0);
    }

    private void collectFolders(List<BookmarkItem> out, int parentId, List<BookmarkItem> exclude, int level) {
        // Example: the root holds folder A (id 3), whose child is folder B (id 5); out gets A with
        // level 0, then B with level 1. With A in exclude, neither is added.
        for (BookmarkItem folder : queryChildren(parentId, TYPE_FOLDER)) {
            if (contains(exclude, folder.getId())) {
                continue;
            }
            // The level is the depth in this walk and changes only the returned object, not the
            // stored row.
            folder.setLevel(level);
            out.add(folder);
            collectFolders(out, folder.getId(), exclude, level + 1);
        }
    }

    private static boolean contains(List<BookmarkItem> items, int id) {
        if (items != null) {
            for (BookmarkItem item : items) {
                // Only folder entries count, because bookmarks have no subtree to skip; a null
                // list excludes nothing.
                if (item.getType() == TYPE_FOLDER && item.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Saves a new bookmark. Returns the message to show: already bookmarked in that folder,
     * added, or failed.
     */
    public int insertBookmark(BookmarkItem item) {
        // Forced, so a folder cannot be saved through this path.
        item.setType(TYPE_BOOKMARK);
        // The same URL may be bookmarked in other folders; only a second copy in this folder is
        // refused.
        if (!queryBookmarks("parent_id = ? AND type = ? AND url = ?", String.valueOf(item.getParentId()),
                String.valueOf(TYPE_BOOKMARK), item.getUrl()).isEmpty()) {
            // Returns a string resource id, not a row id; insert sets the new row id on the item
            // instead.
            return R.string.bookmark_exists;
        }
        return insert(item) ? R.string.succeed : R.string.add_failed;
    }

    /**
     * Saves a new folder. Returns the message to show: a folder of that name already exists
     * there, added, or failed.
     */
    public int insertFolder(BookmarkItem item) {
        item.setType(TYPE_FOLDER);
        // Names need to differ only within one parent, compared with SQL =, which is
        // case-sensitive for text by default.
        if (!queryBookmarks("parent_id = ? AND type = ? AND title = ?", String.valueOf(item.getParentId()),
                String.valueOf(TYPE_FOLDER), item.getTitle()).isEmpty()) {
            return R.string.file_same_name_exist;
        }
        return insert(item) ? R.string.succeed : R.string.add_failed;
    }

    public int addFolder(BookmarkItem item) {
        // Same as insertFolder.
        return insertFolder(item);
    }

    private boolean insert(BookmarkItem item) {
        long id = helper.getWritableDatabase().insert("bookmark", null, toValues(item));
        // SQLiteDatabase.insert returns -1 on failure rather than throwing.
        if (id == -1) {
            return false;
        }
        // The row id is narrowed to int to match BookmarkItem's id.
        item.setId((int) id);
        WidgetDataManager.getInstance().notifyWidgetsChanged();
        return true;
    }

    /**
     * Adds many bookmarks in one transaction (the old version's data): all or nothing.
     */
    public boolean addBookmarks(List<BookmarkItem> items) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (BookmarkItem item : items) {
                // Returning here skips setTransactionSuccessful, so endTransaction rolls back
                // every insert of this call. The items' ids are not set, since none are read back.
                if (db.insert("bookmark", null, toValues(item)) == -1) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            // Widgets are told only after a batch succeeds.
            WidgetDataManager.getInstance().notifyWidgetsChanged();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public void updateBookmark(BookmarkItem item) {
        // Rewrites every column except id from the item, so the item must carry all of its current
        // values.
        helper.getWritableDatabase().update("bookmark", toValues(item), "id = ?", new String[]{String.valueOf(item.getId())});
        WidgetDataManager.getInstance().notifyWidgetsChanged();
    }

    public void updateParent(BookmarkItem item) {
        ContentValues values = new ContentValues();
        // Only parent_id changes; sort and level keep their stored values.
        values.put("parent_id", item.getParentId());
        helper.getWritableDatabase().update("bookmark", values, "id = ?", new String[]{String.valueOf(item.getId())});
        WidgetDataManager.getInstance().notifyWidgetsChanged();
    }

    public void updateSort(BookmarkItem item) {
        ContentValues values = new ContentValues();
        values.put("sort", item.getSort());
        helper.getWritableDatabase().update("bookmark", values, "id = ?", new String[]{String.valueOf(item.getId())});
        WidgetDataManager.getInstance().notifyWidgetsChanged();
    }

    public void deleteBookmark(BookmarkItem item) {
        // Deletes just this row. A folder's contents are removed only through deleteFolder or
        // deleteBookmarks.
        removeRow(item);
        WidgetDataManager.getInstance().notifyWidgetsChanged();
    }

    /**
     * Deletes the items; a folder goes with everything inside it. The widgets are told once.
     */
    public void deleteBookmarks(List<BookmarkItem> items) {
        removeItems(items);
        WidgetDataManager.getInstance().notifyWidgetsChanged();
    }

    public void deleteFolder(BookmarkItem folder) {
        removeFolder(folder);
        WidgetDataManager.getInstance().notifyWidgetsChanged();
    }

    private void removeItems(List<BookmarkItem> items) {
        for (BookmarkItem item : items) {
            if (item.getType() == TYPE_FOLDER) {
                removeFolder(item);
            } else {
                removeRow(item);
            }
        }
    }

    private void removeFolder(BookmarkItem folder) {
        // Children go first, depth first, then the folder row itself. Each delete stands alone,
        // outside any transaction.
        removeItems(getChildren(folder.getId()));
        removeRow(folder);
    }

    private void removeRow(BookmarkItem item) {
        // Matched by id only.
        helper.getWritableDatabase().delete("bookmark", "id = ?", new String[]{String.valueOf(item.getId())});
    }

    // ---- history ----

    private static ContentValues toValues(UserHistoryItem item) {
        // All five columns, so a replacing insert writes the whole entry.
        ContentValues values = new ContentValues();
        values.put("url", item.getUrl());
        values.put("title", item.getTitle());
        values.put("time", item.getTime());
        values.put("count", item.getCount());
        values.put("type", item.getType());
        return values;
    }

    /**
     * Visited pages, latest first.
     */
    public List<UserHistoryItem> getHistoryItems() {
        List<UserHistoryItem> list = new ArrayList<>();
        // Newest stored time first.
        Cursor cursor = helper.getReadableDatabase().query("user_history", null, null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                UserHistoryItem item = new UserHistoryItem();
                item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                item.setCount(cursor.getInt(cursor.getColumnIndexOrThrow("count")));
                item.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Puts url in the history as a plain entry: an existing entry loses its star (count 0) and the
     * URL its bookmarks, a new one is added now with the URL as its title.
     */
    public void addToHistory(String url) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // count 0 clears the star; title, time and type are left alone.
        values.put("count", 0);
        // update returns the number of rows changed, so 0 means the URL has no entry yet.
        if (db.update("user_history", values, "url = ?", new String[]{url}) == 0) {
            db.insert("user_history", null, toValues(UserHistoryItem.create(url, url)));
        }
        // Removes the URL's bookmarks from every folder, not just the root; folders stay.
        db.delete("bookmark", "type = ? AND url = ?", new String[]{String.valueOf(TYPE_BOOKMARK), url});
        WidgetDataManager.getInstance().notifyWidgetsChanged();
    }

    /**
     * Records a visit: an existing entry gets the new title and time and keeps its star; a new one
     * is added.
     */
    public void recordVisit(String url, String title) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // An empty or null title falls back to the URL, both for the entry and for the old
        // handler.
        UserHistoryItem item = UserHistoryItem.create(TextUtils.isEmpty(title) ? url : title, url);
        ContentValues values = new ContentValues();
        // Only title and time go into the update, so an existing entry keeps its count and type.
        values.put("title", item.getTitle());
        values.put("time", item.getTime());
        if (db.update("user_history", values, "url = ?", new String[]{url}) == 0) {
            db.insert("user_history", null, toValues(item));
        }
        // The old version's common history counts the visits of each page.
        new DatabaseHandler(AppContext.getInstance().getContext()).addVisit(url, item.getTitle());
    }

    // Rewrites the entry with this item's URL.
    // A starred entry (count 1) is bookmarked in the root folder.
    public void updateHistory(UserHistoryItem item) {
        // Because url is the primary key, CONFLICT_REPLACE drops any row of that URL and inserts
        // the item's values in full.
        helper.getWritableDatabase().insertWithOnConflict("user_history", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE);
        if (item.getCount() == 1) {
            BookmarkItem bookmark = new BookmarkItem();
            bookmark.setTitle(item.getTitle());
            bookmark.setUrl(item.getUrl());
            bookmark.setCreateTime(System.currentTimeMillis());
            // insertBookmark's duplicate check keeps a repeated star of the same URL from adding a
            // second bookmark; its message is dropped.
            insertBookmark(bookmark);
        }
    }

    public void deleteItem(UserHistoryItem item) {
        // Removes the history entry only; bookmarks of the URL stay.
        helper.getWritableDatabase().delete("user_history", "url = ?", new String[]{item.getUrl()});
    }

    public void deleteItems(List<UserHistoryItem> items) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction for the whole list, so all the deletes are committed together.
        db.beginTransaction();
        try {
            for (UserHistoryItem item : items) {
                // Entries without a URL are skipped rather than bound as null.
                if (item.getUrl() != null) {
                    db.delete("user_history", "url = ?", new String[]{item.getUrl()});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteHistories(List<UserHistoryItem> items) {
        // Same as deleteItems.
        deleteItems(items);
    }

    public void clearHistory() {
        // Empties the history table; bookmarks and the other tables stay.
        helper.getWritableDatabase().delete("user_history", null, null);
    }

    /**
     * Adds many entries in one transaction (the old version's data): all or nothing.
     */
    public boolean addUserHistory(List<UserHistoryItem> items) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (UserHistoryItem item : items) {
                // REPLACE lets a later item with the same URL overwrite an earlier one. A result
                // of -1 aborts and rolls the whole batch back.
                if (db.insertWithOnConflict("user_history", null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    // Type 1 marks a history entry whose URL is bookmarked.
    public void updateUrlType(String url, int type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        // A URL with no entry changes nothing.
        helper.getWritableDatabase().update("user_history", values, "url = ?", new String[]{url});
    }

    // ---- downloads of the old version ----

    // Ids in the system DownloadManager of downloads the old version started.
    public List<Long> getDownloadIds() {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query("download_ids", null, null, null, null, null, "id ASC");
        try {
            while (cursor.moveToNext()) {
                // Column 0 is id, the table's only column.
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public boolean addDownloads(List<Long> ids) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Long id : ids) {
                ContentValues values = new ContentValues();
                values.put("id", id);
                // An id already stored is kept as it is.
                db.insertWithOnConflict("download_ids", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    // ---- location access ----

    // Forgets which sites were allowed or denied the device location.
    public void clearLocationAccess() {
        helper.getWritableDatabase().delete("location_access", null, null);
    }

    public void clearLocations() {
        // Same as clearLocationAccess.
        clearLocationAccess();
    }
}
