/*
 * A lazily created singleton PrefStore bound to the "skin_preferences" file; all reading and
 * writing comes from PrefStore.
 */
package skin;

import app.prefs.PrefStore;

/**
 * Look-and-feel values (colour style, night mode, wallpaper) in their own preference file, apart
 * from the browser settings.
 */
public class SkinPreferences extends PrefStore {

    /**
     * volatile, so the double-checked locking in getInstance hands out only a fully built object.
     */
    private static volatile SkinPreferences instance;

    /**
     * Private, so getInstance is the only way to get the store.
     */
    private SkinPreferences() {
        super("skin_preferences");
    }

    public static SkinPreferences getInstance() {
        if (instance == null) {
            synchronized (SkinPreferences.class) {
                if (instance == null) {
                    instance = new SkinPreferences();
                }
            }
        }
        return instance;
    }
}
