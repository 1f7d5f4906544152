package app.res.gen.values;

import yong.desk.weather.R;

/**
 * The desk weather app's color resource ids (yong.desk.weather.R.color).
 */
public final class ColorRes {
    public static final int highTemperature = R.color.highTemperature;
    public static final int highlight = R.color.highlight;
    public static final int chartText = R.color.chartText;
    public static final int lowTemperature = R.color.lowTemperature;
    public static final int outChart = R.color.outChart;
}
