/*
 * Shows a drop-down popup with one row per search engine, built from two parallel arrays indexed
 * by the stored preference value. At show time the current engine is read once and its name is
 * drawn in the theme colour. Tapping a row closes the popup, stores that row's index, and redraws
 * the anchor's icon if an anchor was set. The static refreshIcon and getEngineIcon read the same
 * stored value, so other views can show the current engine without an instance.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.explore.web.browser.R;
import com.prisario.browser.activity.MainActivity;

import settings.BrowserSettings;
import store.PreferenceStore;
import theme.ThemeManager;
import util.DensityUtils;

/**
 * Drop-down list of search engines beside the address bar. The engine is the stored
 * prisario_search_engine index, the same value the settings screen writes; picking one stores it
 * and updates the engine icon on the anchor.
 */
public class SearchMenu {
    /**
     * Indexed by the stored engine value, in the settings screen's order.
     */
    private static final int[] ENGINE_NAMES = {
            R.string.setting_search_google, R.string.setting_search_bing, R.string.setting_search_yahoo,
            R.string.setting_search_startpage, R.string.setting_search_duckduckgo,
            R.string.setting_search_baidu, R.string.setting_search_yandex, R.string.setting_search_duckduckgo_lite
    };
    /**
     * Parallel to ENGINE_NAMES and must have the same length: show() loops over the names, while
     * getEngine wraps by this array's length. The last entry reuses the DuckDuckGo icon for the
     * lite variant.
     */
    private static final int[] ENGINE_ICONS = {
            R.drawable.search_engine_google, R.drawable.search_engine_bing, R.drawable.search_engine_yahoo,
            R.drawable.search_engine_startpage, R.drawable.search_engine_duckduckgo,
            R.drawable.search_engine_baidu, R.drawable.search_engine_yandex, R.drawable.search_engine_duckduckgo
    };

    private final Activity activity;
    /**
     * Stays null until setAnchor is called; a pick then only stores the engine.
     */
    private AppCompatImageView anchor;

    public SearchMenu(Activity activity) {
        this.activity = activity;
    }

    /**
     * The icon view refreshed after a pick.
     */
    public void setAnchor(View anchor) {
        // The cast throws ClassCastException unless the view is an AppCompatImageView.
        this.anchor = (AppCompatImageView) anchor;
    }

    public void show(View view) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dpToPx(activity, 4);
        layout.setPadding(0, padding, 0, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeManager.getInstance().getDialogBackgroundColor());
        // The corner radius reuses the 4dp padding value.
        background.setCornerRadius(padding);
        layout.setBackground(background);
        // A focusable popup receives the touches and the back key, which dismiss it.
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int rowHeight = activity.getResources().getDimensionPixelSize(R.dimen.main_menu_item_height);
        int sidePadding = DensityUtils.dpToPx(activity, 16);
        int iconSize = DensityUtils.dpToPx(activity, 24);
        TypedValue ripple = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        // Read once before the loop, so every row is compared against the same stored value.
        int current = getEngine();
        for (int i = 0; i < ENGINE_NAMES.length; i++) {
            // A final copy of the loop index is captured by this row's click listener.
            final int engine = i;
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(sidePadding, 0, sidePadding, 0);
            // The 180dp minimum row width sets the popup's width, because the popup wraps its
            // content.
            row.setMinimumWidth(DensityUtils.dpToPx(activity, 180));
            row.setBackgroundResource(ripple.resourceId);
            ImageView icon = new ImageView(activity);
            icon.setImageResource(ENGINE_ICONS[i]);
            row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView name = new TextView(activity);
            name.setText(ENGINE_NAMES[i]);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setTextColor(i == current ? ThemeManager.getInstance().getThemeColor() : ThemeManager.getInstance().getTextColor());
            name.setSingleLine();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginStart(sidePadding);
            row.addView(name, lp);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Only the anchor is updated here; other views that show the engine icon have
                    // to call refreshIcon themselves.
                    PreferenceStore.getInstance().putInt("prisario_search_engine", engine);
                    if (anchor != null) {
                        refreshIcon(anchor);
                    }
                }
            });
            layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        popupWindow.setElevation(DensityUtils.dpToPx(activity, 8));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(view);
    }

    /**
     * Shows the current engine's icon.
     */
    public static void refreshIcon(AppCompatImageView view) {
        if (view != null) {
            view.setImageResource(ENGINE_ICONS[getEngine()]);
        }
    }

    public static int getEngineIcon() {
        return ENGINE_ICONS[getEngine()];
    }

    /**
     * For example, with eight engines a stored value of 9 gives 9 % 8 = 1, the Bing entry.
     */
    private static int getEngine() {
        // Wrapped into range the same way the settings screen shows its label.
        return PreferenceStore.getInstance().getInt("prisario_search_engine", BrowserSettings.getInstance().getDefaults().searchEngine) % ENGINE_ICONS.length;
    }
}
