/*
 * Declares the callbacks an adapter makes for one row: tap, long press and raw touch. Each passes
 * the holder, the view that got the event and the position, and the implementing screen decides
 * what happens.
 */
package listener;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row events of the bookmark, folder, history and offline lists. view is the view that got the
 * event (the row itself or a button in it), position the holder's adapter position.
 */
public interface HistoryItemListener {

    void onItemClick(RecyclerView.ViewHolder holder, View view, int position);

    /**
     * Returns true when the long press was used.
     */
    boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position);

    /**
     * Returns true to consume the touch.
     */
    boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent event);
}
