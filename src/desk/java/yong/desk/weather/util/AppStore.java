/*
 * One shared holder for a context, which init sets.
 */
package yong.desk.weather.util;

import android.content.Context;

/**
 * Holds the application context for the city screens.
 */
public class AppStore {
    private static final AppStore instance = new AppStore();
    private Context context;

    public static AppStore getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The object is static, so the context is held for the life of the process.
        this.context = context;
    }
}
