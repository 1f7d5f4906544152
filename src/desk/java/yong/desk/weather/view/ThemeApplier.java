/*
 * Colours the title bar for the theme and sets its title text through one shared instance;
 * attachTitleView must be called before setTitle.
 */
package yong.desk.weather.view;

import android.view.View;
import android.widget.TextView;

import com.weather.data.PrefStore;

import yong.desk.weather.R;

/**
 * The main screen's title bar: its colour follows the theme, and it shows the current page's city.
 */
public class ThemeApplier {
    private static final ThemeApplier instance = new ThemeApplier();
    /**
     * Held by the single static instance, so the view stays referenced until it is replaced.
     */
    private TextView titleView;

    public static ThemeApplier getInstance() {
        return instance;
    }

    public void attachDock(View dock) {
        // The theme is read only at attach time, so a later theme change needs another call.
        dock.setBackgroundResource(PrefStore.isDarkTheme() ? R.color.dark_bar : R.color.light_bar);
    }

    public void attachTitleView(TextView view) {
        titleView = view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
