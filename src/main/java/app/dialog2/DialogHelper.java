/*
 * The app's standard dialog. The BaseDialog constructor calls createView, which reads a
 * DialogParams and stacks the title, message, content view and button row in a vertical layout.
 * Fields that have several names are resolved with first(), taking the first non-null. Each
 * button's click goes to its own listener if one is set, otherwise to the shared OnDialogListener
 * wrapped by actionsListener, and otherwise simply dismisses. showDialog and show build and show a
 * dialog in one call.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.dialog.OnDialogListener;

import theme.ThemeManager;
import util.DensityUtils;
import util.ViewUtils;

/**
 * The app's message dialog: an optional title, message and content view above a row of up to two
 * buttons, all taken from a DialogParams. A button with a listener leaves closing the dialog to
 * the listener; a button without one just closes it.
 */
public class DialogHelper extends BaseDialog {

    public DialogHelper(Activity activity, DialogParams params) {
        super(activity, params);
        // The super constructor has already set params.dismissListener, even when it is null; the
        // onDismissListener alias replaces it only in that null case.
        if (params.dismissListener == null) {
            setOnDismissListener(params.onDismissListener);
        }
    }

    public static DialogHelper showDialog(Activity activity, DialogParams params) {
        DialogHelper dialog = new DialogHelper(activity, params);
        dialog.show();
        return dialog;
    }

    public static DialogHelper show(Activity activity, DialogParams params) {
        return showDialog(activity, params);
    }

    @Override
    protected View createView(Context context, BaseParams baseParams) {
        // The cast fails for any params that are not DialogParams. The params field is assigned in
        // BaseDialog before setContentView, so addButton can already read params.allCaps here.
        DialogParams params = (DialogParams) baseParams;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);
        int sideMargin = DensityUtils.dpToPx(context, 24);

