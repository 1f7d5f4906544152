/*
 * Works out a ShortcutInfo state in a fixed order. On Android O and later, a launcher that takes
 * no pinned shortcuts gives denied; failing that, a device that DeviceUtils reports as a custom
 * ROM gives unknown; any other device gives allowed. createShortcut ignores the info and opens
 * this app's details page in the system settings.
 */
package shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.pm.ShortcutManagerCompat;

import util.DeviceUtils;

/**
 * Checks whether the app may put shortcuts on the home screen, and opens the place where the user
 * allows it.
 */
public class ShortcutCreator {
    private static final ShortcutCreator instance = new ShortcutCreator();

    public static ShortcutCreator getInstance() {
        return instance;
    }

    public ShortcutInfo checkPermission(Context context, int type) {
        int state;
        // Below Android O pinning support is not asked, so older devices go on to the custom-ROM
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            state = ShortcutInfo.STATE_DENIED;
        } else if (DeviceUtils.isCustomRom()) {
            state = ShortcutInfo.STATE_UNKNOWN;
        } else {
            state = ShortcutInfo.STATE_ALLOWED;
        }
        return new ShortcutInfo(state, type);
    }

    /**
     * Opens the app's system settings page, where the launcher's shortcut permission is
     * switched on; the user then adds the shortcut again.
     */
    public void createShortcut(Activity activity, ShortcutInfo info) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI holding this app's package name selects this app's page in the settings.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
