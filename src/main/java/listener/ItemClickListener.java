/*
 * Generic over the item type, so one callback shape serves lists of any item.
 */
package listener;

import android.view.View;

/**
 * A tap on one item of a list.
 */
public interface ItemClickListener<T> {
    void onAttachmentClicked(T item, View view, int position);
}
