package www.ijoysoft.browser.listener;

/**
 * Reports two boolean states in one call, firstState first.
 */
public interface CheckboxListener {
	public void callback(boolean firstState, boolean secondState);
}
