/*
 * Builder for a one-shot background job. create or with takes the target, background sets the
 * worker step and retypes the builder, progress and result set main-thread callbacks, and execute
 * starts the job. The step runs via ThreadUtils, and progress and the result are posted through
 * MainHandler. Each callback fetches the target again when it runs, so it sees null if the target
 * was collected.
 */
package task;

import java.lang.ref.WeakReference;

import util.MainHandler;
import util.ThreadUtils;

/**
 * Runs a background step on a worker thread and hands its progress and result to the main
 * thread. The target (usually the screen that started the task) is held weakly, so a task never
 * keeps a closed screen alive; the steps then get null.
 */
public class TaskRunner<T, P, G, R> {
    private final WeakReference<Object> target;
    private TaskBackground<T, P, G, R> background;
    private TaskProgressCallback<T, G> progressCallback;
    private TaskResult<T, R> result;

    private TaskRunner(Object target) {
        this.target = new WeakReference<>(target);
    }

    public static TaskRunner<Object, Object, Object, Object> create(Object target) {
        return new TaskRunner<>(target);
    }

    public static TaskRunner<Object, Object, Object, Object> with(Object target) {
        return create(target);
    }

    @SuppressWarnings("unchecked")
    public <T2, P2, G2, R2> TaskRunner<T2, P2, G2, R2> background(TaskBackground<T2, P2, G2, R2> background) {
        // The runner is the same object and only its type parameters change. Fields set before
        // this call keep their old callback types, so call background first, then progress and
        // result.
        TaskRunner<T2, P2, G2, R2> runner = (TaskRunner<T2, P2, G2, R2>) (TaskRunner<?, ?, ?, ?>) this;
        runner.background = background;
        return runner;
    }

    public <T2, P2, G2, R2> TaskRunner<T2, P2, G2, R2> setBackground(TaskBackground<T2, P2, G2, R2> background) {
        return background(background);
    }

    public TaskRunner<T, P, G, R> progress(TaskProgressCallback<T, G> callback) {
        this.progressCallback = callback;
        return this;
    }

    public TaskRunner<T, P, G, R> result(TaskResult<T, R> result) {
        this.result = result;
        return this;
    }

    public TaskRunner<T, P, G, R> setResult(TaskResult<T, R> result) {
        return result(result);
    }

    @SuppressWarnings("unchecked")
    private T getTarget() {
        return (T) target.get();
    }

    @SafeVarargs
    public final void execute(final P... params) {
        // Progress is dropped, not queued, when no progress callback is set at the moment
        // publishProgress is called.
        final TaskProgress<G> progress = new TaskProgress<G>() {
            @SafeVarargs
            @Override
            public final void publishProgress(final G... values) {
                if (progressCallback == null) {
                    return;
                }
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The target is read when the post runs on the main thread, not when
                        // progress was published.
                        progressCallback.onProgress(getTarget(), values);
                    }
                });
            }
        };
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; params are passed through exactly as given to
                // execute.
                final R value = background.doInBackground(getTarget(), progress, params);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the main thread, so a result callback set after
                        // execute but before this post runs still gets the value.
                        if (result != null) {
                            result.onResult(getTarget(), value);
                        }
                    }
                });
            }
        });
    }
}
