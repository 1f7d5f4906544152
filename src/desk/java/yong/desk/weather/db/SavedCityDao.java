/*
 * Adds, lists and removes names in the table saved, using the writable database of the
 * CityDatabase instance, which it reaches through the given context.
 */
package yong.desk.weather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weather.data.CityDatabase;
import com.weather.model.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the cities picked before (table saved of the desk app's database).
 */
public class SavedCityDao {
    private final SQLiteDatabase db;

    public SavedCityDao(Context context) {
        // Opens through CityDatabase, whose onCreate makes the table on first use.
        db = CityDatabase.getInstance(context).getWritableDatabase();
    }

    public void addCity(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // name is the primary key and conflicts are ignored, so adding the same name twice keeps
        // one row.
        db.insertWithOnConflict("saved", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public List<CityInfo> getCities() {
        List<CityInfo> list = new ArrayList<>();
        // There is no ORDER BY, so the order is whatever SQLite returns.
        try (Cursor c = db.rawQuery("SELECT name FROM saved", null)) {
            while (c.moveToNext()) {
                // Only the name is filled in; place, weather and forecast are null.
                list.add(new CityInfo(c.getString(0), null, null, null, null));
            }
        }
        return list;
    }

    public void deleteCity(CityInfo city) {
        // Removes the row by exact name.
        db.delete("saved", "name = ?", new String[]{city.getName()});
    }
}
