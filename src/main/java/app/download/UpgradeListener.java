/*
 * Hook for reacting to an app version change; subclasses override onUpgrade and chain to super.
 */
package app.download;

public class UpgradeListener {
    /**
     * Called with the version code the app had and the one it has now. Does nothing by default.
     * Subclasses call super so that every inherited threshold still fires.
     */
    public void onUpgrade(int oldVersion, int newVersion) {
    }
}
