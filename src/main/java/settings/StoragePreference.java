/*
 * Reads and writes the download storage choice in PreferenceStore under two keys: a flag for
 * external storage and the picked folder's tree URI. StorageConfig.setCustomUri writes both and
 * then rereads them, and nothing is cached here, so every getter reads the store.
 */
package settings;

import store.PreferenceStore;

/**
 * Where downloads go: the device's own shared storage, or a folder the user picked on removable
 * storage (kept as a document-tree URI).
 */
public class StoragePreference {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final StoragePreference instance = new StoragePreference();

    public static StoragePreference getInstance() {
        return instance;
    }

    public boolean isExternalStorage() {
        return PreferenceStore.getInstance().getBoolean("prisario_external_storage", false);
    }

    public void setExternal(boolean external) {
        PreferenceStore.getInstance().putBoolean("prisario_external_storage", external);
    }

    // The picked folder's tree URI, or "" when none was picked.
    public String getStorageUri() {
        return PreferenceStore.getInstance().getString("prisario_storage_uri", "");
    }

    public void setStorageUri(String uri) {
        PreferenceStore.getInstance().putString("prisario_storage_uri", uri);
    }
}
