/*
 * Reads the installed package's version name and last install or update time. The controller uses
 * them to time the automatic check and to detect a new version.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import util.LogUtils;
import util.TimeFormats;

public class VersionInfo {
    private long lastUpdateTime;
    private String versionName;

    private VersionInfo() {
    }

    /**
     * On any exception the fields keep their defaults of 0 and null, so isValid returns false and
     * the caller skips the check instead of failing.
     */
    public static VersionInfo fromContext(Context context) {
        VersionInfo versionInfo = new VersionInfo();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionInfo.setVersionName(packageInfo.versionName);
            // PackageInfo gives this in milliseconds since the epoch, the same base as
            // System.currentTimeMillis in the controller.
            versionInfo.setLastUpdateTime(packageInfo.lastUpdateTime);
        } catch (Exception e) {
            LogUtils.logException("VersionInfo", e);
        }
        return versionInfo;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Both values are needed: the time for the 60-day gates and the name for version-change
     * detection.
     */
    public boolean isValid() {
        return lastUpdateTime > 0 && versionName != null;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Used in the controller's debug log, with the time formatted for reading.
     */
    @Override
    public String toString() {
        return "VersionInfo{" +
                "lastUpdateTime=" + TimeFormats.format(lastUpdateTime, null) +
                ", versionName='" + versionName + '\'' +
                '}';
    }
}
