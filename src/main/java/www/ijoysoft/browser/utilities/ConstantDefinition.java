/*
 * Holds the running platform's API level, read once when the class loads.
 */
package www.ijoysoft.browser.utilities;

import android.os.Build;

public class ConstantDefinition {
    // The platform's API level.
    public static final int API = Build.VERSION.SDK_INT;
}
