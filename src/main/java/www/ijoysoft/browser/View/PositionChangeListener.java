/*
 * Callback that reports a moved item's old and new list positions.
 */
package www.ijoysoft.browser.View;

public interface PositionChangeListener {
    public void OnPositionChangeListener(int previousIndex, int newIndex);
}
