package event;

/**
 * A download has started.
 */
public class DownloadingEvent {
}
