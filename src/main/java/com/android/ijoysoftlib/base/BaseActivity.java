/*
 * Base screen class that adds a lookup of the system status bar height through the platform
 * dimension resource.
 */
package com.android.ijoysoftlib.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The system status bar height in pixels, 0 when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimen, which leads to the 0 result
        // below.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
