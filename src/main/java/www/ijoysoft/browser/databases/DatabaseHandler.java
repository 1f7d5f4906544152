/*
 * Keeps browsing history in one SQLite table through SQLiteOpenHelper: each row holds a url, a
 * title, a time and a visit count. Most url-based methods first look up the id of the first row
 * with that url, then delete or update by that id. addVisit chains getNum, delete and
 * addHistoryItem, so a revisit replaces the row with a fresh time and a count one higher. On a
 * version change, onUpgrade parks the rows in updataList, drops and recreates the table, and
 * onCreate inserts them again. Many methods close the database after each call, so the next call
 * reopens it through the helper.
 */
package www.ijoysoft.browser.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Non-null only between onUpgrade reading the old rows and onCreate inserting them again.
	 */
	private List<HistoryItem> updataList;
	/**
	 * Raising this makes the helper call onUpgrade on an existing database, and the rows are kept
	 * across the recreate.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "historyManager";
	private static final String TABLE_HISTORY = "history";

	private static final String KEY_ID = "id";
	private static final String KEY_URL = "url";
	private static final String KEY_TITLE = "title";
	private static final String KEY_TIME = "time";
	private static final String KEY_NUM = "num";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Create history table
		String CREATE_HISTORY_TABLE = "CREATE TABLE " + TABLE_HISTORY + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_URL + " TEXT,"
				+ KEY_TITLE + " TEXT," + KEY_TIME + " INT," + KEY_NUM + " BIGINT" + ")";
		// id is INTEGER PRIMARY KEY, so SQLite assigns it on insert; no insert here sets it.
		db.execSQL(CREATE_HISTORY_TABLE);
		
		// updataList is set only by onUpgrade. Rows saved before the drop are inserted into the
		// new table, through the database being opened, then the list is dropped so a later
		// onCreate does not insert them again.
		if (updataList != null) {
			for (HistoryItem historyItem : updataList) {
				ContentValues values = new ContentValues();
				values.put(KEY_URL, historyItem.getUrl());
				values.put(KEY_TITLE, historyItem.getTitle());
				values.put(KEY_TIME, historyItem.getTime());
				values.put(KEY_NUM, historyItem.getNum());
				db.insert(TABLE_HISTORY, null, values);
			}
			updataList.clear();
			updataList = null;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Read the rows, with their times and visit counts, from the database being opened before
		// the table is dropped: the helper's own getters cannot open it again while it opens.
		updataList = new ArrayList<HistoryItem>();
		Cursor cursor = db.query(TABLE_HISTORY, new String[] { KEY_URL, KEY_TITLE, KEY_TIME, KEY_NUM }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			updataList.add(new HistoryItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
		}
		cursor.close();
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		// Runs on the same open database; updataList must already be filled for onCreate to insert
		// the rows again.
		onCreate(db);
	}

	/**
	 * Removes only the first row whose url matches; does nothing when no row matches.
	 */
	public void delete(String url) {
		String id = getHistoryItemId(url);
		if (id != null) {
			deleteHistoryItem(id);
		}
	}

	/**
	 * Sets num to 1 on the first matching row; its url, title and time stay as they were.
	 */
	public void updateNumToOne(String url) {
		String id = getHistoryItemId(url);
		if (id != null)
			updateHistoryItem(id);
	}

	/**
	 * Counts one more visit of the page: its row is written again with num one higher.
	 */
	public void addVisit(String url, String title) {
		long num = getNum(url);
		delete(url);
		// Example: a url stored with num 3 is deleted and inserted again with num 4 and a new id;
		// an unseen url reads 0 and is stored with 1.
		addHistoryItem(new HistoryItem(url, title, System.currentTimeMillis(), num + 1));
	}

	public int getNum(String url) {
		synchronized (this) {
			return getHistoryItemNum(url);
		}
	}

	public void delete_all() {

		SQLiteDatabase db;
		db = this.getReadableDatabase();
		// A null where clause deletes every row.
		db.delete(TABLE_HISTORY, null, null);
	}

	public void addHistoryItem(HistoryItem historyItem) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(KEY_URL, historyItem.getUrl());
		values.put(KEY_TITLE, historyItem.getTitle());
		values.put(KEY_TIME, historyItem.getTime());
		values.put(KEY_NUM, historyItem.getNum());

		db.insert(TABLE_HISTORY, null, values);
		db.close();
	}

	/**
	 * Returns the id, as text, of the first row with this url, or null when none matches.
	 */
	String getHistoryItemId(String url) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_HISTORY, new String[] { KEY_ID, KEY_URL, KEY_TITLE }, KEY_URL + "=?", new String[] { url }, null, null, null,
				null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		String id;
		if (cursor.getCount() > 0) {
			id = cursor.getString(0);
		} else {
			id = null;
		}
		cursor.close();
		db.close();
		return id;
	}

	int getHistoryItemNum(String url) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_HISTORY, new String[] { KEY_ID, KEY_URL, KEY_TITLE, KEY_TIME, KEY_NUM }, KEY_URL + "=?",
				new String[] { url }, null, null, null, null);

		// Stays 0 when no row matches or the read throws, so callers count an unknown url as never
		// visited.
		int num = 0;
		if (cursor != null && cursor.moveToFirst()) {
			try {
				// The column is looked up by name, so the order of the projection does not matter.
				num = cursor.getInt(cursor.getColumnIndex(KEY_NUM));
			} catch (Exception e) {
				Log.e("devlog", "" + e);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return num;
	}

	public List<HistoryItem> getAllHistoryItems() {
		List<HistoryItem> history = new ArrayList<HistoryItem>();
		// SELECT * returns the table's column order (id, url, title, time, num), which is what the
		// indexes 0 to 2 below rely on.
		String selectQuery = "SELECT  * FROM " + TABLE_HISTORY;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				HistoryItem historyItem = new HistoryItem();
				// Only id, url and title are set; time and num are not read into the items
				// returned here.
				historyItem.setID(Integer.parseInt(cursor.getString(0)));
				historyItem.setUrl(cursor.getString(1));
				historyItem.setTitle(cursor.getString(2));
				history.add(historyItem);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return history;
	}

	/**
	 * Rewrites url and title of the row with the item's id; returns the number of rows changed, 0
	 * when no row has that id.
	 */
	public int updateHistoryItem(HistoryItem historyItem) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_URL, historyItem.getUrl());
		values.put(KEY_TITLE, historyItem.getTitle());

		int n = db.update(TABLE_HISTORY, values, KEY_ID + " = ?", new String[] { String.valueOf(historyItem.getID()) });
		db.close();
		return n;
	}

	public void deleteHistoryItem(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_HISTORY, KEY_ID + " = ?", new String[] { String.valueOf(id) });
		db.close();
	}

	public void updateHistoryItem(String id) {
		ContentValues values = new ContentValues();
		// Only the num column is written; the other columns keep their values.
		values.put(KEY_NUM, 1);
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(TABLE_HISTORY, values, KEY_ID + " = ?", new String[] { String.valueOf(id) });
		db.close();
	}

	public int getHistoryItemsCount() {
		// Counts by fetching every row and taking the cursor's row count.
		String countQuery = "SELECT  * FROM " + TABLE_HISTORY;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		// return history count
		return count;
	}

}
