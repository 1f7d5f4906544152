/*
 * A single shared instance that rewrites a history URL directly in the history database's
 * user_history table.
 */
package com.prisario.browser.data;

import android.content.ContentValues;

import data.HistoryManager;

/**
 * The older version's record store, over the main version's history database.
 */
public class DataManager {
    private static final DataManager instance = new DataManager();

    public static DataManager getInstance() {
        return instance;
    }

    /**
     * Moves the history record of url to newUrl; returns the rows changed.
     */
    public int updateRecord(String url, String newUrl) {
        // A null URL or an unchanged URL returns 0 without touching the database.
        if (url == null || newUrl == null || url.equals(newUrl)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("url", newUrl);
        try {
            return HistoryManager.getInstance().getDatabase().update("user_history", values, "url = ?", new String[]{url});
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            return 0;
        }
    }
}
