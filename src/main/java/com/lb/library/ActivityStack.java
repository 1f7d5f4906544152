/*
 * Tracks the foreground activity by listening to app lifecycle events. The single instance
 * registers itself with AppContext when the class is first loaded. After that, each RESUMED event
 * replaces the held activity, and a PAUSED event for that same activity clears it. The reference
 * is weak, so holding it never keeps a finished activity in memory.
 */
package com.lb.library;

import android.app.Activity;

import java.lang.ref.WeakReference;

import util.AppContext;

/**
 * The activity last resumed (once the stack is asked for), or null when none is on top.
 */
public class ActivityStack implements AppContext.ActivityLifecycleListener {
    private static final ActivityStack instance = new ActivityStack();
    private WeakReference<Activity> top = new WeakReference<>(null);

    private ActivityStack() {
        AppContext.getInstance().addLifecycleListener(this);
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public Activity getTopActivity() {
        return top.get();
    }

    @Override
    public void onActivityEvent(AppContext.ActivityEvent event) {
        if (event.getType() == AppContext.ActivityEvent.RESUMED) {
            top = new WeakReference<>(event.getActivity());
        } else if (event.getType() == AppContext.ActivityEvent.PAUSED && event.getActivity() == top.get()) {
            top = new WeakReference<>(null);
        }
    }
}
