/*
 * A press on a row's handle records that row in dragPosition, and the list then takes the whole
 * gesture. onTouchEvent moves the held row toward the finger through DragListAdapter.swap, and the
 * end of the gesture clears the hold. The adapter must be a DragListAdapter with ItemInfo-tagged
 * rows.
 */
package www.ijoysoft.browser.View.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import www.ijoysoft.browser.View.PositionChangeListener;

/**
 * A list whose rows are dragged by their handle: while a row is held, it changes places with each
 * row it is moved over, and the listener hears each change of place.
 */
public class DragListView extends ListView {
    private PositionChangeListener listener;
    /**
     * The row being dragged, or INVALID_POSITION when no drag is under way.
     */
    private int dragPosition = INVALID_POSITION;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(PositionChangeListener listener) {
        this.listener = listener;
    }

    // A touch that starts on a row's handle drags that row instead of reaching the row.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            dragPosition = onHandle(position, ev.getX()) ? position : INVALID_POSITION;
        }
        // While a drag is recorded, the list keeps the events, so the row's own click never fires.
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves one row at a time so only neighbours swap: held at 2 with the finger over
                // 5, it swaps 2 and 3, then 3 and 4, then 4 and 5, and the listener hears each
                // pair.
                while (dragPosition != INVALID_POSITION && position != INVALID_POSITION && position != dragPosition) {
                    int next = dragPosition + (position > dragPosition ? 1 : -1);
                    ((DragListAdapter) getAdapter()).swap(dragPosition, next);
                    if (listener != null) {
                        listener.OnPositionChangeListener(dragPosition, next);
                    }
                    dragPosition = next;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != INVALID_POSITION) {
                    dragPosition = INVALID_POSITION;
                    // Consumes the release, so ending a drag is not also taken as a tap.
                    return true;
                }
                break;
        }
        return dragPosition != INVALID_POSITION || super.onTouchEvent(ev);
    }

    private boolean onHandle(int position, float x) {
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        ItemInfo info = (ItemInfo) row.getTag();
        // The touch counts as on the handle when it is at or right of the handle's left edge,
        // measured from the row's left.
        return info != null && x >= row.getLeft() + info.dragImgView.getLeft();
    }
}
