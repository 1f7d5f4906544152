/*
 * Process-wide holder for the Application that init stores. init also registers one
 * ActivityLifecycleCallbacks object that turns every activity callback into an ActivityEvent and
 * passes it to every registered listener. getContext, getApplication and getApp all return that
 * same object, so init must run before any of them returns non-null. The listener list is copied
 * under a lock before dispatch, so a listener may register another while it is being called.
 */
package util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application for code that has no context of its own, the once-per-process "app
 * initialized" flag, and listeners that hear every activity lifecycle step.
 */
public class AppContext {

    /**
     * One activity lifecycle step. The type follows the order of the callbacks: 0 created,
     * 1 started, 2 resumed, 3 paused, 4 stopped, 5 state saved, 6 destroyed.
     */
    public static class ActivityEvent {
        public static final int CREATED = 0;
        public static final int STARTED = 1;
        public static final int RESUMED = 2;
        public static final int PAUSED = 3;
        public static final int STOPPED = 4;
        public static final int SAVE_STATE = 5;
        public static final int DESTROYED = 6;

        private final int type;
        private final Activity activity;

        public ActivityEvent(int type, Activity activity) {
            this.type = type;
            this.activity = activity;
        }

        public int getType() {
            return type;
        }

        public Activity getActivity() {
            return activity;
        }
    }

    public interface ActivityLifecycleListener {
        void onActivityEvent(ActivityEvent activityEvent);
    }

    private static final AppContext instance = new AppContext();

    private Application application;
    /**
     * Volatile so a flag set on one thread is seen on others without locking.
     */
    private volatile boolean appInitialized;
    /**
     * Guarded by its own monitor in addLifecycleListener and dispatch; listeners can only be
     * added.
     */
    private final List<ActivityLifecycleListener> listeners = new ArrayList<>();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public void init(Application application) {
        // The callbacks are registered once for each application, even if init runs again.
        if (this.application != application) {
            // Compares by identity: a second init with the same application registers nothing,
            // while a different application gets its own callbacks.
            application.registerActivityLifecycleCallbacks(new Callbacks());
        }
        // Assigned after the check so the comparison sees the previous application.
        this.application = application;
    }

    public Context getContext() {
        return application;
    }

    public Application getApplication() {
        return application;
    }

    public Application getApp() {
        return application;
    }

    public boolean isAppInitialized() {
        return appInitialized;
    }

    public void setAppInitialized(boolean appInitialized) {
        this.appInitialized = appInitialized;
    }

    /**
     * Clears only the initialized flag; the application stays, so getContext() keeps working.
     */
    public void reset() {
        appInitialized = false;
    }

    public void addLifecycleListener(ActivityLifecycleListener listener) {
        synchronized (listeners) {
            // Null and already registered listeners are ignored, so each listener is called once
            // per event.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private void dispatch(int type, Activity activity) {
        List<ActivityLifecycleListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        // All listeners of one step share a single event object.
        ActivityEvent event = new ActivityEvent(type, activity);
        for (ActivityLifecycleListener listener : copy) {
            // Runs on the thread delivering the lifecycle callback, which is the main thread.
            listener.onActivityEvent(event);
        }
    }

    /**
     * A non-static inner class, so each instance dispatches through the AppContext that created
     * it.
     */
    private class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // savedInstanceState is not forwarded, so listeners cannot tell a fresh create from a
            // recreation.
            dispatch(ActivityEvent.CREATED, activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            dispatch(ActivityEvent.STARTED, activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            dispatch(ActivityEvent.RESUMED, activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            dispatch(ActivityEvent.PAUSED, activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            dispatch(ActivityEvent.STOPPED, activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // The outState bundle is not passed on; listeners learn only that state was saved.
            dispatch(ActivityEvent.SAVE_STATE, activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            dispatch(ActivityEvent.DESTROYED, activity);
        }
    }
}
