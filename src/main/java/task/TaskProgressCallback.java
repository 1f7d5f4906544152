/*
 * Main-thread receiver for values a TaskRunner's background step publishes; the target may be
 * null.
 */
package task;

/**
 * Receives progress on the main thread.
 */
public interface TaskProgressCallback<T, G> {
    void onProgress(T target, G... values);
}
