/*
 * Defers Runnables until setReady(true) and runs them in insertion order; while ready, a task runs
 * at once. Names let callers collapse duplicates of the same pending work. There is no locking, so
 * all calls must come from one thread.
 */
package task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds main-thread tasks until their screen is ready (set up and resumed), then runs them in
 * order. While ready, a task runs at once.
 */
public class TaskQueue {

    public abstract static class Task implements Runnable {
        private final String name;

        public Task(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final List<Task> pending = new ArrayList<>();
    private boolean ready;

    /**
     * replace drops a pending task of the same name first, so it runs only once.
     */
    public void add(Task task, boolean replace) {
        // A task added while ready runs at once; setReady has already drained everything queued
        // before it.
        if (ready) {
            task.run();
            return;
        }
        if (replace) {
            for (Iterator<Task> it = pending.iterator(); it.hasNext(); ) {
                String name = it.next().getName();
                // A null name never matches, so unnamed tasks are never replaced.
                if (name != null && name.equals(task.getName())) {
                    it.remove();
                }
            }
        }
        pending.add(task);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        // Ready is rechecked on every pass, so a task that calls setReady(false) stops the drain.
        // Example: with A and B pending, if A sets not ready, B waits for the next setReady(true).
        while (this.ready && !pending.isEmpty()) {
            pending.remove(0).run();
        }
    }
}
