/*
 * Keeps one shared list of listeners and forwards each permission result to all of them, splitting
 * it into a granted call and a denied call. Listeners register with addListener and must call
 * removeListener themselves, since nothing is dropped automatically.
 */
package c2;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands runtime permission results to the listeners registered here. The base activity passes
 * every result in.
 */
public class PermissionManager {

    public interface Listener {
        void onPermissionsGranted(int requestCode, List<String> grantedList);

        void onPermissionsDenied(int requestCode, List<String> deniedList);
    }

    private static final PermissionManager instance = new PermissionManager();

    private final List<Listener> listeners = new ArrayList<>();

    public static PermissionManager getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        // Null and an already registered listener are ignored, so a listener never hears the same
        // result twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean hasListener(Listener listener) {
        return listeners.contains(listener);
    }

    /**
     * Each listener hears the granted and the denied part of one result; an empty part is not
     * sent.
     */
    public void dispatch(int requestCode, List<String> granted, List<String> denied) {
        // Iterates over a copy so a listener may add or remove listeners from inside its callback
        // without disturbing this loop. Both lists must be non-null.
        for (Listener listener : new ArrayList<>(listeners)) {
            if (!granted.isEmpty()) {
                listener.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                listener.onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
