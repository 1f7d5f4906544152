package app.res.gen.values;

import yong.desk.weather.R;

/**
 * The desk weather app's string resource ids (yong.desk.weather.R.string).
 */
public final class StringRes {
    public static final int intervalUnit = R.string.intervalUnit;
    public static final int refreshing = R.string.refreshing;
    public static final int cityChangedPrefix = R.string.cityChangedPrefix;
    public static final int cityChangedSuffix = R.string.cityChangedSuffix;
    public static final int onlyOneCity = R.string.onlyOneCity;
}
