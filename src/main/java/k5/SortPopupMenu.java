/*
 * Builds the whole popup in code when it is constructed. The rounded, themed vertical list holds
 * one row per item, each with the item's text and a radio mark, and is wrapped in a focusable
 * PopupWindow of the given width. show places the popup at the anchor's height in its window. A
 * row click dismisses the popup first and then calls the listener with that row's index. checked
 * is the index of the marked row; an index outside the list marks none.
 */
package k5;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.explore.web.browser.R;

import java.util.List;

import theme.ThemeManager;
import util.DensityUtils;

/**
 * A popup of sort orders, one row per string id, with a radio mark on the current one. Picking a
 * row closes the popup and reports its position.
 */
public class SortPopupMenu {
    /**
     * Assigned at the end of the constructor; the row click handlers read it only when a row is
     * clicked, by which time it is set.
     */
    private final PopupWindow popupWindow;

    public SortPopupMenu(Activity activity, final OnItemSelectedListener listener, int width, int checked, List<Integer> items) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The same 4 dp is used for the list's top and bottom padding and for the background's
        // corner radius.
        int padding = DensityUtils.dpToPx(activity, 4);
        layout.setPadding(0, padding, 0, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeManager.getInstance().getDialogBackgroundColor());
        background.setCornerRadius(padding);
        layout.setBackground(background);
        int rowHeight = activity.getResources().getDimensionPixelSize(R.dimen.main_menu_item_height);
        int sidePadding = DensityUtils.dpToPx(activity, 16);
        TypedValue ripple = new TypedValue();
        // Resolves the theme's selectable background so every row gives the platform's press
        // feedback; only its resource id is used.
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        // States are matched in order: a checked mark takes the theme color, and the empty state
        // set listed last matches every other state, giving the secondary color.
        ColorStateList markColor = new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]},
                new int[]{ThemeManager.getInstance().getThemeColor(), ThemeManager.getInstance().getSecondaryColor()});
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each click handler reports its own row rather than the
            // loop's last value.
            final int position = i;
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(sidePadding, 0, sidePadding, 0);
            row.setBackgroundResource(ripple.resourceId);
            TextView text = new TextView(activity);
            text.setText(items.get(i));
            text.setTextColor(ThemeManager.getInstance().getTextColor());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setSingleLine();
            // Width 0 with weight 1 lets the text fill whatever space the radio mark leaves.
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            AppCompatRadioButton mark = new AppCompatRadioButton(activity);
            mark.setChecked(i == checked);
            // The mark takes neither taps nor focus, so a touch anywhere on the row reaches the
            // row's click listener.
            mark.setClickable(false);
            mark.setFocusable(false);
            mark.setSupportButtonTintList(markColor);
            row.addView(mark);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            });
            layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        // The final true makes the popup focusable, so it receives key events such as back.
        popupWindow = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setElevation(DensityUtils.dpToPx(activity, 8));
        // A touch outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Shows the popup over the anchor's top edge, placed by gravity (e.g. TOP | END for a
     * toolbar's overflow corner).
     */
    public void show(View anchor, int gravity) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Only the anchor's y position in its window is used and the x offset is 0, so gravity
        // alone chooses the side; for example, TOP | END with y = 120 places the popup at the end
        // edge, 120 px down.
        popupWindow.showAtLocation(anchor, gravity, 0, location[1]);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
