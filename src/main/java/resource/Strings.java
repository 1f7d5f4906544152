package resource;

import com.explore.web.browser.R;

/**
 * The texts of the SSL error screen's help dialog.
 */
public class Strings {
    public static final int ignore_ssl_error_tip = R.string.ignore_ssl_error_tip;
    public static final int confirm = R.string.confirm;
}
