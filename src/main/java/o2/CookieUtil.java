/*
 * Sets acceptance on the shared CookieManager, so it applies to every web view of the app.
 */
package o2;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Turns the web views' cookies on or off for the whole app.
 */
public class CookieUtil {

    public static void setCookieEnabled(Context context, boolean enabled) {
        CookieManager.getInstance().setAcceptCookie(enabled);
    }
}
