package lib.weather.app.res;

import yong.desk.weather.R;

/**
 * The desk weather app's drawable resource ids (yong.desk.weather.R.drawable).
 */
public final class DrawableRes {
    public static final int icon_done = R.drawable.icon_done;
    public static final int icon_edit = R.drawable.icon_edit;
}
