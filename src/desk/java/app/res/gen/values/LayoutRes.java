package app.res.gen.values;

import yong.desk.weather.R;

/**
 * The desk weather app's layout resource ids (yong.desk.weather.R.layout).
 */
public final class LayoutRes {
    public static final int intervalView = R.layout.interval_rows;
}
