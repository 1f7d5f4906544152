/*
 * Tints a switch's thumb by its checked state, using the switch_on and switch_off colours.
 */
package yong.desk.weather.util;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import yong.desk.weather.R;

/**
 * The desk app's switch colours: the thumb tells on (accent) from off (grey).
 */
public class SwitchHelper {
    public static void applyStyle(SwitchCompat view, Context context) {
        // Order matters: the empty state set matches every state, so it must come after the
        // checked set or the checked colour would never show.
        int[][] states = {{android.R.attr.state_checked}, {}};
        view.setThumbTintList(new ColorStateList(states, new int[]{ContextCompat.getColor(context, R.color.switch_on), ContextCompat.getColor(context, R.color.switch_off)}));
    }

    public static void styleSwitch(SwitchCompat view, Context context) {
        // Does the same as applyStyle.
        applyStyle(view, context);
    }
}
