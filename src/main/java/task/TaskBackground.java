/*
 * Declares the step a TaskRunner runs on a worker thread; its return value goes to the TaskResult
 * on the main thread.
 */
package task;

/**
 * The background step of a {@link TaskRunner}. target is the runner's target, or null once it has
 * been collected.
 */
public interface TaskBackground<T, P, G, R> {
    R doInBackground(T target, TaskProgress<G> progress, P... params);
}
