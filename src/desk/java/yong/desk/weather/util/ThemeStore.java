package yong.desk.weather.util;

import android.app.Activity;
import android.view.View;

import com.weather.data.PrefStore;

import yong.desk.weather.R;

/**
 * The desk app's light or dark look (PrefStore.isDarkTheme): the background of a screen's root.
 */
public class ThemeStore {
    private static final ThemeStore instance = new ThemeStore();

    public static ThemeStore getInstance() {
        return instance;
    }

    public static void applyTheme(Activity activity) {
        applyTheme(activity.findViewById(android.R.id.content));
    }

    public static void applyTheme(View root) {
        root.setBackgroundResource(PrefStore.isDarkTheme() ? R.color.dark_background : R.color.light_background);
    }
}
