/*
 * isCustomRom asks getSystemProperty for each name in ROM_PROPERTIES and stops at the first one
 * that has a value. supportsNightMode only checks the API level.
 */
package util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * What the device's system offers.
 */
public class DeviceUtils {
    // System properties that only vendor ROMs set.
    private static final String[] ROM_PROPERTIES = {
            "ro.miui.ui.version.name",
            "ro.build.version.emui",
            "ro.build.version.opporom",
            "ro.vivo.os.version",
            "ro.flyme.published"
    };

    /**
     * True on a vendor ROM (MIUI, EMUI, ColorOS, Funtouch, Flyme).
     */
    public static boolean isCustomRom() {
        for (String property : ROM_PROPERTIES) {
            String value = getSystemProperty(property);
            // A null value from a failed lookup and an empty value both count as not set.
            if (value != null && value.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as isCustomRom.
     */
    public static boolean isSpecialRom() {
        return isCustomRom();
    }

    /**
     * The system dark theme exists from Android 10.
     */
    public static boolean supportsNightMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * SystemProperties is not public API, so it is reached by reflection. Any failure, such as a
     * missing class or method or denied access, returns null.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
