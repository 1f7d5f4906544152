/*
 * Stand-in for the stats analytics agent (com.stats.agent.StatsAgent): the older screens report
 * their sessions to it; it sends nothing anywhere.
 */
package com.stats.agent;

import android.content.Context;

public class StatsAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
