/*
 * An immutable pair: a permission state and the caller's shortcut type, as
 * ShortcutCreator.checkPermission returns it. The constructor accepts any int as the state.
 */
package shortcut;

/**
 * The home-screen shortcut permission as {@link ShortcutCreator} found it: 0 allowed, 1 denied
 * (the launcher takes no pinned shortcuts), 2 unknown (a vendor ROM that keeps its own switch for
 * it, which apps cannot read).
 */
public class ShortcutInfo {
    public static final int STATE_ALLOWED = 0;
    public static final int STATE_DENIED = 1;
    public static final int STATE_UNKNOWN = 2;

    /**
     * Set once in the constructor and never changed.
     */
    private final int state;
    private final int type;

    public ShortcutInfo(int state, int type) {
        this.state = state;
        this.type = type;
    }

    public int getState() {
        return state;
    }

    /**
     * The kind of shortcut the check was made for, as the caller passed it.
     */
    public int getType() {
        return type;
    }
}
