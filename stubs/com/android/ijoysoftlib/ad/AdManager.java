package com.android.ijoysoftlib.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.explore.web.browser.R;

import app.dialog2.DialogHelper;
import app.ui.BrowserUtils;

/**
 * Stand-in for the ad library's manager (com.android.ijoysoftlib.ad.AdManager): it loads and
 * shows no ads; its exit dialog is a plain confirmation that runs the callback on Exit.
 */
public class AdManager {
    public static void init(Activity activity) {
    }

    public static void loadAds() {
    }

    public static void showBanner(ViewGroup parent) {
    }

    public static void showExitDialog(Activity activity, final Runnable exitCallback) {
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.message = activity.getString(R.string.exit_browser_message);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(R.string.exit);
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            exitCallback.run();
        };
        DialogHelper.show(activity, params);
    }

    public static void release() {
    }
}
