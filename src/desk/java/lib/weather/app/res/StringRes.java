package lib.weather.app.res;

import yong.desk.weather.R;

/**
 * The desk weather app's string resource ids (yong.desk.weather.R.string).
 */
public final class StringRes {
    public static final int interval_unit = R.string.interval_unit;
}
