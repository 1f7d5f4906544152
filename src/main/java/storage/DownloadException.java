/*
 * Download failures as checked exceptions, each kind carrying a fixed code string as its message,
 * so that, for example, networkError() yields the message "network_error".
 */
package storage;

public class DownloadException extends Exception {

    /**
     * Private, so every instance comes from one of the five static factories below.
     */
    private DownloadException(String message) {
        super(message);
    }

    public static DownloadException connectionFailed() {
        return new DownloadException("connection_failed");
    }

    public static DownloadException genericError() {
        return new DownloadException("error");
    }

    public static DownloadException fileError() {
        return new DownloadException("file_error");
    }

    public static DownloadException linkExpired() {
        return new DownloadException("link_expired");
    }

    public static DownloadException networkError() {
        return new DownloadException("network_error");
    }
}
