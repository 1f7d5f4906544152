package app.update;

/**
 * Layout inflated as the content view of the update dialog.
 */
public final class UpdateLayoutIds {
    public static final int dialogLayout = 2131427607;
}
