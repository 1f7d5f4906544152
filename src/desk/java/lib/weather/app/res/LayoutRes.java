package lib.weather.app.res;

import yong.desk.weather.R;

/**
 * The desk weather app's layout resource ids (yong.desk.weather.R.layout).
 */
public final class LayoutRes {
    public static final int activity_city_list = R.layout.activity_city_grid;
    public static final int activity_auto_update = R.layout.activity_auto_update;
    public static final int dialog_interval = R.layout.dialog_interval;
}
