/*
 * Maps the update prompt's layout resource to a constant used by the dialog controller.
 */
package app.update;

import com.explore.web.browser.R;

public final class UpdateLayoutIds {
    public static final int dialogLayout = R.layout.dialog_app_update;
}
