/*
 * Lets the background step send progress values without touching the main thread itself.
 */
package task;

/**
 * Handed to the background step to report progress; the values reach the runner's
 * {@link TaskProgressCallback} on the main thread.
 */
public interface TaskProgress<G> {
    void publishProgress(G... values);
}
