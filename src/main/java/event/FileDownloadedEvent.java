/*
 * An immutable event pairing the text shown to the user with the saved file's path.
 */
package event;

/**
 * A download finished; filePath is the saved file.
 */
public class FileDownloadedEvent {
    public final String message;
    public final String filePath;

    public FileDownloadedEvent(String message, String filePath) {
        this.message = message;
        this.filePath = filePath;
    }
}
