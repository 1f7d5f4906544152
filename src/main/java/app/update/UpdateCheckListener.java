/*
 * Callback interface: one call delivers the outcome of an update check.
 */
package app.update;

/**
 * Receives the result of a settings-page update check.
 */
public interface UpdateCheckListener {
    void onUpdateChecked(UpdateResult result);
}
