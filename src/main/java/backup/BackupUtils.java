package backup;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import data.HistoryManager;
import task.TaskProgress;
import util.AppContext;

/**
 * Backs up the bookmarks and the history (HistoryManager's tables) to a database file in a
 * folder of the device's storage, and brings them back from such a file.
 */
public class BackupUtils {
    public static final String backupDirName = "Browser/Backup";
    private static final String[] TABLES = {"bookmark", "user_history"};

    private static File getBackupDir() {
        return new File(Environment.getExternalStorageDirectory(), backupDirName);
    }

    private static SQLiteDatabase openDataDatabase() {
        // Makes sure the tables exist before a second connection opens the file.
        HistoryManager.getInstance().getHistoryItems();
        return SQLiteDatabase.openDatabase(AppContext.getInstance().getContext().getDatabasePath("web_data.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * The newest backup file, or null when there is none.
     */
    public static File findLatestBackup() {
        File[] files = getBackupDir().listFiles((dir, name) -> name.endsWith(".db"));
        File latest = null;
        if (files != null) {
            for (File file : files) {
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
        File file = new File(dir, "backup_" + System.currentTimeMillis() + ".db");
        SQLiteDatabase db = null;
        try {
            db = openDataDatabase();
            db.execSQL("ATTACH DATABASE ? AS bak", new Object[]{file.getPath()});
            for (String table : TABLES) {
                db.execSQL("CREATE TABLE bak." + table + " AS SELECT * FROM main." + table);
            }
            db.execSQL("DETACH DATABASE bak");
            return true;
        } catch (RuntimeException e) {
            file.delete();
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Puts the rows of a backup back: a row with the same key is replaced, the others stay.
     * Progress is the share of tables done, in percent.
     */
    public static boolean restoreFromFile(File file, TaskProgress<Integer> progress) {
        if (file == null || !file.isFile()) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = openDataDatabase();
            db.execSQL("ATTACH DATABASE ? AS bak", new Object[]{file.getPath()});
            for (int i = 0; i < TABLES.length; i++) {
                db.execSQL("INSERT OR REPLACE INTO main." + TABLES[i] + " SELECT * FROM bak." + TABLES[i]);
                progress.publishProgress((i + 1) * 100 / TABLES.length);
            }
            db.execSQL("DETACH DATABASE bak");
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
