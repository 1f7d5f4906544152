/*
 * Keeps HomeItemTouchCallback's behaviour under another name; the host and swipe flag pass
 * straight to it.
 */
package app.ui;

/**
 * The drag-to-reorder callback under the name the list screens use. The adapter decides the
 * moves through PositionChecker; see HomeItemTouchCallback for the flags.
 */
public class DragCallback extends HomeItemTouchCallback {

    public DragCallback(DragHost host, boolean swipeEnabled) {
        super(host, swipeEnabled);
    }
}
