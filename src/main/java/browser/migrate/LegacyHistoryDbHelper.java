/*
 * Describes the SQLite database file "historyManager" at schema version 1. Its history table keeps
 * an id, url, title and time text for each visit. onCreate builds the table when the file is new,
 * and onUpgrade is empty.
 */
package browser.migrate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 第一版浏览记录数据库, read once by LegacyDataRestorer and then deleted.
 */
public class LegacyHistoryDbHelper extends SQLiteOpenHelper {

    public LegacyHistoryDbHelper(Context context) {
        super(context, "historyManager", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY,url TEXT,title TEXT,time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
