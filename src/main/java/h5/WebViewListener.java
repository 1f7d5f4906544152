/*
 * Mirrors page events onto the main screen's address bar, progress bar and stop and reload icons.
 * onProgressChanged sets the progress bar's visibility, and onUrlChanged reads that visibility
 * back as its loading flag, so the icons a URL change shows depend on the last progress reported;
 * on the home page both icons stay hidden.
 */
package h5;

import android.view.View;

import com.android.webviewlib.WebController;
import com.prisario.browser.activity.MainActivity;

import search.BrowserController;

/**
 * Shows the current page's state in the main screen's title bar: the address in the bar, the
 * progress bar, and stop while loading or reload when loaded.
 */
public class WebViewListener implements WebController.PageListener {
    private final MainActivity activity;

    public WebViewListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUrlChanged(String url) {
        boolean home = BrowserController.getInstance().isHomePage();
        // The home page leaves the bar empty, showing its hint.
        activity.suggestionHelper.setUrl(home ? "" : url);
        // Uses the loading state left by onProgressChanged rather than tracking its own.
        boolean loading = activity.progressBar.getVisibility() == View.VISIBLE;
        activity.refreshIcon.setVisibility(home || loading ? View.GONE : View.VISIBLE);
        activity.cancelIcon.setVisibility(!home && loading ? View.VISIBLE : View.GONE);
    }

    /**
     * 0 to 99 is loading; 100 is done.
     */
    @Override
    public void onProgressChanged(int progress) {
        // Progress 100, or any progress on the home page, counts as not loading and hides the bar.
        boolean loading = progress < 100 && !BrowserController.getInstance().isHomePage();
        activity.progressBar.setProgress(progress);
        activity.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        activity.cancelIcon.setVisibility(loading ? View.VISIBLE : View.GONE);
        activity.refreshIcon.setVisibility(loading || BrowserController.getInstance().isHomePage() ? View.GONE : View.VISIBLE);
    }
}
