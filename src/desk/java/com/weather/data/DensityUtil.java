/*
 * Converts dp, including fractional values, into whole pixels, rounding to the nearest pixel the
 * same way DisplayUtil does.
 */
package com.weather.data;

import android.content.Context;

import com.common.data.DisplayUtil;

public class DensityUtil extends DisplayUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
