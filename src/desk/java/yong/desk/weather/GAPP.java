/*
 * Initialises AppContext and loads the current city index once at startup, then keeps the index in
 * memory for the rest of the process.
 */
package yong.desk.weather;

import android.app.Application;

import com.weather.data.PrefStore;

import util.AppContext;

/**
 * The desk weather app's Application: holds the index of the current city (kept in PrefStore) and
 * hands the application to the shared code (the weather client reads its settings through
 * AppContext).
 */
public class GAPP extends Application {
    private static int cityIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because PrefStore's static getters read through AppContext.
        AppContext.getInstance().init(this);
        cityIndex = PrefStore.getCityIndex();
    }

    public static int getCityIndex() {
        return cityIndex;
    }

    /**
     * Changes only the in-memory index; PrefStore.setCityIndex is what stores it.
     */
    public static void setCityIndex(int index) {
        cityIndex = index;
    }
}
