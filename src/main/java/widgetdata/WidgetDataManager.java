/*
 * A single eagerly created instance serves the widgets. setWidgetEnabled records which widget
 * kinds are placed, and notifyWidgetsChanged sends an update only to those kinds. The bookmark
 * queries pass straight through to HistoryManager. The favicon map is handed out as is, so callers
 * fill it and read it directly.
 */
package widgetdata;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.widget.WidgetBookmark;
import com.prisario.browser.widget.WidgetSearchBar;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import data.HistoryManager;
import util.AppContext;

/**
 * The widgets' data: which widgets are on the home screen, the bookmarks they list (from
 * HistoryManager) and the favicons loaded for them.
 */
public class WidgetDataManager {
    private static final WidgetDataManager instance = new WidgetDataManager();
    /**
     * A ConcurrentHashMap, so threads can use it at the same time; it rejects null keys and null
     * values.
     */
    private final Map<String, Bitmap> iconCache = new ConcurrentHashMap<>();

    public static WidgetDataManager getInstance() {
        return instance;
    }

    private static SharedPreferences preferences() {
        // Opened from the application context on each call, so no activity is held.
        return AppContext.getInstance().getContext().getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Marks the widgets given as true as being on the home screen (search bar, a third kind that
     * this build does not have, the bookmark list); the others keep their mark.
     */
    public void setWidgetEnabled(boolean searchBar, boolean other, boolean bookmark) {
        SharedPreferences.Editor editor = preferences().edit();
        // Marks are only ever set to true here; a false argument leaves the stored mark unchanged,
        // and nothing is stored for other.
        if (searchBar) {
            editor.putBoolean("search_bar", true);
        }
        if (bookmark) {
            editor.putBoolean("bookmark", true);
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * The folders and bookmarks in a folder (-1 for the top).
     */
    public int getFolderItemCount(int folderId) {
        return HistoryManager.getInstance().getChildren(folderId).size();
    }

    public int getBookmarkCount() {
        return HistoryManager.getInstance().getAllBookmarks().size();
    }

    /**
     * The folders at index 0 and the bookmarks at index 1.
     */
    @SuppressWarnings("unchecked")
    public List<BookmarkItem>[] loadFolder(int folderId) {
        // Two separate queries over the same folder, folders first and then bookmarks, so callers
        // index the array by kind.
        return new List[]{HistoryManager.getInstance().queryChildren(folderId, HistoryManager.TYPE_FOLDER),
                HistoryManager.getInstance().queryChildren(folderId, HistoryManager.TYPE_BOOKMARK)};
    }

    public List<BookmarkItem> loadAllBookmarks() {
        return HistoryManager.getInstance().getAllBookmarks();
    }

    /**
     * Favicons by page URL.
     */
    public Map<String, Bitmap> getIconCache() {
        return iconCache;
    }

    /**
     * Asks each widget on the home screen to show its data again.
     */
    public void notifyWidgetsChanged() {
        Context context = AppContext.getInstance().getContext();
        if (preferences().getBoolean("search_bar", false)) {
            // An explicit update broadcast to the search bar provider, with an extra saying its
            // data changed; nothing is sent if this kind was never marked.
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, WidgetSearchBar.class)
                    .putExtra("widget_key_search_bar_changed", true));
        }
        if (preferences().getBoolean("bookmark", false)) {
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, WidgetBookmark.class)
                    .putExtra("widget_key_bookmark_changed", true));
        }
    }
}
