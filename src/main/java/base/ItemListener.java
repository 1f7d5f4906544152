package base;

import android.view.View;

/**
 * Receives clicks and long clicks on the item views of a BaseRecyclerAdapter. The view passed in
 * is the holder's item view, so the host finds the holder with RecyclerView.getChildViewHolder.
 */
public interface ItemListener extends View.OnClickListener, View.OnLongClickListener {
}
