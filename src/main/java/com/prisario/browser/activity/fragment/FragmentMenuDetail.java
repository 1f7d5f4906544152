/*
 * Fills the shared page list from the history store instead of bookmarks; items are cast to
 * UserHistoryItem, so load must add only those, and a tap while editing deletes the history entry.
 */
package com.prisario.browser.activity.fragment;

import com.android.webviewlib.entity.UserHistoryItem;

import data.HistoryManager;

/**
 * The drawer's history page, worked like the bookmarks page.
 */
public class FragmentMenuDetail extends FragmentMenuPage {
    @Override
    protected void load() {
        items.addAll(HistoryManager.getInstance().getHistoryItems());
    }

    @Override
    protected String titleOf(Object item) {
        return ((UserHistoryItem) item).getTitle();
    }

    @Override
    protected String urlOf(Object item) {
        return ((UserHistoryItem) item).getUrl();
    }

    @Override
    protected void delete(Object item) {
        HistoryManager.getInstance().deleteItem((UserHistoryItem) item);
    }
}
