/*
 * Holds one process-wide flag for the immersive style. setEnabled writes it (StatusBarUtil and
 * WindowHelper call it too), and isEnabled reads it.
 */
package v1;

/**
 * The immersive screen style: when enabled, screens draw under a transparent status bar and the
 * base activity pads their content by the bar's height. Screens turn it on as their views are
 * set up.
 */
public class ActivityConfig {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        ActivityConfig.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
