/*
 * Builds a vertical list of text rows in code, one per string resource id, and wraps it in a
 * focusable PopupWindow. A row click first closes the popup when dismissOnSelect is set, then
 * reports the row's index to the select listener. The popup closing for any reason, a touch
 * outside included, reaches the dismiss listener. Listeners may be set after construction, because
 * the click code reads the fields only when it runs. Theme colours are read once, when the menu is
 * built.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.explore.web.browser.R;

import theme.ThemeManager;
import util.DensityUtils;

/**
 * A popup list of actions, one row per string id. The listener gets the position of the picked
 * row.
 */
public class ActionMenu {
    private final PopupWindow popupWindow;
    private final boolean dismissOnSelect;
    private OnMenuItemSelectListener selectListener;
    private OnMenuDismissListener dismissListener;

    public ActionMenu(Context context, int[] items) {
        this(context, items, true);
    }

    /**
     * @param dismissOnSelect whether picking a row also closes the menu
     */
    public ActionMenu(Context context, int[] items, boolean dismissOnSelect) {
        this.dismissOnSelect = dismissOnSelect;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dpToPx(context, 4);
        layout.setPadding(0, padding, 0, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeManager.getInstance().getDialogBackgroundColor());
        background.setCornerRadius(DensityUtils.dpToPx(context, 4));
        layout.setBackground(background);
        // Every row gets this fixed height, so the popup is that height times the number of rows
        // plus 4dp above and below. For example, 3 rows of height h give 3h plus 8dp.
        int rowHeight = context.getResources().getDimensionPixelSize(R.dimen.main_menu_item_height);
        int sidePadding = DensityUtils.dpToPx(context, 16);
        TypedValue ripple = new TypedValue();
        // Resolves the platform's touch feedback drawable so rows show the usual pressed state.
        // With resolveRefs true, resourceId names the drawable itself.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        for (int i = 0; i < items.length; i++) {
            // Copied into a final local so each listener keeps its own index.
            final int position = i;
            TextView row = new TextView(context);
            row.setText(items[i]);
            row.setTextColor(ThemeManager.getInstance().getTextColor());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setSingleLine();
            row.setPadding(sidePadding, 0, sidePadding, 0);
            row.setMinWidth(DensityUtils.dpToPx(context, 168));
            row.setBackgroundResource(ripple.resourceId);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With dismissOnSelect false the menu stays open, so several rows can be
                    // picked in turn.
                    if (ActionMenu.this.dismissOnSelect) {
                        popupWindow.dismiss();
                    }
                    if (selectListener != null) {
                        selectListener.onSelect(position);
                    }
                }
            });
            layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        // The last argument makes the popup focusable. Together with outside touch, a tap
        // elsewhere closes it and the dismiss listener runs.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setElevation(DensityUtils.dpToPx(context, 8));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void setOnDismissListener(OnMenuDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnItemSelectListener(OnMenuItemSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Does the same as setOnItemSelectListener; both names set the one listener.
     */
    public void setOnMenuItemSelectListener(OnMenuItemSelectListener listener) {
        setOnItemSelectListener(listener);
    }

    /**
     * Drops the menu down from the anchor.
     */
    public void show(View anchor) {
        // Gravity.END lines up the menu's end edge with the anchor's end edge instead of its start
        // edge.
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    /**
     * Places the menu in the anchor's window at the given gravity and offsets.
     */
    public void show(View anchor, int gravity, int x, int y) {
        // The anchor only identifies the window. x and y are offsets from the edge that gravity
        // picks.
        popupWindow.showAtLocation(anchor, gravity, x, y);
    }

    public interface OnMenuItemSelectListener {
        void onSelect(int position);
    }

    public interface OnMenuDismissListener {
        void onDismiss();
    }
}
