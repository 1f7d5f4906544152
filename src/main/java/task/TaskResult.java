/*
 * Main-thread receiver for a TaskRunner's result; it is skipped when no result callback is set.
 */
package task;

/**
 * Receives the background step's result on the main thread. target is null when it has been
 * collected in the meantime.
 */
public interface TaskResult<T, R> {
    void onResult(T target, R result);
}
