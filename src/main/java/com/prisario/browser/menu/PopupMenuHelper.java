/*
 * Builds the menu as a vertical LinearLayout of text rows and adds it to the given parent at the
 * bottom end corner. A tapped row is identified by its tag. show makes a new layout each time and
 * hide removes it, so isShowing holds only while that layout is attached. Each choice closes the
 * menu first and then acts through ActivityMain, the stored preferences or ThemeManager.
 */
package com.prisario.browser.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.explore.web.browser.R;
import com.prisario.browser.activity.ActivityMain;

import app.ui.AppPreferences;
import theme.ThemeManager;

/**
 * The older main screen's menu, over the bottom bar: bookmarks and history (the drawer), full
 * screen, night mode, downloads, settings and exit.
 */
public class PopupMenuHelper implements View.OnClickListener {
    /**
     * Order of the rows; each string id also serves as its row's tag and is matched in onClick.
     */
    private static final int[] ITEMS = {R.string.bookmarks_history, R.string.full_screen, R.string.night_mode,
            R.string.downloads, R.string.settings, R.string.exit};
    private final Activity activity;
    private final ViewGroup parent;
    private LinearLayout menu;

    public PopupMenuHelper(Activity activity, ViewGroup parent, ViewFlipper navigationFlipper) {
        this.activity = activity;
        this.parent = parent;
    }

    public boolean isShowing() {
        return menu != null && menu.getParent() != null;
    }

    public void show() {
        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        // Colors are chosen from night mode once per show.
        menu.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? 0xFF2B2F36 : 0xFFFFFFFF);
        for (int i = 0; i < ITEMS.length; i++) {
            TextView item = new TextView(activity);
            item.setText(ITEMS[i]);
            item.setTag(ITEMS[i]);
            item.setPadding(48, 32, 48, 32);
            item.setTextColor(ThemeManager.getInstance().isNightMode() ? 0xFFAAAAAA : 0xFF333333);
            item.setOnClickListener(this);
            menu.addView(item);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        // A bottom margin of one menu row's height lifts the menu clear of the bottom bar.
        params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.main_menu_item_height);
        parent.addView(menu, params);
    }

    public void hide() {
        parent.removeView(menu);
    }

    @Override
    public void onClick(View view) {
        hide();
        // The host must be ActivityMain; any other activity fails here with a ClassCastException.
        ActivityMain main = (ActivityMain) activity;
        switch ((Integer) view.getTag()) {
            case R.string.bookmarks_history:
                main.openDrawer();
                break;
            case R.string.full_screen:
                // The new state is stored before it is applied, so the choice persists.
                boolean fullscreen = !AppPreferences.getInstance().isFullScreen();
                AppPreferences.getInstance().setFullscreen(fullscreen);
                main.setFullscreen(fullscreen);
                break;
            case R.string.night_mode:
                // ThemeManager is given the opposite of its current mode, and it tells its
                // observers of the change.
                ThemeManager.getInstance().setNightMode(!ThemeManager.getInstance().isNightMode());
                break;
            case R.string.downloads:
                activity.startActivity(new Intent().setClassName(activity, "com.prisario.browser.activity.ActivityDownload"));
                break;
            case R.string.settings:
                // Request code 200 lets the screen recognize the settings result.
                activity.startActivityForResult(new Intent().setClassName(activity, "com.prisario.browser.activity.ActivitySetting"), 200);
                break;
            // Only exit is left, so the screen is finished.
            default:
                activity.finish();
                break;
        }
    }
}
