package app.weather;

import model.CityInfo;
import model.WeatherInfo;
import event.CityEventFactory;
import event.WeatherEventFactory;
import util.LogUtils;
import org.greenrobot.eventbus.EventBus;
import locale.LocaleUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Requests run asynchronously and results arrive as EventBus events, not return values.
 */
public class WeatherApi {

    private static String buildUrl(String url) {
        return buildRequest(url, LocaleUtil.getLocale().getLanguage());
    }

    /**
     * These are query parameters shared by both endpoints. num_of_results is added only for the
     * weather endpoint.
     */
    private static String buildRequest(String url, String lang) {
        h7.b_2 requestParams = new h7.b_2();
        requestParams.d("key", "YOUR_API_KEY");
        requestParams.d("format", "json");
        requestParams.d("num_of_days", "5");
        if (url.endsWith("/weather.ashx")) {
            requestParams.d("num_of_results", "1");
        }
        requestParams.d("tp", "24");
        requestParams.d("lang", lang);
        return k7.b_2.c(url, requestParams.c);
    }

    public static void searchCities(final String city) {
        final String lang = LocaleUtil.getLocale().getLanguage();
        searchCitiesInLanguage(city, lang);
    }

    /**
     * When a non-English search returns nothing, it is retried once in English. The English call
     * cannot recurse again, because isNotEnglish is false for it.
     */
    public static void searchCitiesInLanguage(final String city, final String lang) {
        i7.a_2 getRequest = (i7.a_2) x6.a_2.a(buildRequest(WeatherCache.getInstance().getServerUrl() + "search.ashx", lang)).c(z6.b_2.NO_CACHE);
        getRequest = (i7.a_2) getRequest.t("q", city);
        getRequest.e(new JsonCallback<ArrayList<CityInfo>>(3) {
            @Override
            public void a(h7.d_2<ArrayList<CityInfo>> response) {
                LogUtils.info("JaneDoeLog", "getCityListBySearch onError");
                // The error path also retries in English on an empty or null result. Otherwise it
                // posts the result flagged as failed.
                if ((response.a() == null || response.a().size() == 0) && isNotEnglish(lang)) {
                    searchCitiesInLanguage(city, Locale.ENGLISH.getLanguage());
                } else {
                    EventBus.getDefault().post(CityEventFactory.create(response.a(), false));
                }
            }

            @Override
            public void b(h7.d_2<ArrayList<CityInfo>> response) {
                LogUtils.info("JaneDoeLog", "getCityListBySearch onSuccess");
                if ((response.a() == null || response.a().size() == 0) && isNotEnglish(lang)) {
                    searchCitiesInLanguage(city, Locale.ENGLISH.getLanguage());
                } else {
                    EventBus.getDefault().post(CityEventFactory.create(response.a(), true));
                }
            }

            @Override
            public void e(h7.d_2<ArrayList<CityInfo>> response) {
                LogUtils.info("JaneDoeLog", "getCityListBySearch onCacheSuccess");
                // The cache path posts as success and never retries.
                EventBus.getDefault().post(CityEventFactory.create(response.a(), true));
            }
        });
    }

    public static void fetchWeather(final CityInfo city, boolean longLocationCache) {
        // When the cache window has not elapsed, no request is made and no event is posted.
        if (isCacheExpired("key_weather_", city, longLocationCache)) {
            i7.a_2 getRequest = (i7.a_2) x6.a_2.a(buildUrl(WeatherCache.getInstance().getServerUrl() + "weather.ashx")).c(z6.b_2.NO_CACHE);
            // Coordinates are sent as "lat,lon", e.g. "51.5,-0.12".
            getRequest = (i7.a_2) getRequest.t("q", String.format("%s,%s", city.getLatitude(), city.getLongitude()));
            getRequest.e(new JsonCallback<ArrayList<WeatherInfo>>(4) {
                @Override
                public void a(h7.d_2<ArrayList<WeatherInfo>> response) {
                    LogUtils.info("JaneDoeLog", "getWeatherByLatLng onError");
                    EventBus.getDefault().post(WeatherEventFactory.create(response.a(), city, false));
                }

                @Override
                public void b(h7.d_2<ArrayList<WeatherInfo>> response) {
                    LogUtils.info("JaneDoeLog", "getWeatherByLatLng onSuccess");
                    ArrayList<WeatherInfo> weatherInfos = response.a();
                    // The result counts as a success only when at least one entry was parsed.
                    boolean succeeded = weatherInfos != null && weatherInfos.size() != 0;
                    EventBus.getDefault().post(WeatherEventFactory.create(weatherInfos, city, succeeded));
                }

                @Override
                public void e(h7.d_2<ArrayList<WeatherInfo>> response) {
                    // Nothing is posted from the cache path.
                    LogUtils.info("JaneDoeLog", "getWeatherByLatLng onCacheSuccess");
                }
            });
        } else {
            LogUtils.info("JaneDoeLog", "getWeatherByLatLng 获取天气间隔太短，不去请求服务器，使用本地数据");
        }
    }

    public static boolean isNotEnglish(String lang) {
        return !Locale.ENGLISH.getLanguage().equals(lang);
    }

    /**
     * Keys other than "key_weather_" use now as the last update, so they never expire.
     */
    private static boolean isCacheExpired(String key, CityInfo city, boolean longLocationCache) {
        final long now = System.currentTimeMillis();
        long lastUpdate = System.currentTimeMillis();
        if (key.equals("key_weather_")) {
            lastUpdate = WeatherCache.getInstance().getLastUpdate(city);
        }
        // abs() also treats a clock set backwards as elapsed time.
        long delta = Math.abs(now - lastUpdate);
        // The window is 600,000 ms (10 min) when longLocationCache is true, else 7,200,000 ms (120
        // min). A never-stored time of 0 always counts as expired.
        return longLocationCache ? delta > 1000 * 60 * 10 : delta > 1000 * 60 * 120;
    }
}
