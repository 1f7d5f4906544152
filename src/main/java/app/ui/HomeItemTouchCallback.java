/*
 * ItemTouchHelper callback for reordering home items by drag and, when enabled, swiping left.
 * onMove allows moves only between items of the same view type and leaves the final decision to an
 * adapter that implements PositionChecker; onMoved then tells the adapter to animate the move.
 * Long-press drag can be switched on and off at runtime, while swipe is fixed at construction.
 */
package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class HomeItemTouchCallback extends ItemTouchHelper.Callback {

    public interface DragHost {}

    private final boolean swipeEnabled;
    /**
     * ItemTouchHelper reads this on each long press, so a change takes effect from the next
     * gesture.
     */
    private boolean longPressDragEnabled = true;

    /**
     * The first argument is not stored.
     */
    public HomeItemTouchCallback(DragHost ignored, boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Items of different view types never trade places, whatever the adapter would allow.
        if (current.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Adapters that do not implement PositionChecker accept every same-type move.
        if (recyclerView.getAdapter() instanceof PositionChecker) {
            return ((PositionChecker) recyclerView.getAdapter()).canSwap(current.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder prev, int prevPos, RecyclerView.ViewHolder target, int targetPos, int x, int y) {
        super.onMoved(recyclerView, prev, prevPos, target, targetPos, x, y);
        if (recyclerView.getAdapter() != null) {
            // Only the move notification is sent here; the data behind the adapter is not
            // reordered by this class.
            recyclerView.getAdapter().notifyItemMoved(prev.getAdapterPosition(), target.getAdapterPosition());
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Lists drag up/down only, grids drag in all four directions
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        // Swiping goes to the left only.
        int swipeFlags = swipeEnabled ? ItemTouchHelper.LEFT : 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }
}
