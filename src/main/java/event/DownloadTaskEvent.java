package event;

import com.explore.web.browser.R;

import download.DownloadItem;
import util.AppContext;

/**
 * A download was added to the download list; message tells the user which one.
 */
public class DownloadTaskEvent {
    public final DownloadItem item;
    public final String message;

    public DownloadTaskEvent(DownloadItem item) {
        this.item = item;
        // Status 5 is a finished download, such as a saved screenshot.
        int text = item.status == 5 ? R.string.download_saved : R.string.download_added;
        this.message = item.fileName + ": " + AppContext.getInstance().getContext().getString(text);
    }
}
