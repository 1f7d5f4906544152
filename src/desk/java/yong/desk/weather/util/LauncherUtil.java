/*
 * Finds which app answers the home intent.
 */
package yong.desk.weather.util;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import util.AppContext;

public class LauncherUtil {
    /** The package of the home screen (launcher) app. */
    public static String getLauncherPackage() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = AppContext.getInstance().getContext().getPackageManager().resolveActivity(home, 0);
        // Returns null when no activity resolves the home intent.
        return info == null ? null : info.activityInfo.packageName;
    }
}
