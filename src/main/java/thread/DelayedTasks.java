/*
 * Keeps at most one pending delayed Runnable per name on the main handler. postDelayed stores a
 * wrapper in a static map and cancels the earlier wrapper for that name. A wrapper runs the work
 * only if it is still the map's entry for its name.
 */
package thread;

import java.util.HashMap;
import java.util.Map;

import util.MainHandler;

/**
 * Delayed main-thread tasks by name: posting under a name that is still pending replaces the
 * earlier task.
 */
public class DelayedTasks {
    private static final Map<String, Runnable> pending = new HashMap<>();

    public static void postDelayed(final String name, final Runnable runnable, long delayMillis) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    // A replaced wrapper that was already dequeued finds a different entry here
                    // and does nothing.
                    if (pending.get(name) != this) {
                        return;
                    }
                    pending.remove(name);
                }
                // The work runs outside the lock, so it can post again under the same name.
                runnable.run();
            }
        };
        synchronized (pending) {
            Runnable old = pending.put(name, task);
            if (old != null) {
                MainHandler.getInstance().removeCallbacks(old);
            }
        }
        // Posted after the map is updated, so the wrapper's identity check always finds its entry.
        MainHandler.getInstance().postDelayed(task, delayMillis);
    }
}
