/*
 * Singleton holding the browser's theme state: nine colour styles plus a separate night theme, the
 * chosen style index, night mode, and the wallpaper path and index. refresh loads these from
 * SkinPreferences and the setters write them back. Each setter that changes the style, night mode
 * or wallpaper path stores the value, then calls ThemeChangeListener listeners and ThemeObserver
 * observers on the calling thread. The colour getters derive from nightMode and the current theme.
 * The applyTheme, tint and toolbar methods push those colours onto views, so views must be themed
 * again after a change.
 */
package theme;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.AppPreferences;
import com.prisario.browser.module.theme.ThemeObserver;
import listener.ThemeChangeListener;
import skin.SkinPreferences;
import util.AppContext;
import util.BrightnessUtils;

/**
 * The browser's look: the colour style, night mode and the home page wallpaper. Values are kept in
 * SkinPreferences; listeners hear about every change.
 */
public class ThemeManager {

    /**
     * A colour style. Index is the stored prisario_style_index; the night theme has index -1.
     */
    public static class Theme {
        /**
         * Equals the position in themes for the pickable styles; -1 is used only by NIGHT_THEME,
         * which is never in that list.
         */
        public final int index;
        /**
         * ARGB colour returned by getThemeColor, and so used for buttons, tabs, check marks and
         * progress bars.
         */
        public final int color;
        private final boolean dark;

        Theme(int index, int color, boolean dark) {
            this.index = index;
            this.color = color;
            this.dark = dark;
        }

        public boolean isDark() {
            return dark;
        }
    }

    /**
     * The bundled wallpapers, listed in picker order (leading, middle, trailing), and the default
     * one.
     */
    public static class Config {
        // Ends with a separator: the picker appends the file names directly.
        public String wallpaperFolder = "file:///android_asset/skin/";
        public List<String> leadingWallpapers = Arrays.asList("skin_0.png");
        public List<String> middleWallpapers = Arrays.asList("skin_1.png", "skin_2.png", "skin_3.png", "skin_4.png");
        public List<String> trailingWallpapers = Arrays.asList("skin_5.png");
        /**
         * Built from the fields above at construction, so changing wallpaperFolder later does not
         * change this default.
         */
        public String wallpaperPath = wallpaperFolder + leadingWallpapers.get(0);
        /**
         * The stored index for the default wallpaper; setWallpaperType uses 999 for a gallery
         * image.
         */
        public int wallpaperIndex = 0;
        public int wallpaperWidth;
        public int wallpaperHeight;
    }

    /**
     * Colour i becomes style i, and style 0 is the default.
     */
    private static final int[] THEME_COLORS = {
            0xFF2196F3, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF009688, 0xFF4CAF50, 0xFFFF9800, 0xFF795548
    };
    /**
     * The only dark theme; getCurrentTheme returns it whenever nightMode is on, whatever
     * themeIndex holds.
     */
    private static final Theme NIGHT_THEME = new Theme(-1, 0xFF4A7FB0, true);

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile ThemeManager instance;

    private final List<Theme> themes = new ArrayList<>();
    /**
     * Both lists are guarded by this object's monitor; notifyListeners copies them under the lock
     * and calls them outside it.
     */
    private final List<ThemeChangeListener> listeners = new ArrayList<>();
    // The older screens (ActivityBase), told of every change through applyTheme().
    private final List<ThemeObserver> observers = new ArrayList<>();
    private Config config;
    private boolean nightMode;
    private int themeIndex;
    private String wallpaperPath;
    private int wallpaperIndex;
    private boolean exitFlag;

    // True on the first launch after install; set by VersionMigrator.
    public boolean firstInstall;
    // Set when the wallpaper picker was asked for; MainActivity shows it once and clears this.
    public boolean skinPending;

