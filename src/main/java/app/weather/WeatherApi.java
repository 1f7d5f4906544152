/*
 * Sends the weather service's requests through OkGo and posts the results on the default EventBus.
 * URLs are WeatherCache's server URL plus search.ashx or weather.ashx, with fixed query parameters
 * and a language code. Responses are parsed by JsonCallback with type 3 for city search and type 4
 * for weather. A non-English city search that returns nothing is retried once in English, and a
 * weather fetch is skipped when the city's stored last update is too recent. Results are posted as
 * city or weather events with a success flag.
 */
package app.weather;

import model.CityInfo;
import model.WeatherInfo;
import event.CityEventFactory;
import event.WeatherEventFactory;
import util.LogUtils;
import org.greenrobot.eventbus.EventBus;
import locale.LocaleUtil;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Locale;

public class WeatherApi {

    /**
     * Uses the app locale's language, so weather requests are never retried in English.
     */
    private static String buildUrl(String url) {
        return buildRequest(url, LocaleUtil.getLocale().getLanguage());
    }

    private static String buildRequest(String url, String lang) {
        HttpParams requestParams = new HttpParams();
        requestParams.put("key", "YOUR_API_KEY");
        requestParams.put("format", "json");
        requestParams.put("num_of_days", "5");
        // With a base URL ending in '/', the weather URL matches this suffix and gets
        // num_of_results, and the search URL does not.
        if (url.endsWith("/weather.ashx")) {
            requestParams.put("num_of_results", "1");
        }
        requestParams.put("tp", "24");
        requestParams.put("lang", lang);
        return HttpUtils.createUrlFromParams(url, requestParams.urlParamsMap);
    }

    public static void searchCities(final String city) {
        final String lang = LocaleUtil.getLocale().getLanguage();
        searchCitiesInLanguage(city, lang);
    }

    public static void searchCitiesInLanguage(final String city, final String lang) {
        GetRequest<ArrayList<CityInfo>> getRequest = OkGo.<ArrayList<CityInfo>>get(buildRequest(WeatherCache.getInstance().getServerUrl() + "search.ashx", lang)).cacheMode(CacheMode.NO_CACHE);
        getRequest = getRequest.params("q", city);
        getRequest.execute(new JsonCallback<ArrayList<CityInfo>>(3) {
            @Override
            public void onError(Response<ArrayList<CityInfo>> response) {
                LogUtils.info("JaneDoeLog", "getCityListBySearch onError");
                // Retries only for a null or empty body in a non-English language. The retry uses
                // English, where isNotEnglish is false, so there is at most one retry. Other
                // errors are posted with success false.
                if ((response.body() == null || response.body().size() == 0) && isNotEnglish(lang)) {
                    searchCitiesInLanguage(city, Locale.ENGLISH.getLanguage());
                } else {
                    EventBus.getDefault().post(CityEventFactory.create(response.body(), false));
                }
            }

            @Override
            public void onSuccess(Response<ArrayList<CityInfo>> response) {
                LogUtils.info("JaneDoeLog", "getCityListBySearch onSuccess");
                if ((response.body() == null || response.body().size() == 0) && isNotEnglish(lang)) {
                    searchCitiesInLanguage(city, Locale.ENGLISH.getLanguage());
                } else {
                    EventBus.getDefault().post(CityEventFactory.create(response.body(), true));
                }
            }

            @Override
            public void onCacheSuccess(Response<ArrayList<CityInfo>> response) {
                LogUtils.info("JaneDoeLog", "getCityListBySearch onCacheSuccess");
                // Cache results are posted as a success without the English retry check.
                EventBus.getDefault().post(CityEventFactory.create(response.body(), true));
            }
        });
    }

    public static void fetchWeather(final CityInfo city, boolean longLocationCache) {
        if (isCacheExpired("key_weather_", city, longLocationCache)) {
            GetRequest<ArrayList<WeatherInfo>> getRequest = OkGo.<ArrayList<WeatherInfo>>get(buildUrl(WeatherCache.getInstance().getServerUrl() + "weather.ashx")).cacheMode(CacheMode.NO_CACHE);
            // The query is "latitude,longitude" built from the stored strings, for example
            // "51.5,-0.12".
            getRequest = getRequest.params("q", String.format("%s,%s", city.getLatitude(), city.getLongitude()));
            getRequest.execute(new JsonCallback<ArrayList<WeatherInfo>>(4) {
                @Override
                public void onError(Response<ArrayList<WeatherInfo>> response) {
                    LogUtils.info("JaneDoeLog", "getWeatherByLatLng onError");
                    EventBus.getDefault().post(WeatherEventFactory.create(response.body(), city, false));
                }

                @Override
                public void onSuccess(Response<ArrayList<WeatherInfo>> response) {
                    LogUtils.info("JaneDoeLog", "getWeatherByLatLng onSuccess");
                    ArrayList<WeatherInfo> weatherInfos = response.body();
                    // parseWeather returns null on any incomplete data, so success also requires a
                    // non-empty list. The event is posted either way.
                    boolean succeeded = weatherInfos != null && weatherInfos.size() != 0;
                    EventBus.getDefault().post(WeatherEventFactory.create(weatherInfos, city, succeeded));
                }

                @Override
                public void onCacheSuccess(Response<ArrayList<WeatherInfo>> response) {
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
     * lastUpdate defaults to now, so any key other than "key_weather_" gives a delta of 0 and is
     * never expired. With longLocationCache, requests are allowed after 10 minutes (600,000 ms),
     * otherwise after 120 minutes. For example, an update 30 minutes ago is expired only in the
     * first case. A city with no stored time reads 0 and is always expired. Math.abs makes a
     * stored time in the future count by its distance too.
     */
    private static boolean isCacheExpired(String key, CityInfo city, boolean longLocationCache) {
        final long now = System.currentTimeMillis();
        long lastUpdate = System.currentTimeMillis();
        if (key.equals("key_weather_")) {
            lastUpdate = WeatherCache.getInstance().getLastUpdate(city);
        }
        long delta = Math.abs(now - lastUpdate);
        return longLocationCache ? delta > 1000 * 60 * 10 : delta > 1000 * 60 * 120;
    }
}
