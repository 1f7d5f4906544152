/*
 * A callback for the current tab's page address, heard on each change.
 */
package web;

/**
 * Told the address of the page now showing in the current tab. The home page is reported as its
 * asset address, file:///android_asset/home/home_page.html.
 */
public interface UrlChangeListener {
    void onUrlChanged(String url);
}
