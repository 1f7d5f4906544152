package app.res.gen.values;

import yong.desk.weather.R;

/**
 * The desk weather app's id resource ids (yong.desk.weather.R.id).
 */
public final class IdRes {
    public static final int intervalContainer = R.id.intervalContainer;
    public static final int intervalCheckBox = R.id.intervalCheckBox;
    public static final int intervalText = R.id.intervalText;
}
