/*
 * Builds the user-facing text for a newly listed download once, at construction.
 */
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
        // A finished download is a saved file, such as a screenshot.
        int text = item.status == DownloadItem.STATUS_FINISH ? R.string.download_saved : R.string.download_added;
        // The message is fixed here, so later status changes on the shared item don't alter it.
        this.message = item.fileName + ": " + AppContext.getInstance().getContext().getString(text);
    }
}
