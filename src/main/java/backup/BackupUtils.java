/*
 * Copies the bookmark and user_history tables between HistoryManager's database and timestamped
 * .db files under a fixed folder of external storage. backup() recreates each table from the
 * schema text stored in sqlite_master, then copies its rows; restoreFromFile() copies the rows
 * back into the live database. Both go through copyRows, which wraps one table in one transaction,
 * and any runtime error ends the operation with false.
 */
package backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import data.HistoryManager;
import task.TaskProgress;

/**
 * Backs up the bookmarks and the history (HistoryManager's tables) to a database file in a
 * folder of the device's storage, and brings them back from such a file.
 */
public class BackupUtils {
    public static final String backupDirName = "Browser/Backup";
    /**
     * Order matters for progress: each finished table adds its share, 50 percent with two tables.
     */
    private static final String[] TABLES = {"bookmark", "user_history"};

    private static File getBackupDir() {
        return new File(Environment.getExternalStorageDirectory(), backupDirName);
    }

    /**
     * The newest backup file, or null when there is none.
     */
    public static File findLatestBackup() {
        // Only names ending in .db count; a missing or unreadable folder gives null from
        // listFiles, which leaves latest null.
        File[] files = getBackupDir().listFiles((dir, name) -> name.endsWith(".db"));
        File latest = null;
        if (files != null) {
            for (File file : files) {
                // Because of >=, when two files have equal modification times the one listed later
                // wins.
                if (latest == null || file.lastModified() >= latest.lastModified()) {
                    latest = file;
                }
            }
        }
        return latest;
    }

    /**
     * Writes a new backup file holding every bookmark and history row.
     */
    public static boolean backup() {
        File dir = getBackupDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // Named from the current millisecond, e.g. backup_5000.db, so each call makes a new file
        // instead of overwriting one.
        File file = new File(dir, "backup_" + System.currentTimeMillis() + ".db");
        SQLiteDatabase data = HistoryManager.getInstance().getDatabase();
        SQLiteDatabase backup = null;
        try {
            backup = SQLiteDatabase.openOrCreateDatabase(file, null);
            for (String table : TABLES) {
                // Copies the table's own CREATE statement from the live database; if the table is
                // missing the query throws, the half-written file is deleted and false is
                // returned.
                backup.execSQL(DatabaseUtils.stringForQuery(data, "SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table}));
                copyRows(data, backup, table);
            }
            return true;
        } catch (RuntimeException e) {
            file.delete();
            return false;
        } finally {
            close(backup);
        }
    }

    /**
     * Puts the rows of a backup back: a row with the same key is replaced, the others stay.
     * Progress is the share of tables done, in percent.
     */
    public static boolean restoreFromFile(File file, TaskProgress<Integer> progress) {
        // A null or missing file fails before the database is touched.
        if (file == null || !file.isFile()) {
            return false;
        }
        SQLiteDatabase data = HistoryManager.getInstance().getDatabase();
        SQLiteDatabase backup = null;
        try {
            backup = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // Each table commits on its own, so if the second one fails the first stays restored.
            for (int i = 0; i < TABLES.length; i++) {
                copyRows(backup, data, TABLES[i]);
                // Integer percent: i = 0 gives 50, i = 1 gives 100.
                progress.publishProgress((i + 1) * 100 / TABLES.length);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            close(backup);
        }
    }

    // In one transaction: all rows or none.
    private static void copyRows(SQLiteDatabase from, SQLiteDatabase to, String table) {
        Cursor cursor = from.query(table, null, null, null, null, null, null);
        to.beginTransaction();
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                // -1 means the row was not stored; throwing rolls back the whole table's
                // transaction because setTransactionSuccessful is never reached.
                if (to.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    throw new SQLException("Could not copy a row of " + table);
                }
            }
            to.setTransactionSuccessful();
        } finally {
            // Runs on success and failure alike; the cursor is closed only after the transaction
            // has ended.
            to.endTransaction();
            cursor.close();
        }
    }

    private static void close(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }
}
