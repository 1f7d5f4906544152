/*
 * Builds search URLs for several public sites by appending the query to a fixed prefix, and
 * decides whether a URL field is shown.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;

public class SearchUrls {
    public static String googleImageSearchUrl(String query) {
        // The query is appended as given with no encoding, e.g. "a b" yields "...&q=a b".
        return "https://www.google.com/search?tbm=isch&q=" + query;
    }

    public static String amazonSearchUrl(String query) {
        return "http://www.amazon.com/s?k=" + query;
    }

    public static String youtubeSearchUrl(String query) {
        return "https://m.youtube.com/results?search_query=" + query;
    }

    public static String wikipediaSearchUrl(String query) {
        return "https://en.m.wikipedia.org/wiki/" + query;
    }

    public static String googleNewsSearchUrl(String query) {
        return "https://www.google.com/search?tbm=nws&q=" + query;
    }

    // GONE for empty input or an http(s) URL, VISIBLE otherwise
    public static int getUrlVisibility(String url) {
        return (TextUtils.isEmpty(url) || url.toUpperCase().startsWith("HTTPS://") || url.toUpperCase().startsWith("HTTP://")) ? View.GONE : View.VISIBLE;
    }
}
