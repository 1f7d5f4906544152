package app.update;

/**
 * View ids looked up inside the inflated update dialog layout.
 */
public final class UpdateViewIds {
    public static final int cancelButton = 2131231755;
    public static final int confirmButton = 2131231756;
    public static final int messageText = 2131231757;
    public static final int titleText = 2131231758;
}
