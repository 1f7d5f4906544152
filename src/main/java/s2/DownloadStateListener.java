/*
 * A single callback with no arguments for waiting on storage access.
 */
package s2;

/**
 * Told when a download cannot start until the app may write to shared storage.
 */
public interface DownloadStateListener {
    void onStorageRequired();
}
