package lib.weather.app.res;

import yong.desk.weather.R;

/**
 * The desk weather app's id resource ids (yong.desk.weather.R.id).
 */
public final class IdRes {
    public static final int city_back = R.id.city_back;
    public static final int city_edit = R.id.city_edit;
    public static final int city_refresh = R.id.city_refresh;
    public static final int city_root = R.id.city_root;
    public static final int city_grid = R.id.city_grid;
    public static final int auto_update_back = R.id.auto_update_back;
    public static final int update_interval_item = R.id.update_interval_item;
    public static final int interval_view = R.id.interval_view;
    public static final int time_item_first = R.id.time_item_first;
    public static final int time_item_second = R.id.time_item_second;
    public static final int interval_text = R.id.interval_text;
    public static final int time_text_first = R.id.time_text_first;
    public static final int time_text_second = R.id.time_text_second;
    public static final int time_layout = R.id.time_layout;
    public static final int auto_update_switch = R.id.auto_update_switch;
}
