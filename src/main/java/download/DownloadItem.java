/*
 * A plain mutable record for one download-list entry: source, save location, byte counts and a
 * status from the STATUS_ constants below, all set directly by callers.
 */
package download;

/**
 * One entry of the download list: where the file comes from, where it is saved, and how far it
 * got.
 */
public class DownloadItem {
    /**
     * STATUS_NONE equals 0, so a freshly built item reads as STATUS_NONE until status is set.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_PAUSE = 3;
    public static final int STATUS_ERROR = 4;
    /**
     * DownloadTaskEvent treats an item already at STATUS_FINISH as a saved file and words its
     * message to match.
     */
    public static final int STATUS_FINISH = 5;

    // The URL the file is downloaded from (or a label such as "Screenshot" for a saved file).
    public String sourceName;
    // Identifies the task in the list, in notifications and their intents.
    public String taskKey;
    public String folderPath;
    public String fileName;
    public String filePath;
    public long totalLength;
    public long downloadedLength;
    // 0 to 1.
    public float progress;
    public int status;
    // When the download was added or last changed, in milliseconds.
    public long date;
    // UrlFingerprint of sourceName.
    public String fingerprint;
    // A DownloadExtra with the MIME type and folder.
    public Object extra;

    @Override
    public String toString() {
        // Leaves out extra, so the MIME type and folder never appear in text built from this
        // string.
        return "DownloadItem{sourceName=" + sourceName + ", taskKey=" + taskKey + ", folderPath=" + folderPath
                + ", fileName=" + fileName + ", filePath=" + filePath + ", totalLength=" + totalLength
                + ", downloadedLength=" + downloadedLength + ", progress=" + progress + ", status=" + status
                + ", date=" + date + ", fingerprint=" + fingerprint + "}";
    }
}
