package resource;

import com.explore.web.browser.R;

/**
 * The view ids of the SSL error screen and its help dialog.
 */
public class Ids {
    public static final int ignore_ssl_toolbar = R.id.ignore_ssl_toolbar;
    public static final int ignore_ssl_help = R.id.ignore_ssl_help;
    public static final int ignore_ssl_flag1_item = R.id.ignore_ssl_flag1_item;
    public static final int ignore_ssl_flag2_item = R.id.ignore_ssl_flag2_item;
    public static final int ignore_ssl_flag4_item = R.id.ignore_ssl_flag4_item;
    public static final int ignore_ssl_flag8_item = R.id.ignore_ssl_flag8_item;
    public static final int ignore_ssl_flag16_item = R.id.ignore_ssl_flag16_item;
    public static final int ignore_ssl_flag32_item = R.id.ignore_ssl_flag32_item;
    public static final int ignore_ssl_flag1_checkbox = R.id.ignore_ssl_flag1_checkbox;
    public static final int ignore_ssl_flag2_checkbox = R.id.ignore_ssl_flag2_checkbox;
    public static final int ignore_ssl_flag4_checkbox = R.id.ignore_ssl_flag4_checkbox;
    public static final int ignore_ssl_flag8_checkbox = R.id.ignore_ssl_flag8_checkbox;
    public static final int ignore_ssl_flag16_checkbox = R.id.ignore_ssl_flag16_checkbox;
    public static final int ignore_ssl_flag32_checkbox = R.id.ignore_ssl_flag32_checkbox;
    public static final int dialog_extra_option = R.id.dialog_extra_option;
}
