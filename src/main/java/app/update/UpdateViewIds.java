/*
 * Resource ids of the update prompt's title, message and two buttons, looked up in the inflated
 * dialog layout.
 */
package app.update;

import com.explore.web.browser.R;

public final class UpdateViewIds {
    public static final int cancelButton = R.id.update_cancel;
    public static final int confirmButton = R.id.update_confirm;
    public static final int messageText = R.id.update_message;
    public static final int titleText = R.id.update_title;
}
