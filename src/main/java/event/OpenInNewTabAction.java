/*
 * An immutable action carrying one URL for a new foreground tab.
 */
package event;

/**
 * Opens url in a new foreground tab.
 */
public class OpenInNewTabAction {
    public final String url;

    public OpenInNewTabAction(String url) {
        this.url = url;
    }
}
