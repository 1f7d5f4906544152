package resource;

import com.explore.web.browser.R;

/**
 * The layouts of the SSL error screen and its help dialog.
 */
public class Layouts {
    public static final int activity_ignore_ssl_error = R.layout.activity_ignore_ssl_error;
    public static final int dialog_message = R.layout.dialog_message;
}
