/*
 * Releases query resources in a fixed order, the cursor before the database, and passes no error
 * on.
 */
package util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Closes a cursor and a database, either of which may be null.
 */
public class DbUtils {

    public static void close(Cursor cursor, SQLiteDatabase database) {
        // Each close has its own try, so a failure closing the cursor still lets the database
        // close.
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        try {
            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as close.
     */
    public static void closeQuietly(Cursor cursor, SQLiteDatabase database) {
        close(cursor, database);
    }
}
