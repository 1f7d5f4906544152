package window;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import v1.ActivityConfig;

/**
 * Tells listeners each time one of the app's windows comes to the front, so per-window settings
 * (brightness, screen lock) can be applied to it. Listeners may be added before {@link #init}.
 */
public class WindowHelper {

    public interface Listener {
        void onWindowResumed(Activity activity);
    }

    private static final WindowHelper instance = new WindowHelper();

    private final List<Listener> listeners = new ArrayList<>();

    private WindowHelper() {
    }

    public static WindowHelper getInstance() {
        return instance;
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                for (Listener listener : new ArrayList<>(instance.listeners)) {
                    listener.onWindowResumed(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void addListener(Listener listener) {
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
