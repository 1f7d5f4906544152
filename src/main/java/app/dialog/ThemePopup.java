/*
 * Shows a popup of string-resource labels under an anchor, rebuilding every row on each show()
 * from labelIds and the current selection. setSelection and setOnItemSelectedListener only take
 * effect on the next show(). A tapped row closes the popup, then passes its array position to the
 * listener.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import theme.ThemeManager;
import util.DensityUtils;

/**
 * A popup list of choices shown at a view. The selected choice is marked in the theme colour
 * (with a check mark when checkable); a tap closes the popup and reports the position.
 */
public class ThemePopup {
    private final Activity activity;
    private final int[] labelIds;
    private final boolean checkable;
    /**
     * -1 matches no row index, so nothing is marked until setSelection is called.
     */
    private int selection = -1;
    private OnItemSelectedListener listener;

    public ThemePopup(Activity activity, int[] labelIds, boolean checkable) {
        this.activity = activity;
        this.labelIds = labelIds;
        this.checkable = checkable;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show(android.view.View anchor) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // The popup is 180dp wide, with a height that wraps the rows; focusable so the back key
        // and outside touches close it.
        final PopupWindow popup = new PopupWindow(list, DensityUtils.dpToPx(activity, 180), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(ThemeManager.getInstance().getDialogBackgroundColor()));
        popup.setElevation(DensityUtils.dpToPx(activity, 8));
        for (int i = 0; i < labelIds.length; i++) {
            final int position = i;
            TextView row = new TextView(activity);
            boolean selected = i == selection;
            // The check mark is added only for checkable popups; a non-checkable one marks the
            // selection by colour alone.
            row.setText(checkable && selected ? "\u2713 " + activity.getString(labelIds[i]) : activity.getString(labelIds[i]));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(DensityUtils.dpToPx(activity, 16), 0, DensityUtils.dpToPx(activity, 16), 0);
            row.setTextColor(selected ? ThemeManager.getInstance().getThemeColor() : ThemeManager.getInstance().getTextColor());
            row.setOnClickListener(v -> {
                // The popup closes before the listener runs, so the listener can open another
                // popup or dialog straight away.
                popup.dismiss();
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(activity, 48)));
        }
        // An x offset of the anchor's width minus 180dp lines up the popup's right edge with the
        // anchor's right edge. For example, a 48dp anchor gives -132dp, shifting the popup left.
        popup.showAsDropDown(anchor, anchor.getWidth() - DensityUtils.dpToPx(activity, 180), 0);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
