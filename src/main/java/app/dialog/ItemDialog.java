/*
 * Lays out one 48dp text row per label id in a vertical LinearLayout and makes it the content of a
 * DialogHelper dialog. Each row's click closes the dialog and then passes the row's index to the
 * listener, which may be set any time before the click. show, dismiss and refreshLayout all
 * forward to that one dialog.
 */
package app.dialog;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog2.DialogHelper;
import theme.ThemeManager;
import util.DensityUtils;
import util.ScreenUtils;

/**
 * A dialog listing one row per label. A tap on a row closes it and reports the row's position.
 */
public class ItemDialog {
    private final Activity activity;
    private final DialogHelper dialog;
    private OnItemClickListener listener;

    public ItemDialog(Activity activity, int[] labelIds) {
        this.activity = activity;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < labelIds.length; i++) {
            // A final copy so each lambda captures its own index.
            final int position = i;
            TextView row = new TextView(activity);
            row.setText(labelIds[i]);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextColor(ThemeManager.getInstance().getTextColor());
            row.setOnClickListener(v -> {
                // The dialog closes even when no listener is set.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(activity, 48)));
        }
        DialogHelper.DialogParams params = DialogHelper.DialogParams.create(activity);
        // The bottom padding is set equal to the top padding from create, so the rows have the
        // same space above and below.
        params.paddingBottom = params.paddingTop;
        params.contentView = list;
        dialog = new DialogHelper(activity, params);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Fits the width to the screen again after a rotation.
     */
    public void refreshLayout() {
        Window window = dialog.getWindow();
        // Does nothing while the dialog is hidden or has no window. Otherwise the width is set
        // again to 90% of the current screen width.
        if (dialog.isShowing() && window != null) {
            window.setLayout(ScreenUtils.getScreenWidthByRatio(activity, 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
