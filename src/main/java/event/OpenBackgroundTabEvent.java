/*
 * An immutable event carrying one URL for a background tab.
 */
package event;

/**
 * Opens url in a new tab behind the current one.
 */
public class OpenBackgroundTabEvent {
    public final String url;

    public OpenBackgroundTabEvent(String url) {
        this.url = url;
    }
}
