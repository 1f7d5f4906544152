/*
 * needShow reads one stored boolean, and show builds a two-button dialog from the app's styled
 * dialog parameters. Only the agree button writes that boolean, so needShow stays true until the
 * user agrees.
 */
package com.prisario.privacy;

import android.app.Activity;
import android.content.Context;

import com.explore.web.browser.R;

import app.dialog2.DialogHelper;
import app.ui.AppPreferences;
import app.ui.BrowserUtils;

/**
 * The privacy notice asked once at first start: agreeing is kept and runs the callback;
 * disagreeing closes the screen.
 */
public class PrivacyDialog {
    /**
     * Preference key of the agreement; an absent value counts as not yet agreed.
     */
    private static final String KEY = "prisario_privacy_agreed";

    public static boolean needShow(Context context) {
        return !AppPreferences.getInstance().getBoolean(KEY, false);
    }

    public static void show(final Activity activity, final Runnable onAgreed) {
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.message = activity.getString(R.string.privacy_notice);
        params.negativeText = activity.getString(R.string.privacy_disagree);
        params.positiveText = activity.getString(R.string.privacy_agree);
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            // Stored before onAgreed runs, so the callback already sees needShow as false.
            AppPreferences.getInstance().putBoolean(KEY, true);
            onAgreed.run();
        };
        params.negativeListener = (dialog, which) -> {
            dialog.dismiss();
            // Disagreeing stores nothing, so the notice is asked again the next time.
            activity.finish();
        };
        DialogHelper.show(activity, params);
    }
}