    private ThemeManager() {
        for (int i = 0; i < THEME_COLORS.length; i++) {
            themes.add(new Theme(i, THEME_COLORS[i], false));
        }
        // Must come after themes is filled, because refresh checks the stored index against
        // themes.size().
        refresh();
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rereads the stored style, night mode and wallpaper.
     */
    public void refresh() {
        SkinPreferences preferences = SkinPreferences.getInstance();
        nightMode = preferences.getBoolean("prisario_night_mode", false);
        themeIndex = preferences.getInt("prisario_style_index", getDefaultTheme().index);
        // A stored index outside the list falls back to style 0; for example -1, or 9 with nine
        // styles.
        if (themeIndex < 0 || themeIndex >= themes.size()) {
            themeIndex = getDefaultTheme().index;
        }
        // getConfig needs AppContext for the display size, so the first refresh requires the
        // application context to be set.
        wallpaperPath = preferences.getString("prisario_wallpaper_path", getConfig().wallpaperPath);
        // This index is not checked against the wallpaper lists.
        wallpaperIndex = preferences.getInt("prisario_wallpaper_index", getConfig().wallpaperIndex);
    }

    public synchronized void addListener(ThemeChangeListener listener) {
        // Null and duplicate listeners are ignored; only observers can be removed.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyListeners(boolean nightModeChanged) {
        List<ThemeChangeListener> copy;
        List<ThemeObserver> observersCopy;
        // Copying under the lock lets a listener add or remove observers during the call without
        // changing the lists being iterated.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
            observersCopy = new ArrayList<>(observers);
        }
        // Listeners run before observers, on whatever thread made the change.
        for (ThemeChangeListener listener : copy) {
            listener.onThemeChanged(nightModeChanged);
        }
        for (ThemeObserver observer : observersCopy) {
            observer.applyTheme();
        }
    }

    public synchronized void addObserver(ThemeObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(ThemeObserver observer) {
        observers.remove(observer);
    }

    public Config getConfig() {
        // Built once on first use and then cached, so the sizes reflect the display at that
        // moment.
        if (config == null) {
            Config c = new Config();
            DisplayMetrics metrics = AppContext.getInstance().getContext().getResources().getDisplayMetrics();
            // The shorter side is the width and the longer side the height, so the result does not
            // depend on orientation. Example: a 1080x2340 screen reported as 2340x1080 in
            // landscape still gives 1080 by 2340.
            c.wallpaperWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
            c.wallpaperHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
            config = c;
        }
        return config;
    }

    // ---- night mode and style ----

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        // Does nothing when the value is unchanged, so listeners hear only real flips; the true
        // argument tells them night mode changed.
        if (this.nightMode == nightMode) {
            return;
        }
        this.nightMode = nightMode;
        SkinPreferences.getInstance().putBoolean("prisario_night_mode", nightMode);
        notifyListeners(true);
    }

    /**
     * While night mode follows the system, the browser's own day/night schedule must not switch it.
     */
    public boolean isAutoNightLocked() {
        return AppPreferences.getInstance().isNightFollowSystem();
    }

    // Dark status bar icons on every style but the night one.
    public boolean isLightStatusBar() {
        return !isDarkTheme();
    }

    // ---- brightness (the keys BrightnessDialog keeps) ----

    public boolean isAutoBrightness() {
        // Defaults to true, so brightness follows the system until a false value is stored under
        // this key.
        return AppPreferences.getInstance().getBoolean("prisario_mBrightnessBySys", true);
    }

    // A 0-255 level; the system's while none is stored.
    public float getBrightness() {
        // Falls back to the system's current level when no value is stored; the int is widened to
        // float.
        return AppPreferences.getInstance().getInt("prisario_mBrightness", BrightnessUtils.getBrightness(AppContext.getInstance().getContext()));
    }

    public Theme getDefaultTheme() {
        return themes.get(0);
    }

    public Theme getCurrentTheme() {
        // Night mode overrides the style but leaves themeIndex alone, so the chosen style returns
        // when night mode is turned off.
        return nightMode ? NIGHT_THEME : themes.get(themeIndex);
    }

