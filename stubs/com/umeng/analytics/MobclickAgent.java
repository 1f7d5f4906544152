/*
 * Stand-in for the umeng analytics agent (com.umeng.analytics.MobclickAgent): the screens report
 * their sessions to it; it sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
