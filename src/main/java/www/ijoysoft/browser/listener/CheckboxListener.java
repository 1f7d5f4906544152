package www.ijoysoft.browser.listener;

/**
 * Reports whether all rows and whether any row of a list are checked.
 */
public interface CheckboxListener {
	public void callback(boolean allChecked, boolean anyChecked);
}
