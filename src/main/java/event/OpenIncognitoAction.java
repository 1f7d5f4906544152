/*
 * An immutable action carrying one URL for an incognito tab.
 */
package event;

/**
 * Opens url in a new incognito tab.
 */
public class OpenIncognitoAction {
    public final String url;

    public OpenIncognitoAction(String url) {
        this.url = url;
    }
}
