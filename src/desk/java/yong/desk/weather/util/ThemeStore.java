/*
 * Applies the dark or light look stored in PrefStore to a screen's root, and in the dark look
 * recolours every TextView below it. PrefStore is read on each call, so a theme change shows only
 * on views themed again afterwards.
 */
package yong.desk.weather.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weather.data.PrefStore;

import yong.desk.weather.R;

/**
 * The desk app's light or dark look (PrefStore.isDarkTheme) of a screen's root.
 */
public class ThemeStore {
    private static final ThemeStore instance = new ThemeStore();

    public static ThemeStore getInstance() {
        return instance;
    }

    public static void applyTheme(Activity activity) {
        // android.R.id.content is the parent of the activity's layout, so the whole layout is
        // covered.
        applyTheme(activity.findViewById(android.R.id.content));
    }

    /** The root's background, and in the dark look light text for the texts in it. */
    public static void applyTheme(View root) {
        root.setBackgroundResource(PrefStore.isDarkTheme() ? R.color.dark_background : R.color.light_background);
        applyTextColor(root);
    }

    /**
     * Walks the view tree depth first. Buttons are TextViews too but keep their colour, and in the
     * light look no text colour is changed.
     */
    private static void applyTextColor(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyTextColor(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && !(view instanceof Button) && PrefStore.isDarkTheme()) {
            ((TextView) view).setTextColor(view.getResources().getColor(R.color.dark_text));
        }
    }
}
