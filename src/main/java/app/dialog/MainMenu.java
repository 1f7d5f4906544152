/*
 * Builds the menu view once per instance from main_menu and styles the panel and entries with the
 * theme colours of that moment. Showing adds the view to the given parent layer and hiding removes
 * it, so the menu is showing exactly when the view has a parent. The entries and the mask share
 * one click handler, which first hides the menu and then acts according to the view id. Enabled
 * and selected states are set during construction; only the full-screen mark has a method to
 * refresh it later.
 */
package app.dialog;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.TextViewCompat;

import com.explore.web.browser.R;
import com.prisario.browser.activity.BookmarkHistoryActivity;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;

import app.ui.AppPreferences;
import app.ui.DialogUtils;
import app.ui.ShortcutUtil;
import search.BrowserController;
import theme.ThemeManager;
import util.DensityUtils;
import util.ToastUtils;

/**
 * The browser's main menu: a panel of entries at the bottom of the page area, over a dimmed mask.
 * Every entry closes the menu before it acts. A tap on the mask closes it too.
 */
public class MainMenu implements View.OnClickListener {
    /**
     * Only these entries get the shared click handler, the text colour and the icon tint. An id
     * missing from this list gets none of them.
     */
    private static final int[] ITEM_IDS = {
            R.id.menu_add_bookmark, R.id.menu_bookmarks, R.id.menu_downloads, R.id.menu_tools,
            R.id.menu_wallpaper, R.id.menu_full_screen, R.id.menu_add_to_home, R.id.menu_settings,
            R.id.menu_find, R.id.menu_night_mode, R.id.menu_exit
    };

    private final MainActivity activity;
    private final ViewGroup parent;
    /**
     * Inflated without attaching (last argument false); show adds it to parent.
     */
    private final View menuView;

    /**
     * @param parent           the layer the menu is shown in
     * @param navigationFlipper the title bar above that layer; the menu leaves it uncovered
     */
    public MainMenu(MainActivity activity, ViewGroup parent, ViewFlipper navigationFlipper) {
        this.activity = activity;
        this.parent = parent;
        this.menuView = LayoutInflater.from(activity).inflate(R.layout.main_menu, parent, false);
        menuView.findViewById(R.id.main_menu_mask).setOnClickListener(this);
        View panel = menuView.findViewById(R.id.main_menu_panel);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeManager.getInstance().getDialogBackgroundColor());
        float radius = DensityUtils.dpToPx(activity, 8);
        // Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the top corners
        // are rounded and the panel meets the bottom edge square.
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        panel.setBackground(background);
        // A state list uses the first entry that matches. A disabled entry gets the secondary
        // colour, a selected one the theme colour, and any other the icon colour. new int[0]
        // matches every state, so it must stay last.
        ColorStateList iconColors = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{ThemeManager.getInstance().getSecondaryColor(), ThemeManager.getInstance().getThemeColor(), ThemeManager.getInstance().getIconColor()});
        for (int id : ITEM_IDS) {
            TextView item = menuView.findViewById(id);
            item.setOnClickListener(this);
            item.setTextColor(ThemeManager.getInstance().getTextColor());
            TextViewCompat.setCompoundDrawableTintList(item, iconColors);
        }
        // Without a page there is nothing to put on the home screen or to search in.
        menuView.findViewById(R.id.menu_add_to_home).setEnabled(!activity.isHome());
        menuView.findViewById(R.id.menu_find).setEnabled(!activity.isHome());
        // Read once here. The mark does not follow later night-mode changes while this menu object
        // lives.
        menuView.findViewById(R.id.menu_night_mode).setSelected(ThemeManager.getInstance().isNightMode());
        updateFullScreen();
    }

    public boolean isShowing() {
        return menuView.getParent() != null;
    }

    public void show() {
        // The guard stops a second show from adding a view that already has a parent, which
        // addView would reject with an exception.
        if (!isShowing()) {
            parent.addView(menuView);
        }
    }

    public void hide() {
        if (isShowing()) {
            parent.removeView(menuView);
        }
    }

    /**
     * Marks the full-screen entry while full screen is on.
     */
    public void updateFullScreen() {
        // Follows the stored preference, not the window's actual state.
        menuView.findViewById(R.id.menu_full_screen).setSelected(isFullScreen());
    }

    private boolean isFullScreen() {
        return AppPreferences.getInstance().getBoolean("prisario_is_full_sceen", false);
    }

    @Override
    public void onClick(View v) {
        // Hiding runs for every click. The mask's id matches no branch below, so a tap on the mask
        // only closes the menu.
        hide();
        int id = v.getId();
        if (id == R.id.menu_add_bookmark) {
            DialogUtils.showAddBookmarkDialog(activity);
        } else if (id == R.id.menu_bookmarks) {
            BookmarkHistoryActivity.start(activity);
        } else if (id == R.id.menu_downloads) {
            DownloadActivity.openDownloadPage(activity, null);
        } else if (id == R.id.menu_tools) {
            new ToolsDialog(activity);
        } else if (id == R.id.menu_wallpaper) {
            ThemeManager.getInstance().skinPending = true;
            activity.showSkinDialog(activity);
        } else if (id == R.id.menu_full_screen) {
            // The new state is the opposite of the stored flag, and the toast text is picked from
            // that same value.
            boolean fullScreen = !isFullScreen();
            activity.setFullScreen(fullScreen);
            ToastUtils.showToast(activity, fullScreen ? R.string.full_screen_on : R.string.full_screen_off);
        } else if (id == R.id.menu_add_to_home) {
            ShortcutUtil.addHomeScreenShortcut(activity, BrowserController.getInstance().getCurrentWebView());
        } else if (id == R.id.menu_settings) {
            // MainActivity reads the settings result under request code 200. The screen is named by
            // class name, so the menu does not need the settings code to build.
            Intent intent = new Intent().setClassName(activity, "com.prisario.browser.activity.SettingActivity");
            activity.startActivityForResult(intent, 200);
        } else if (id == R.id.menu_find) {
            activity.showFindBar();
        } else if (id == R.id.menu_night_mode) {
            // The toggle starts from ThemeManager's current mode, not from the menu's mark.
            activity.setNightMode(!ThemeManager.getInstance().isNightMode());
        } else if (id == R.id.menu_exit) {
            activity.exitBrowser();
        }
    }
}
