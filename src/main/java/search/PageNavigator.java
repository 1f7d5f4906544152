/*
 * Builds the main screen's bottom bar by inflating its layout into the layout_navigation_bar
 * container, and routes every button tap through one onClick that dispatches on the view id.
 * Navigation goes to the BrowserController singleton, the tab count opens a new TabSwitcher
 * dialog, and the menu button calls back into MainActivity. The bar shows state but tracks none of
 * it itself. Callers must call updateTabCount after tabs change, updateNavState after navigation
 * and applyTheme after a night-mode switch, because nothing here listens for those events.
 */
package search;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.explore.web.browser.R;
import com.prisario.browser.activity.MainActivity;

import theme.ThemeManager;
import util.ThemeStates;

/**
 * The bottom bar of the main screen: back, forward, home, the tab count (a tap opens the tab
 * switcher) and the menu.
 */
public class PageNavigator implements View.OnClickListener {
    private final MainActivity activity;
    private final ViewGroup bar;
    private final AppCompatImageView backButton;
    private final AppCompatImageView forwardButton;
    private final AppCompatImageView homeButton;
    private final AppCompatImageView menuButton;
    private final TextView tabCount;

    public PageNavigator(MainActivity activity) {
        this.activity = activity;
        bar = activity.findViewById(R.id.layout_navigation_bar);
        // With attachToRoot true the inflated views go inside bar, so the lookups below search
        // bar.
        LayoutInflater.from(activity).inflate(R.layout.page_navigator, bar, true);
        backButton = bar.findViewById(R.id.navigator_back);
        forwardButton = bar.findViewById(R.id.navigator_forward);
        homeButton = bar.findViewById(R.id.navigator_home);
        tabCount = bar.findViewById(R.id.navigator_tabs);
        menuButton = bar.findViewById(R.id.navigator_menu);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        tabCount.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        // The colours are set once here so the bar is themed before its first draw; the tab count
        // and arrow states stay unset until callers update them.
        applyTheme();
    }

    public void updateTabCount() {
        // Shows the raw count with no cap, e.g. 12 open tabs shows "12".
        tabCount.setText(String.valueOf(BrowserController.getInstance().getTabCount()));
    }

    public void updateNavState(boolean canGoBack, boolean canGoForward) {
        // A disabled arrow gets no clicks, so onClick never sends goBack or goForward for it.
        backButton.setEnabled(canGoBack);
        forwardButton.setEnabled(canGoForward);
        // Disabled arrows are dimmed.
        backButton.setAlpha(canGoBack ? 1f : 0.3f);
        forwardButton.setAlpha(canGoForward ? 1f : 0.3f);
    }

    /**
     * Night mode gives a dark bar with light grey icons, day mode a light bar with dark grey ones.
     */
    public void applyTheme() {
        boolean night = ThemeManager.getInstance().isNightMode();
        bar.setBackgroundColor(night ? 0xFF1E1E1E : 0xFFF1F1F3);
        int color = night ? 0xFF4C525C : 0xFF666666;
        // All four icons share one tint; disabled arrows differ from enabled ones only by the
        // alpha set in updateNavState.
        ColorStateList tint = new ColorStateList(new int[][]{ThemeStates.STATE_ENABLED}, new int[]{color});
        ImageViewCompat.setImageTintList(backButton, tint);
        ImageViewCompat.setImageTintList(forwardButton, tint);
        ImageViewCompat.setImageTintList(homeButton, tint);
        ImageViewCompat.setImageTintList(menuButton, tint);
        // The tab count is a TextView, so it takes the colour as its text colour instead of an
        // image tint.
        tabCount.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navigator_back) {
            BrowserController.getInstance().goBack();
        } else if (id == R.id.navigator_forward) {
            BrowserController.getInstance().goForward();
        } else if (id == R.id.navigator_home) {
            BrowserController.getInstance().showHome();
        } else if (id == R.id.navigator_tabs) {
            // A new switcher is built on every tap, so it always lists the tabs as they are at
            // that moment.
            new TabSwitcher(activity).show();
        } else if (id == R.id.navigator_menu) {
            activity.toggleMenu();
        }
    }
}