        if (params.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(params.title);
            // 0 means unset, so a title colour of 0 cannot be chosen and gives the default dark
            // text instead.
            titleView.setTextColor(params.titleColor != 0 ? params.titleColor : 0xde000000);
            // titleSize is in pixels. Params not built with create() leave it at 0.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleSize);
            titleView.setTypeface(params.titleTypeface);
            titleView.setSingleLine();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = sideMargin;
            lp.bottomMargin = DensityUtils.dpToPx(context, 20);
            layout.addView(titleView, lp);
        }
        if (params.message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(params.message);
            messageView.setTextColor(params.messageColor != 0 ? params.messageColor : 0x8a000000);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = sideMargin;
            lp.bottomMargin = sideMargin;
            layout.addView(messageView, lp);
        }
        View contentView = params.getContentView();
        if (contentView != null) {
            // A view can have only one parent, so a content view from an earlier dialog, or from
            // reused params, is detached first; otherwise addView would throw
            // IllegalStateException.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // create() sets horizontalMargin to 24dp; verticalMargin stays 0 unless a caller sets
            // it.
            lp.leftMargin = lp.rightMargin = params.horizontalMargin;
            lp.topMargin = lp.bottomMargin = params.verticalMargin;
            layout.addView(contentView, lp);
        }
        // Each button text is the first non-null of its three names; the button row is built only
        // when at least one text is present.
        String negativeText = first(params.negativeText, params.negativeButtonText, params.cancelText);
        String positiveText = first(params.positiveText, params.positiveButtonText, params.confirmText);
        if (negativeText != null || positiveText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            int margin = DensityUtils.dpToPx(context, 8);
            buttons.setPaddingRelative(0, 0, margin, 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 36));
            lp.topMargin = lp.bottomMargin = margin;
            layout.addView(buttons, lp);
            int defaultColor = ThemeManager.getInstance().getThemeColor();
            // The shared OnDialogListener is wrapped once and used for any button that has no
            // listener of its own.
            DialogInterface.OnClickListener actions = actionsListener(first(params.onClickListener, params.clickListener));
            if (negativeText != null) {
                // The colour is negativeColor if non-zero, otherwise negativeButtonColor if
                // non-zero, otherwise the theme colour.
                int color = params.negativeColor != 0 ? params.negativeColor : params.negativeButtonColor != 0 ? params.negativeButtonColor : defaultColor;
                // The negative button is added first, so in a row aligned to the end it sits
                // before the positive one.
                addButton(context, buttons, negativeText, color, params.negativeButtonBackground,
                        first(params.negativeListener, actions), DialogInterface.BUTTON_NEGATIVE);
            }
            if (positiveText != null) {
                int color = params.positiveColor != 0 ? params.positiveColor : params.positiveButtonColor != 0 ? params.positiveButtonColor : defaultColor;
                // The positive listener aliases take precedence in this order, with the shared
                // actions listener last.
                DialogInterface.OnClickListener listener = first(params.positiveListener, params.positiveButtonListener, params.confirmListener, actions);
                addButton(context, buttons, positiveText, color, params.positiveButtonBackground, listener, DialogInterface.BUTTON_POSITIVE);
            }
        }
        return layout;
    }

    /**
     * Closes the dialog, then runs the listener's action for the button pressed.
     */
    private static DialogInterface.OnClickListener actionsListener(final OnDialogListener actions) {
        if (actions == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes before the action runs, so the action can open another dialog.
                dialog.dismiss();
                // Any button other than the positive one runs the negative action.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    actions.onPositiveAction();
                } else {
                    actions.onNegativeAction();
                }
            }
        };
    }

    private void addButton(Context context, LinearLayout parent, String text, int color, Drawable background,
                           final DialogInterface.OnClickListener listener, final int which) {
        TextView button = new TextView(context);
        // toUpperCase() with no argument uses the default locale.
        button.setText(params.allCaps ? text.toUpperCase() : text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        button.setGravity(Gravity.CENTER);
        button.setSingleLine();
        int padding = DensityUtils.dpToPx(context, 8);
        button.setPadding(padding, 0, padding, 0);
        button.setMinWidth(DensityUtils.dpToPx(context, 64));
        if (background != null) {
            ViewUtils.setBackground(button, background);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener replaces the automatic dismiss; the listener must close the
                // dialog itself.
                if (listener != null) {
                    listener.onClick(DialogHelper.this, which);
                } else {
                    dismiss();
                }
            }
        });
        // MATCH_PARENT height makes each button fill the 36dp button row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMarginStart(padding);
        parent.addView(button, lp);
    }

    @SafeVarargs
    private static <T> T first(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * What the dialog shows. Several fields have a second (or third) name used by some callers;
     * the first one set wins. Colours left at 0 take the defaults.
     */
    public static class DialogParams extends BaseParams {
        public String title;
        public String message;
        // The content view, also called customView and view.
        public View contentView;
        public View customView;
        public View view;
        public String positiveText;
        public String positiveButtonText;
        public String confirmText;
        public String negativeText;
        public String negativeButtonText;
        public String cancelText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener positiveButtonListener;
        public DialogInterface.OnClickListener confirmListener;
        public DialogInterface.OnClickListener negativeListener;
        // Both buttons' actions in one listener, also called clickListener; used for a button
        // that has no listener of its own.
        public OnDialogListener onClickListener;
        public OnDialogListener clickListener;
        // Used when dismissListener is not set.
        public DialogInterface.OnDismissListener onDismissListener;
        public int titleColor;
        public int messageColor;
        // Pixels.
        public int titleSize;
        public Typeface titleTypeface;
        public int positiveColor;
        public int positiveButtonColor;
        public int negativeColor;
        public int negativeButtonColor;
        // No dialog here has a neutral button; the styled params set it along with the others.
        public int neutralButtonColor;
        public Drawable positiveButtonBackground;
        public Drawable negativeButtonBackground;
        // Pixels around the content view.
        public int horizontalMargin;
        public int verticalMargin;

        /**
         * Presets a 24dp top padding, 24dp content side margins, a 20sp title in pixels, a medium
         * title typeface and a white background with 4dp corners. The width stays at the default,
         * so resolveWidth computes it.
         */
        public static DialogParams create(Activity activity) {
            DialogParams params = new DialogParams();
            params.paddingTop = DensityUtils.dpToPx(activity, 24);
            params.horizontalMargin = DensityUtils.dpToPx(activity, 24);
            params.titleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, activity.getResources().getDisplayMetrics());
            params.titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xffffffff);
            background.setCornerRadius(DensityUtils.dpToPx(activity, 4));
            params.background = background;
            return params;
        }

        /**
         * contentView wins over customView, which wins over view.
         */
        View getContentView() {
            return first(contentView, customView, view);
        }
    }
}
