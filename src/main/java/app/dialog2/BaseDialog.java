/*
 * A Dialog base class that builds its body from a BaseParams during construction and applies
 * window settings at each show(). show() and dismiss() add the dialog to and remove it from one
 * static list, guarded by synchronizing on that list. dismissAll, dismiss(Activity) and prepare
 * work on a copy of the list, because each dismiss() changes the original. Subclasses supply the
 * body through createView, which runs inside this constructor.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog whose body is built in code from a BaseParams. Every dialog that is showing is kept in
 * one list, so dismissAll() and dismiss(Activity) can close them without holding a reference.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Holds each dialog from show() until dismiss(); it also keeps those dialogs, and their
     * contexts, reachable until they are dismissed.
     */
    private static final List<BaseDialog> SHOWING = new ArrayList<>();

    protected final BaseParams params;

    public BaseDialog(Context context, BaseParams params) {
        super(context);
        this.params = params;
        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Built here, so callers can reach the body (e.g. the content view's parent) before show().
        setContentView(createView(context, params));
        setCancelable(params.cancelable);
        // Touching outside can cancel the dialog only when the dialog is cancelable at all.
        setCanceledOnTouchOutside(params.cancelable && params.cancelOnTouchOutside);
        setOnDismissListener(params.dismissListener);
        setOnKeyListener(params.keyListener);
    }

    protected abstract View createView(Context context, BaseParams params);

    /**
     * Window settings are read from the params at each show, so a background or size changed after
     * construction still applies.
     */
    @Override
    public void show() {
        applyWindow();
        super.show();
        synchronized (SHOWING) {
            // The check keeps a dialog that is shown twice from being listed twice.
            if (!SHOWING.contains(this)) {
                SHOWING.add(this);
            }
        }
    }

    @Override
    public void dismiss() {
        // The dialog leaves the list before super.dismiss(), so it is removed even when that call
        // throws.
        synchronized (SHOWING) {
            SHOWING.remove(this);
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // The window already went away with its destroyed activity.
        }
    }

    private void applyWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(params.background != null ? params.background : new ColorDrawable(Color.TRANSPARENT));
        if (params.dimBackground) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(params.dimAmount);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // 8dp, converted to pixels with the screen density.
        window.setElevation(params.shadow ? 8 * getContext().getResources().getDisplayMetrics().density : 0);
        window.setLayout(resolveWidth(params.width), params.height);
    }

    /**
     * MATCH_PARENT, WRAP_CONTENT and pixel widths are used as they are; any other value gives the
     * default width: 90% of the shorter screen side, at most 400dp.
     */
    private int resolveWidth(int width) {
        // MATCH_PARENT is -1 and WRAP_CONTENT is -2; zero and the -10 default fall through to the
        // computed width.
        if (width > 0 || width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return width;
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels);
        // For example, a 1080x2340 screen at density 2.75 gives min(972, 1100) = 972px.
        return Math.min(side * 9 / 10, (int) (400 * metrics.density));
    }

    /**
     * Closes every dialog that is showing.
     */
    public static void dismissAll() {
        // Iterating a copy is needed because each dismiss() removes the dialog from SHOWING.
        for (BaseDialog dialog : snapshot()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the dialogs showing on the given activity.
     */
    public static void dismiss(Activity activity) {
        for (BaseDialog dialog : snapshot()) {
            // A dialog whose context chain holds no Activity gives null, so it never matches a
            // non-null activity.
            if (dialog.getActivity() == activity) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Makes way for a new dialog on the activity: the ones still open on it are closed first.
     */
    public static void prepare(Activity activity) {
        dismiss(activity);
    }

    private static List<BaseDialog> snapshot() {
        synchronized (SHOWING) {
            return new ArrayList<>(SHOWING);
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps layers such as a theme wrapper until an Activity is found; the loop ends at the
        // first context that is not a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Window and behaviour settings shared by every dialog.
     */
    public static class BaseParams {
        // Pixels, MATCH_PARENT, WRAP_CONTENT, or any other value for the default width.
        public int width = -10;
        /**
         * Passed straight to Window.setLayout, without going through resolveWidth.
         */
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Window background; null gives a transparent window.
        public Drawable background;
        public boolean dimBackground = true;
        /**
         * Used only while dimBackground is true.
         */
        public float dimAmount = 0.5f;
        public boolean shadow = true;
        public boolean cancelable = true;
        public boolean cancelOnTouchOutside = true;
        // Button texts in capitals.
        public boolean allCaps;
        /**
         * Applied by the subclass to its body layout, not to the window.
         */
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;
    }
}
