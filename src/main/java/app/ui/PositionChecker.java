/*
 * Adapter hook that HomeItemTouchCallback asks before allowing a drag between two adapter
 * positions.
 */
package app.ui;

public interface PositionChecker extends HomeItemTouchCallback.DragHost {
    boolean canSwap(int fromPosition, int toPosition);
}
