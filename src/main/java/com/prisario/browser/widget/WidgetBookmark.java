/*
 * The app widget provider for the bookmark list. The static folderStack holds navigation: tapping
 * a folder row pushes it, and the back row pops it. Move, delete and rename broadcasts adjust the
 * stack, and any change ends with notifyWidgetsChanged. On update, refreshWidgets counts items on
 * a worker thread, then posts updateWidgetViews to the main thread. That method sets the header
 * count, binds the list to BookmarkRemoteViewsService, sets the empty view and a click template
 * that routes row taps back here.
 */
package com.prisario.browser.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;
import com.prisario.browser.activity.base.BaseWidget;

import data.HistoryManager;

import helper.RequestCodes;
import helper.WidgetHelper;

import java.util.ArrayList;
import java.util.Stack;

import util.LogUtils;
import util.MainHandler;
import util.ThreadUtils;

import widgetdata.WidgetDataManager;

public class WidgetBookmark extends BaseWidget {
    /**
     * The top of the stack is the folder on screen, and an empty stack means the root.
     * BookmarkRemoteViewsService reads it too. It lives only in this static field.
     */
    public static Stack<BookmarkItem> folderStack = new Stack<>();

    private static void updateWidgetViews(Context context, int count, int[] ids,
                                          AppWidgetManager appWidgetManager) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_bookmark);
        remoteViews.setTextViewText(R.id.widget_bookmark_count, count + " " + context.getString(R.string.bookmarks));
        Intent myIntent = new Intent(context, BookmarkRemoteViewsService.class);
        // Intent.filterEquals ignores extras, so folding the intent and the ids (toUri leaves
        // array extras out) into its data URI keeps adapter intents for different id sets distinct.
        myIntent.setData(Uri.parse(myIntent.toUri(Intent.URI_INTENT_SCHEME) + java.util.Arrays.toString(ids)));
        // The id array goes under EXTRA_APPWIDGET_ID, where the service reads it with
        // getIntArrayExtra.
        myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids);
        remoteViews.setRemoteAdapter(R.id.widget_bookmark_list, myIntent);
        remoteViews.setTextViewText(R.id.widget_bookmark_empty, context.getString(R.string.no_data_bookmark));
        remoteViews.setEmptyView(R.id.widget_bookmark_list, R.id.widget_bookmark_empty);
        // Targets this provider, so row taps arrive in onReceive with the fill-in action and item.
        Intent clickIntent = new Intent(context, WidgetBookmark.class);
        // Template for row clicks. Each row's fill-in intent supplies the action and the item, so
        // the template must be mutable.
        remoteViews.setPendingIntentTemplate(R.id.widget_bookmark_list,
                PendingIntent.getBroadcast(context, RequestCodes.next(),
                        clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        appWidgetManager.updateAppWidget(ids, remoteViews);
        // Makes the adapter's onDataSetChanged run again, so rows follow the current stack.
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widget_bookmark_list);
    }

    @Override
    protected boolean acceptExtras(Bundle extras) {
        // Accepts extras that carry an id array or that set the bookmark-changed flag.
        return extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                || extras.getBoolean("widget_key_bookmark_changed", false);
    }

    public void refreshWidgets(final Context context, final AppWidgetManager appWidgetManager, final int[] ids) {
        if (ids != null && ids.length != 0) {
            try {
                // The count uses the same source as the rows: the current folder's items, with -1
                // for the root, or all bookmarks in flat mode.
                final int count = BookmarkRemoteViewsService.showFolders ? WidgetDataManager.getInstance().getFolderItemCount(folderStack.isEmpty() ? -1 : folderStack.peek().getId()) : WidgetDataManager.getInstance().getBookmarkCount();
                // RemoteViews are built and pushed on the main handler, after the count has been
                // taken off it.
                MainHandler.getInstance().post(() -> updateWidgetViews(context, count, ids, appWidgetManager));
            } catch (Exception e) {
                // On failure the error is logged and the widget keeps its previous views.
                LogUtils.error(logTag, e);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        WidgetDataManager.getInstance().setWidgetEnabled(false, false, true);
        WidgetDataManager.getInstance().notifyWidgetsChanged();//强制刷新
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Refreshing queries bookmark data, so it runs through ThreadUtils rather than in the
        // broadcast callback.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                refreshWidgets(context, appWidgetManager, appWidgetIds);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Base handling runs first for every broadcast, including the click actions below.
        super.onReceive(context, intent);
        BookmarkItem item = intent.getParcelableExtra("widget_key_data");
        // Opening a bookmark returns early: the stack is unchanged, so no refresh is needed.
        if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK".equals(intent.getAction())) {
            if (item != null) {
                context.startActivity(WidgetHelper.createOpenUrlIntent(context, item.getUrl()));
            }
            return;
        }
        if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_FOLDER".equals(intent.getAction())) {
            if (item == null) {
                return;
            }
            folderStack.push(item);
        } else if ("com.prisario.browser.ACTION_WIDGET_CLICK_BOOKMARK_BACK".equals(intent.getAction())) {
            // Back is ignored when the stack is empty, so pop never runs on an empty stack.
            if (item == null || folderStack.isEmpty()) {
                return;
            }
            folderStack.pop();
        } else if ("com.prisario.browser.ACTION_WIDGET_BOOKMARK_FOLDER_MOVE".equals(intent.getAction())) {
            // Only type 1 items are handled. The folder tree is collected from the root so the
            // stack can be checked against it, and a false result skips the refresh.
            if (item == null || item.getType() != 1) {
                return;
            }
            ArrayList<BookmarkItem> folders = new ArrayList<>();
            HistoryManager.getInstance().collectFolders(folders, HistoryManager.ROOT_ID, null);
            if (!WidgetHelper.syncStackAfterMove(folderStack, folders)) {
                return;
            }
        } else if ("com.prisario.browser.ACTION_WIDGET_BOOKMARK_FOLDER_DELETE".equals(intent.getAction())) {
            // A false result from syncStackAfterDelete skips the refresh.
            if (item == null || !WidgetHelper.syncStackAfterDelete(folderStack, item)) {
                return;
            }
        } else if ("com.prisario.browser.ACTION_WIDGET_BOOKMARK_RENAME".equals(intent.getAction())) {
            BookmarkItem folder = folderStack.isEmpty() ? null : folderStack.peek();
            boolean needUpdate = false;
            if (item != null && folder != null && item.getId() == folder.getId()) {
                // Only the folder on top of the stack is checked. A rename counts when exactly one
                // title is null, or both are set and differ: "A" to "B" updates, and null to null
                // does not.
                needUpdate = ((item.getTitle() == null && folder.getTitle() != null) || (item.getTitle() != null && folder.getTitle() == null))
                        || (item.getTitle() != null && !item.getTitle().equals(folder.getTitle()));
            }
            if (!needUpdate) {
                return;
            }
            // The stored folder's title is updated so the back row label shows the new name.
            folder.setTitle(item.getTitle());
        } else {
            // Unrecognized actions end here without a refresh.
            return;
        }
        WidgetDataManager.getInstance().notifyWidgetsChanged();
    }
}
