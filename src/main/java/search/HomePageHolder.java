/*
 * Wraps one HomeController built for the given activity and container, and passes URL changes,
 * theme, configuration and release calls on to it.
 */
package search;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.prisario.browser.activity.MainActivity;

import home.HomeController;
import web.UrlChangeListener;

public class HomePageHolder implements UrlChangeListener {
    private HomeController homePage;

    public HomePageHolder(MainActivity mainActivity, ViewGroup viewGroup) {
        homePage = new HomeController(mainActivity, viewGroup);
    }

    @Override
    public void onUrlChanged(String url) {
        // Only an exact match with the bundled home page asset URL counts as entering the home
        // page; any other value, null included, counts as leaving it.
        if ("file:///android_asset/home/home_page.html".equals(url)) {
            homePage.onEnterHomePage();
        } else {
            homePage.onLeaveHomePage();
        }
    }

    public HomeController getHomePage() {
        return homePage;
    }

    /**
     * Returns the same instance as getHomePage.
     */
    public HomeController getHomeController() {
        return homePage;
    }

    public void applyTheme() {
        homePage.applyTheme();
    }

    public void applyConfiguration(Configuration configuration) {
        homePage.onConfigurationChanged(configuration);
    }

    public void release() {
        homePage.release();
    }
}
