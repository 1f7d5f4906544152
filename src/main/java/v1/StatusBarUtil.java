/*
 * A second way to set the ActivityConfig flag; it keeps no state of its own.
 */
package v1;

/**
 * Transparent status bar switch, the same setting as {@link ActivityConfig}.
 */
public class StatusBarUtil {

    public static void setStatusBarTransparent(boolean transparent) {
        ActivityConfig.setEnabled(transparent);
    }
}
