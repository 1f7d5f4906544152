/*
 * Wraps its listener into SortPopupMenu's own listener type, so building, showing and dismissing
 * the popup are all inherited.
 */
package popup;

import android.app.Activity;

import java.util.List;

import k5.SortPopupMenu;

/**
 * The sort popup of the bookmark screen; the same popup as SortPopupMenu with its own listener
 * type.
 */
public class SortDialog extends SortPopupMenu {

    public SortDialog(Activity activity, final OnSortSelectedListener listener, int width, int checked, List<Integer> items) {
        super(activity, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // listener must not be null: the base class's null check sees only this wrapper,
                // which calls it without a check.
                listener.onSelected(position);
            }
        }, width, checked, items);
    }

    public interface OnSortSelectedListener {
        void onSelected(int index);
    }
}