    public boolean isDefaultTheme() {
        // False in night mode even when style 0 is chosen.
        return !nightMode && themeIndex == getDefaultTheme().index;
    }

    public boolean isDarkTheme() {
        return getCurrentTheme().isDark();
    }

    public boolean isDark() {
        return isDarkTheme();
    }

    // The colour styles the user can pick, by index.
    public List<Theme> getThemes() {
        // Returns the live list the index checks use, not a copy.
        return themes;
    }

    public void setThemeIndex(int index) {
        // Out-of-range and unchanged indexes are ignored, with nothing stored or notified.
        if (index < 0 || index >= themes.size() || index == themeIndex) {
            return;
        }
        themeIndex = index;
        SkinPreferences.getInstance().putInt("prisario_style_index", index);
        // false: only the style changed, not night mode.
        notifyListeners(false);
    }

    public int getThemeIndex() {
        // Returns the stored style index even while night mode shows the night theme.
        return themeIndex;
    }

    public int getColorIndex() {
        return getThemeIndex();
    }

    // ---- wallpaper ----

    public String getWallpaperPath() {
        return wallpaperPath;
    }

    public void setWallpaperPath(String path) {
        // A null or identical path is ignored; the index is stored separately by
        // setWallpaperIndex.
        if (path == null || path.equals(wallpaperPath)) {
            return;
        }
        wallpaperPath = path;
        SkinPreferences.getInstance().putString("prisario_wallpaper_path", path);
        // false: night mode is unchanged.
        notifyListeners(false);
    }

    public void setWallpaperIndex(int index) {
        // Unlike setWallpaperPath, this stores any int without comparing it and never notifies
        // listeners.
        wallpaperIndex = index;
        SkinPreferences.getInstance().putInt("prisario_wallpaper_index", index);
    }

    // 999 marks an image the user picked from the gallery.
    public void setWallpaperType(int type) {
        setWallpaperIndex(type);
    }

    // ---- app exit ----

    public void setExitFlag(boolean exiting) {
        exitFlag = exiting;
    }

    /**
     * Closes every screen of the browser's task.
     */
    public void finishApp(Activity activity) {
        setExitFlag(true);
        // The flag is set before finishing, so it is already true while the screens close.
        activity.finishAffinity();
    }

    // ---- colours ----

    public int getThemeColor() {
        // The night theme's colour in night mode, otherwise the chosen style's colour.
        return getCurrentTheme().color;
    }

    public int getPrimaryColor() {
        return getThemeColor();
    }

    public int getButtonColor() {
        return getThemeColor();
    }

    public int getButtonTextColor() {
        return getThemeColor();
    }

    public int getTextColor() {
        // Like the colours below, this depends only on night mode, not on the chosen style.
        return nightMode ? 0xFFB8BCC2 : 0xFF212121;
    }

    public int getSecondaryColor() {
        return nightMode ? 0xFF6E737A : 0xFF9E9E9E;
    }

    public int getIconColor() {
        return nightMode ? 0xFF8F949B : 0xFF616161;
    }

    // Text and icons drawn on the title bar.
    public int getContentColor() {
        return nightMode ? 0xFF9DA2A8 : 0xFF333333;
    }

    public int getToolbarIconColor() {
        return getIconColor();
    }

    // Used on a theme-coloured background.
    public int getHighlightColor() {
        return 0xFFFFFFFF;
    }

    // Background of a screen.
    public int getBackgroundColor() {
        return nightMode ? 0xFF171B21 : 0xFFF9F9FA;
    }

    public int getDialogBackgroundColor() {
        return nightMode ? 0xFF262B33 : 0xFFFFFFFF;
    }

    // ---- applying to views ----

