/*
 * Builds the content of a BaseDialog in code: a horizontal row with a 36dp progress spinner and,
 * when a message is set, a text view that takes the rest of the width. AlertDialogParams.create
 * supplies 24dp padding on every side and a white rounded background. show creates and displays
 * the dialog in one call and returns it, so the caller can close it later.
 */
package app.alert;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog2.BaseDialog;
import util.DensityUtils;

/**
 * A small busy dialog: a spinning progress indicator beside a message. Being a BaseDialog, it is
 * closed by BaseDialog.dismiss(activity) or dismissAll().
 */
public class AlertDialogs extends BaseDialog {

    public AlertDialogs(Activity activity, AlertDialogParams params) {
        super(activity, params);
    }

    public static AlertDialogs show(Activity activity, AlertDialogParams params) {
        AlertDialogs dialog = new AlertDialogs(activity, params);
        dialog.show();
        return dialog;
    }

    @Override
    protected View createView(Context context, BaseParams baseParams) {
        // The params given to the constructor must be AlertDialogParams. Any other BaseParams
        // fails this cast with a ClassCastException.
        AlertDialogParams params = (AlertDialogParams) baseParams;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);
        int size = DensityUtils.dpToPx(context, 36);
        layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(size, size));
        // With no message, only the spinner is shown.
        if (params.message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(params.message);
            messageView.setTextColor(0xde000000);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Zero width with weight 1 lets the text take whatever width the spinner leaves and
            // wrap inside it.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp.setMarginStart(DensityUtils.dpToPx(context, 20));
            layout.addView(messageView, lp);
        }
        return layout;
    }

    public static class AlertDialogParams extends BaseParams {
        public String message;

        public static AlertDialogParams create(Activity activity) {
            AlertDialogParams params = new AlertDialogParams();
            int padding = DensityUtils.dpToPx(activity, 24);
            // The chained assignment gives all four paddings the same pixel value.
            params.paddingLeft = params.paddingTop = params.paddingRight = params.paddingBottom = padding;
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xffffffff);
            // The corner radius goes through dpToPx so it scales with screen density, as the
            // padding does.
            background.setCornerRadius(DensityUtils.dpToPx(activity, 4));
            params.background = background;
            return params;
        }
    }
}
