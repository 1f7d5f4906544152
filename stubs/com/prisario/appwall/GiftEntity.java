package com.prisario.appwall;

/**
 * Stand-in for the app wall's gift entity (an app the wall promotes). The stand-in repository
 * (h4.GiftRepository) gives no gifts, so none is ever built.
 */
public class GiftEntity {
    private String packageName;
    private String iconPath;
    private boolean installed;

    public String getPackageName() {
        return packageName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public boolean isInstalled() {
        return installed;
    }
}
