package config;

/**
 * Defaults of stored choices that have no setting of their own.
 */
public class PrefKeys {
    /**
     * Tabs are listed (0) until another view is chosen: stack (1) or grid (2).
     */
    public static final int defaultTabViewAs = 0;
}