    /**
     * Colours a view tree: text, hints, check marks and progress bars follow the current theme.
     */
    public void applyTheme(View view) {
        if (view == null) {
            return;
        }
        // CompoundButton and EditText are tested before TextView because both are TextView
        // subclasses; otherwise they would get only the text colour.
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            button.setTextColor(getTextColor());
            // The checked state gets the theme colour and every other state the secondary colour;
            // the empty state set matches any state, so it must come last.
            CompoundButtonCompat.setButtonTintList(button, new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_checked}, new int[0]},
                    new int[]{getThemeColor(), getSecondaryColor()}));
        } else if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setTextColor(getTextColor());
            editText.setHintTextColor(getSecondaryColor());
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(getTextColor());
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setProgressTintList(ColorStateList.valueOf(getThemeColor()));
        }
        // Kept outside the else-if chain, so a group gets its own colouring and then has its
        // children recursed into.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i));
            }
        }
    }

    public void themeSwitches(CompoundButton... switches) {
        for (CompoundButton button : switches) {
            applyTheme(button);
        }
    }

    public void applyViewTheme(View view) {
        applyTheme(view);
    }

    public void applyViewTheme(View view, boolean enabled) {
        applyEnabledTheme(view, enabled);
    }

    /**
     * Shows a button (or a group holding icon and label) as enabled or greyed out.
     */
    public void applyEnabledTheme(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        tintEnabled(view, enabled);
        // A greyed view is drawn at half opacity on top of the secondary tint.
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    private void tintEnabled(View view, boolean enabled) {
        // Only images and text are tinted; other leaf views keep their colours and get only the
        // alpha.
        if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(enabled ? getIconColor() : getSecondaryColor()));
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(enabled ? getTextColor() : getSecondaryColor());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public void applyToolbarTheme(Toolbar toolbar) {
        // The toolbar takes the screen background rather than the theme colour, with the normal
        // text and icon colours.
        toolbar.setBackgroundColor(getBackgroundColor());
        toolbar.setTitleTextColor(getTextColor());
        tintToolbar(toolbar, getToolbarIconColor());
    }

    public void applyToolbar(Toolbar toolbar) {
        applyToolbarTheme(toolbar);
    }

    /**
     * Tints the navigation, overflow and menu icons of a toolbar.
     */
    public void tintToolbar(Toolbar toolbar, int color) {
        // Each icon is replaced by a tinted copy, and each setter puts the result back onto the
        // toolbar.
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
        toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), color));
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setIcon(tint(item.getIcon(), color));
        }
    }

    public void applyToolbarTint(Toolbar toolbar, int color) {
        tintToolbar(toolbar, color);
    }

    private static Drawable tint(Drawable drawable, int color) {
        // A missing icon stays missing: a toolbar without a navigation or overflow icon, or a menu
        // item without one, gets null back.
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public void tintTabLayout(TabLayout tabLayout) {
        // Unselected tabs use the secondary colour, and the selected tab uses the theme colour.
        tabLayout.setTabTextColors(getSecondaryColor(), getThemeColor());
        tabLayout.setSelectedTabIndicatorColor(getThemeColor());
    }

    public void applyTabTheme(TabLayout tabLayout) {
        tintTabLayout(tabLayout);
    }

    // ---- the older main screen (ActivityMain) ----

    /**
     * The older main screen's bar: the page colour on the home page, the theme colour on a web
     * page; dark in night mode.
     */
    public int getToolbarColor(boolean home) {
        // Night mode takes precedence over home, so in night mode the bar has one colour on both
        // kinds of page.
        return nightMode ? 0xFF22252A : home ? getBackgroundColor() : getPrimaryColor();
    }

    public int getWebBackgroundColor() {
        return nightMode ? 0xFF1E1E1E : 0xFFFFFFFF;
    }

    /**
     * A theme app's intent names the theme index in the extra under the browser's package name.
     */
    public void handleThemeIntent(Activity activity) {
        try {
            // Only text that parseInt accepts after trimming changes the style, for example " 3"
            // picks style 3. It goes through setThemeIndex, so out-of-range numbers are ignored.
            setThemeIndex(Integer.parseInt(activity.getIntent().getStringExtra(activity.getPackageName()).trim()));
        } catch (NumberFormatException e) {
            // not a theme of this browser
        }
    }
}
