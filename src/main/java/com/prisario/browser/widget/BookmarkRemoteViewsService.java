/*
 * Supplies the rows of the bookmark widget list. The factory reads the folder being shown from
 * WidgetBookmark.folderStack, where the top is the current folder and an empty stack means the
 * root. It loads that folder's subfolders and bookmarks, or every bookmark when showFolders is
 * false, and sorts both with the app's bookmark comparator. Rows run as an optional back row, then
 * folders, then bookmarks. Each row carries a fill-in intent whose action tells WidgetBookmark
 * what was tapped.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;

import favicon.FaviconLoader;

import app.ui.BookmarkSorter;

import java.util.Comparator;
import java.util.List;

import theme.ThemeManager;

import util.CollectionUtils;

import widgetdata.WidgetDataManager;

public class BookmarkRemoteViewsService extends RemoteViewsService {

    /**
     * The int array that WidgetBookmark stores under EXTRA_APPWIDGET_ID, used only to tell favicon
     * loads which widgets they belong to. It is null when the intent is missing.
     */
    private int[] appWidgetIds;
    /**
     * A static switch between folder browsing and a flat list of all bookmarks, read by both this
     * service and WidgetBookmark when counting items.
     */
    public static boolean showFolders = true;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        appWidgetIds = intent != null ? intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID) : null;
        return new BookmarkViewsFactory();
    }

    private class BookmarkViewsFactory implements RemoteViewsFactory {

        private List<BookmarkItem> folderItems;
        private List<BookmarkItem> bookmarkItems;
        private boolean hasBackItem;

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // The current folder is re-read from the shared stack on each refresh, so pushes and
            // pops in WidgetBookmark take effect on the next data change.
            BookmarkItem parentFolder = WidgetBookmark.folderStack.isEmpty() ? null : WidgetBookmark.folderStack.peek();
            if (showFolders) {
                // -1 stands for the root, matching the id WidgetBookmark uses when counting.
                int id = parentFolder == null ? -1 : parentFolder.getId();
                // Index 0 holds the folders and index 1 the bookmarks.
                List<BookmarkItem>[] items = WidgetDataManager.getInstance().loadFolder(id);
                folderItems = items[0];
                bookmarkItems = items[1];
            } else {
                folderItems = null;
                bookmarkItems = WidgetDataManager.getInstance().loadAllBookmarks();
            }
            Comparator<BookmarkItem> comparator = BookmarkSorter.getInstance().getComparator();
            if (!CollectionUtils.isEmpty(folderItems)) {
                BookmarkSorter.sortSafely(folderItems, comparator);
            }
            if (!CollectionUtils.isEmpty(bookmarkItems)) {
                BookmarkSorter.sortSafely(bookmarkItems, comparator);
            }
            // Icons are requested only for bookmarks whose URL is not yet in the cache, and only
            // when widget ids are known. Until an icon arrives, getViewAt shows the default web
            // icon.
            if (!CollectionUtils.isEmpty(bookmarkItems) && appWidgetIds != null) {
                for (BookmarkItem item : bookmarkItems) {
                    if (!WidgetDataManager.getInstance().getIconCache().containsKey(item.getUrl())) {
                        FaviconLoader.loadForWidget(getApplicationContext(), item, appWidgetIds);
                    }
                }
            }
            // A back row exists only in folder mode below the root.
            hasBackItem = showFolders && parentFolder != null;
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            // For example, 2 folders, 3 bookmarks and a back row give 6 rows.
            return (folderItems == null ? 0 : folderItems.size())
                    + (bookmarkItems == null ? 0 : bookmarkItems.size())
                    + (hasBackItem ? 1 : 0);
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_bookmark_item);
            BookmarkItem parentFolder = WidgetBookmark.folderStack.isEmpty() ? null : WidgetBookmark.folderStack.peek();
            // Position 0 is the back row. Its intent carries the current folder, which
            // WidgetBookmark pops from the stack.
            if (position == 0 && hasBackItem && parentFolder != null) {
                remoteViews.setImageViewResource(R.id.widget_bookmark_item_icon, R.drawable.vector_list_folder);
                remoteViews.setTextViewText(R.id.widget_bookmark_item_title, "上一页: " + parentFolder.getTitle());
                Intent intent = new Intent();
                intent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_BACK");
                intent.putExtra("widget_key_data", parentFolder);
                remoteViews.setOnClickFillInIntent(R.id.widget_bookmark_item_layout, intent);
            } else {
                // Skips the back row. With a back row and 2 folders, position 3 becomes 2, which
                // is past the folders, so it maps to bookmark 0.
                position = position - (hasBackItem ? 1 : 0);
                List<BookmarkItem> list = null;
                // When either list is empty, the other one is used directly, with bookmarks
                // checked first. If neither has rows, no view is returned.
                if (CollectionUtils.isEmpty(folderItems) || CollectionUtils.isEmpty(bookmarkItems)) {
                    if (!CollectionUtils.isEmpty(bookmarkItems)) {
                        list = bookmarkItems;
                    } else if (!CollectionUtils.isEmpty(folderItems) && showFolders) {
                        list = folderItems;
                    } else {
                        return null;
                    }
                } else if (position < folderItems.size()) {
                    list = folderItems;
                } else {
                    list = bookmarkItems;
                    position = position - folderItems.size();
                }
                BookmarkItem item = list.get(position);
                Intent intent = new Intent();
                // Type 0 is handled as a bookmark that opens its URL, and any other type as a
                // folder to enter.
                if (item.getType() == 0) {
                    intent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK");
                    Bitmap icon = WidgetDataManager.getInstance().getIconCache().get(item.getUrl());
                    // A recycled bitmap cannot be drawn, so a missing or recycled icon falls back
                    // to the themed default.
                    if (icon == null || icon.isRecycled()) {
                        remoteViews.setImageViewResource(R.id.widget_bookmark_item_icon,
                                ThemeManager.getInstance().isNightMode() ? R.drawable.ic_web_night : R.drawable.ic_web_day);
                    } else {
                        remoteViews.setImageViewBitmap(R.id.widget_bookmark_item_icon, icon);
                    }
                } else {
                    remoteViews.setImageViewResource(R.id.widget_bookmark_item_icon, R.drawable.vector_list_folder);
                    intent.setAction("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_FOLDER");
                }
                remoteViews.setTextViewText(R.id.widget_bookmark_item_title, item.getTitle());
                intent.putExtra("widget_key_data", item);
                remoteViews.setOnClickFillInIntent(R.id.widget_bookmark_item_layout, intent);
            }

            return remoteViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the platform use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
