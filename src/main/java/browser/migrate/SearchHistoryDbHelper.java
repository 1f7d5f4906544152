/*
 * Opens the SQLite database "searchHistoryManager" at schema version 1 and creates its one
 * searchHistory table on first open; onUpgrade does nothing, so a later version number would leave
 * the table as it is.
 */
package browser.migrate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索历史数据库。
 */
public class SearchHistoryDbHelper extends SQLiteOpenHelper {

    public SearchHistoryDbHelper(Context context) {
        super(context, "searchHistoryManager", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE searchHistory (id INTEGER PRIMARY KEY,url TEXT,title TEXT,time INT,num BIGINT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
