/*
 * Collects URLs through add, in insertion order; getUrls returns the live internal list rather
 * than a copy.
 */
package event;

import java.util.ArrayList;
import java.util.List;

/**
 * URLs to open together, each in an incognito tab of its own.
 */
public class UrlListBuilder {
    private final List<String> urls = new ArrayList<>();

    public void add(String url) {
        urls.add(url);
    }

    public List<String> getUrls() {
        return urls;
    }
}
