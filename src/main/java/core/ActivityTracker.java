/*
 * As a lifecycle listener on AppContext, it adds an activity on its CREATED event and drops it on
 * its DESTROYED event, all under the list's own lock. finishAll works on a copy, so activities
 * that finish and leave the list meanwhile cannot disturb the loop.
 */
package core;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;

/**
 * Keeps the app's live activities, oldest first, so they can be finished together.
 */
public class ActivityTracker implements AppContext.ActivityLifecycleListener {
    private static final ActivityTracker instance = new ActivityTracker();

    /**
     * Every read and write locks this list itself.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    // Hears the application's activities through AppContext, which init already tied to it.
    public void register(Application application) {
        AppContext.getInstance().addLifecycleListener(this);
    }

    public List<Activity> getActivities() {
        synchronized (activities) {
            // A copy, so callers can iterate while activities come and go.
            return new ArrayList<>(activities);
        }
    }

    public void finishAll() {
        for (Activity activity : getActivities()) {
            // Skips activities already finishing, so finish is not called on them again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityEvent(AppContext.ActivityEvent event) {
        synchronized (activities) {
            if (event.getType() == AppContext.ActivityEvent.CREATED) {
                activities.add(event.getActivity());
            } else if (event.getType() == AppContext.ActivityEvent.DESTROYED) {
                activities.remove(event.getActivity());
            }
        }
    }
}
