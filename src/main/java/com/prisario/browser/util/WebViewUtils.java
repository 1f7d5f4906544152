/*
 * Static helpers that work from a Context: one reads a raw resource into a string, one names the
 * app's private files folder, and one asks the system whether location is switched on.
 */
package com.prisario.browser.util;

import android.content.Context;
import android.location.LocationManager;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Files, raw text and location for the older screens' web view.
 */
public class WebViewUtils {
    /** The app's own folder root; the package name follows it. */
    public static String rootPath = util.AppContext.getInstance().getContext().getCacheDir().getAbsolutePath() + "/";

    public static String readRawText(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. An empty resource has no token and gives "", and so does any
            // read failure.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getStorageDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service reads as location off.
        return manager != null && manager.isLocationEnabled();
    }
}
