/*
 * Holds Listener, the callback for a download's progress as a list of strings.
 */
package www.ijoysoft.browser.utilities;

import java.util.List;

public class DownloadListener {

	public interface Listener {
		public void callback(List<String> progress);
	}

}
