/*
 * Shows a gift view in a themed dialog and tracks the latest one in a static field, so other code
 * can ask whether a gift is showing or close it. showGift makes the GiftView through the factory,
 * and showGiftView builds and shows the dialog; if that throws, the error is logged and the
 * callback runs at once. The content is rebuilt on every configuration change, onShow and
 * onDismiss move the ad controller's active count up and down, and the dismiss callback runs at
 * most once per dialog.
 */
package gift;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prisario.appwall.GiftEntity;
import com.lb.library.configuration.ConfigurationFrameLayout;

import app.ads.AdController;
import config.ConfigurationChangeListener;
import display.GiftView;
import display.GiftViewFactory;
import logging.ErrorLogger;
import resource.AppDrawables;
import stats.ExposureReporter;
import util.ScreenUtils;

public class GiftDialog extends Dialog implements DialogInterface.OnDismissListener, ConfigurationChangeListener, DialogInterface.OnShowListener {
    /**
     * Holds the dialog from the latest showGiftView call. onShow fills it only when it is empty.
     * onDismiss clears it only when it still points at the dismissed dialog, so dismissing an
     * older dialog never clears a newer one.
     */
    private static GiftDialog current;
    private final ConfigurationFrameLayout container;
    private final GiftView gift;
    private Runnable dismissCallback;

    public GiftDialog(Context context, GiftView giftView, Runnable runnable) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.dismissCallback = runnable;
        this.gift = giftView;
        this.container = new ConfigurationFrameLayout(context);
        this.container.setOnConfigurationChangeListener(this);
        // Builds the first content before the dialog is shown, from the configuration current at
        // construction; later changes arrive through the container listener set just above.
        onConfigurationChanged(context.getResources().getConfiguration());
        setContentView(this.container);
        setOnDismissListener(this);
        setOnShowListener(this);
        ExposureReporter.report(context, 0, 0);
    }

    public static void dismissCurrent() {
        if (current != null) {
            // The callback runs before dismiss, and runDismissCallback nulls it, so the onDismiss
            // that follows does not run it a second time.
            current.runDismissCallback();
            try {
                current.dismiss();
                // Cleared only after a successful dismiss; if dismiss throws, the exception is
                // printed and current keeps its reference.
                current = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void runDismissCallback() {
        if (this.dismissCallback != null) {
            this.dismissCallback.run();
            this.dismissCallback = null;
        }
    }

    public static boolean isGiftShowing() {
        try {
            return current != null && current.isShowing();
        } catch (Exception e) {
            return false;
        }
    }

    private void applyWindowStyle(Window window) {
        // Runs from show after super.show. The height wraps the content, and the dim amount halves
        // the brightness behind the dialog.
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is 90% of the scaled screen width.
        attributes.width = ScreenUtils.getScaledScreenWidth(getContext(), 0.9f);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.horizontalMargin = 0.0f;
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(AppDrawables.dialogBackground);
    }

    public static void showGift(Context context, GiftEntity giftEntity, Runnable runnable) {
        showGiftView(context, GiftViewFactory.create(context, giftEntity), runnable);
    }

    public static void showGiftView(Context context, GiftView giftView, Runnable runnable) {
        if (context != null) {
            try {
                current = new GiftDialog(context, giftView, runnable);
                current.show();
                AdController.addDelay(1);
            } catch (Exception e) {
                ErrorLogger.log("GiftDisplayDialog", e);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (getWindow() != null) {
            this.container.removeAllViews();
            // The content is rebuilt from scratch on every change, so the gift layout matches the
            // new orientation.
            View view = this.gift.createView(ScreenUtils.isLandscape(configuration));
            this.container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // The width is recomputed from the new configuration with the same 0.9 factor used
                // in applyWindowStyle, so after a rotation the dialog keeps the same share of the
                // width.
                attributes.width = ScreenUtils.getScaledWidthForConfiguration(getContext(), configuration, 0.9f);
                window.setAttributes(attributes);
            }
        }
    }

    public void onDismiss(DialogInterface dialogInterface) {
        // Paired with the increment in onShow. When this is the current dialog, current is cleared
        // before the callback runs, so the callback already sees isGiftShowing return false.
        AdController.decrementActiveCount();
        if (current == this) {
            current = null;
        }
        runDismissCallback();
    }

    public void onShow(DialogInterface dialogInterface) {
        AdController.incrementActiveCount();
        if (current == null) {
            current = this;
        }
    }

    public void show() {
        super.show();
        if (getWindow() != null) {
            applyWindowStyle(getWindow());
        }
    }
}
