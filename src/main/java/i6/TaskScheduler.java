/*
 * Keeps one shared scheduler that hands each delayed task to MainHandler's shared instance, so the
 * task runs on the main thread once the delay has passed.
 */
package i6;

import util.MainHandler;

/**
 * Runs tasks later on the main thread.
 */
public class TaskScheduler {
    private static final TaskScheduler instance = new TaskScheduler();

    public static TaskScheduler getInstance() {
        return instance;
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        MainHandler.getInstance().postDelayed(runnable, delayMillis);
    }
}
