/*
 * One process-wide helper opens browser.db at schema version 1 and creates all five tables with
 * CREATE IF NOT EXISTS on both create and upgrade. On first creation it seeds the home tiles,
 * either moved over from the old preferences or taken from the defaults. The home tile methods
 * keep a position column that sets display order; search history and wallpapers each have a table
 * that is cleared or added to in one call.
 */
package browser.migrate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import home.HomeItem;
import util.AppContext;

/**
 * The browser.db database: home tiles, search history and saved wallpapers, plus the bookmark
 * and user_history tables of the second version, which LegacyDataRestorer moves to HistoryManager.
 */
public class BookmarkDbManager extends SQLiteOpenHelper {
    private static final String HOME = "home";
    private static final String SEARCH_HISTORY = "search_history";
    private static final String WALLPAPER = "wallpaper";

    /**
     * Tiles a new install starts with, as title and URL.
     */
    private static final String[][] DEFAULT_HOME_ITEMS = {
            {"Google", "https://www.google.com"},
            {"YouTube", "https://m.youtube.com"},
            {"Wikipedia", "https://en.m.wikipedia.org"},
            {"Amazon", "https://www.amazon.com"},
    };

    /**
     * volatile so a thread sees a fully built instance once another thread has published it.
     */
    private static volatile BookmarkDbManager instance;

    private BookmarkDbManager(Context context) {
        super(context, "browser.db", null, 1);
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the second
     * check stops two threads from both creating one.
     */
    public static BookmarkDbManager getInstance() {
        if (instance == null) {
            synchronized (BookmarkDbManager.class) {
                if (instance == null) {
                    // Uses the application context from AppContext, not a caller's context.
                    instance = new BookmarkDbManager(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        // Home pages kept in the old preferences move here; without any, the defaults are added.
        List<HomeItem> items = HomePagePrefs.loadHomePages();
        // null means no saved pages, which brings in the four default tiles; an empty list is kept
        // as is and gives a home page with no tiles.
        if (items == null) {
            items = new ArrayList<>();
            for (String[] page : DEFAULT_HOME_ITEMS) {
                HomeItem item = new HomeItem();
                item.setTitle(page[0]);
                item.setUrl(page[1]);
                items.add(item);
            }
        } else {
            // The old preferences are cleared once read, so the move happens only once.
            HomePagePrefs.clearHomePagePrefs();
        }
        for (int i = 0; i < items.size(); i++) {
            // Positions are 0 to n-1 in list order, matching the order getHomeItems reads back.
            items.get(i).setPosition(i);
            db.insert(HOME, null, toValues(items.get(i)));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement uses IF NOT EXISTS, so this only adds tables that are missing and leaves
        // existing rows and columns alone.
        createTables(db);
    }

    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + HOME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, icon TEXT, type INTEGER DEFAULT 0, position INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SEARCH_HISTORY + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + WALLPAPER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, sort INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS user_history (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, time TEXT)");
    }

    /**
     * id is left out, so inserts get a new AUTOINCREMENT id and updates never change it.
     */
    private static ContentValues toValues(HomeItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle());
        values.put("url", item.getUrl());
        values.put("icon", item.getIcon());
        values.put("type", item.getType());
        values.put("position", item.getPosition());
        return values;
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The tiles in their home page order.
     */
    public List<HomeItem> getHomeItems() {
        List<HomeItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ordered by position, then by id to settle equal positions.
            cursor = getDatabase().query(HOME, null, null, null, null, null, "position, id");
            while (cursor.moveToNext()) {
                HomeItem item = new HomeItem();
                item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                item.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
                item.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                item.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("position")));
                items.add(item);
            }
        } finally {
            closeCursor(cursor);
        }
        return items;
    }

    /**
     * Adds the tile after the last one and gives it its new id. False when the insert fails.
     */
    public boolean addHomeItem(HomeItem item) {
        SQLiteDatabase db = getDatabase();
        // COALESCE turns the NULL of an empty table into 0; with positions 0, 1 and 4 the new tile
        // gets 5.
        Cursor cursor = db.rawQuery("SELECT COALESCE(MAX(position) + 1, 0) FROM " + HOME, null);
        try {
            cursor.moveToFirst();
            // The position is set on the item before the insert, so it stays even when the insert
            // fails.
            item.setPosition(cursor.getInt(0));
        } finally {
            closeCursor(cursor);
        }
        long id = db.insert(HOME, null, toValues(item));
        // insert returns -1 on failure; the item's id is then left unchanged.
        if (id == -1) {
            return false;
        }
        item.setId(id);
        return true;
    }

    public boolean addHome(HomeItem item) {
        return addHomeItem(item);
    }

    public void updateHomeItem(HomeItem item) {
        // Rewrites every column but id; an id with no row changes nothing.
        getDatabase().update(HOME, toValues(item), "id = ?", new String[]{String.valueOf(item.getId())});
    }

    /**
     * Stores each item's position, in one transaction.
     */
    public void updateHomeItemsOrder(List<HomeItem> items) {
        SQLiteDatabase db = getDatabase();
        // One transaction, so an exception part way leaves all positions as before; items whose id
        // has no row are simply not updated.
        db.beginTransaction();
        try {
            for (HomeItem item : items) {
                ContentValues values = new ContentValues();
                values.put("position", item.getPosition());
                db.update(HOME, values, "id = ?", new String[]{String.valueOf(item.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteHomeItem(HomeItem item) {
        getDatabase().delete(HOME, "id = ?", new String[]{String.valueOf(item.getId())});
    }

    public void clearSearchHistory() {
        getDatabase().delete(SEARCH_HISTORY, null, null);
    }

    /**
     * Clears the search history.
     */
    public void clear() {
        // Leaves the home tiles and saved wallpapers untouched.
        clearSearchHistory();
    }

    /**
     * Keeps the path of a wallpaper the user cropped from the gallery.
     */
    public void saveWallpaper(String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        // Time of saving, in milliseconds.
        values.put("time", System.currentTimeMillis());
        getDatabase().insert(WALLPAPER, null, values);
    }
}
