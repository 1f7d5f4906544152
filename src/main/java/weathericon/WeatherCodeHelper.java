/*
 * Both public lookups go through group, which folds each condition code into one of seven kinds,
 * so an icon and its description always agree. isDaytime decides between the day and night clear
 * icons from the observation time.
 */
package weathericon;

import android.content.Context;

import com.explore.web.browser.R;

import model.WeatherInfo;

/**
 * Turns the weather server's condition codes into an icon and a short description. Codes come in
 * groups: 113 clear, 116 partly cloudy, 119 and 122 cloudy, 143, 248 and 260 fog, 200 and 386 to
 * 395 thunder, the snow and sleet codes, and the other codes rain.
 */
public class WeatherCodeHelper {
    /**
     * Group numbers used only inside this class; any distinct values would work.
     */
    private static final int CLEAR = 0, PARTLY_CLOUDY = 1, CLOUDY = 2, FOG = 3, RAIN = 4, SNOW = 5, THUNDER = 6;

    private static int group(int code) {
        switch (code) {
            case 113:
                return CLEAR;
            case 116:
                return PARTLY_CLOUDY;
            case 119:
            case 122:
                return CLOUDY;
            case 143:
            case 248:
            case 260:
                return FOG;
            case 200:
            case 386:
            case 389:
            case 392:
            case 395:
                return THUNDER;
            case 179:
            case 182:
            case 227:
            case 230:
            case 317:
            case 320:
            case 323:
            case 326:
            case 329:
            case 332:
            case 335:
            case 338:
            case 350:
            case 362:
            case 365:
            case 368:
            case 371:
            case 374:
            case 377:
                return SNOW;
            // Every code not listed above, unknown ones included, counts as rain; an unlisted code
            // such as 176 lands here.
            default:
                return RAIN;
        }
    }

    public static int getWeatherIconRes(int code, boolean daytime) {
        switch (group(code)) {
            case CLEAR:
                // Only clear weather has a night variant; every other kind shows the same icon day
                // and night.
                return daytime ? R.drawable.ic_weather_sunny : R.drawable.ic_weather_night;
            case PARTLY_CLOUDY:
                return R.drawable.ic_weather_partly_cloudy;
            case CLOUDY:
                return R.drawable.ic_weather_cloudy;
            case FOG:
                return R.drawable.ic_weather_fog;
            case SNOW:
                return R.drawable.ic_weather_snow;
            case THUNDER:
                return R.drawable.ic_weather_thunder;
            default:
                return R.drawable.ic_weather_rain;
        }
    }

    public static String getWeatherDescription(Context context, int code) {
        switch (group(code)) {
            case CLEAR:
                return context.getString(R.string.weather_clear);
            case PARTLY_CLOUDY:
                return context.getString(R.string.weather_partly_cloudy);
            case CLOUDY:
                return context.getString(R.string.weather_cloudy);
            case FOG:
                return context.getString(R.string.weather_fog);
            case SNOW:
                return context.getString(R.string.weather_snow);
            case THUNDER:
                return context.getString(R.string.weather_thunder);
            default:
                return context.getString(R.string.weather_rain);
        }
    }

    /**
     * Day from 6 AM to 6 PM of the observation time ("hh:mm AM"); day when the time is unreadable.
     */
    public static boolean isDaytime(WeatherInfo weather) {
        try {
            String time = weather.get("observation_time").trim();
            // The hour before the colon is taken modulo 12, and PM adds 12: "07:30 PM" gives 7 +
            // 12 = 19, which is night; "12:15 AM" gives 0, night; "12:15 PM" gives 12, day.
            int hour = Integer.parseInt(time.substring(0, time.indexOf(':'))) % 12;
            if (time.toUpperCase().endsWith("PM")) {
                hour += 12;
            }
            // 6:00 AM counts as day, and 6:00 PM (hour 18) as night.
            return hour >= 6 && hour < 18;
        } catch (RuntimeException e) {
            return true;
        }
    }
}
