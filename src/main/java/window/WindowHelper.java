/*
 * A single instance hears AppContext's activity events once init has run. It passes each resume on
 * to the registered listeners in the order they were added.
 */
package window;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;
import v1.ActivityConfig;

/**
 * Tells listeners each time one of the app's windows comes to the front, so per-window settings
 * (brightness, screen lock) can be applied to it. Listeners may be added before {@link #init}.
 */
public class WindowHelper implements AppContext.ActivityLifecycleListener {

    public interface Listener {
        void onWindowResumed(Activity activity);
    }

    private static final WindowHelper instance = new WindowHelper();

    /**
     * Listeners stay for the life of the process; none is ever removed.
     */
    private final List<Listener> listeners = new ArrayList<>();

    private WindowHelper() {
    }

    public static WindowHelper getInstance() {
        return instance;
    }

    // Hears the application's activities through AppContext, which init already tied to it.
    public static void init(Application application) {
        AppContext.getInstance().addLifecycleListener(instance);
    }

    @Override
    public void onActivityEvent(AppContext.ActivityEvent event) {
        if (event.getType() == AppContext.ActivityEvent.RESUMED) {
            // Loops over a copy, so a listener that adds another during the call does not break
            // the loop; the new listener hears the next resume.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onWindowResumed(event.getActivity());
            }
        }
    }

    public void addListener(Listener listener) {
        // Null and already added listeners are ignored, so each listener hears a resume once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The immersive screen style, the same setting as {@link ActivityConfig}.
     */
    public static void setImmersive(boolean immersive) {
        ActivityConfig.setEnabled(immersive);
    }
}
