/*
 * Draws the 4x1 widget from CityDatabase's current city. onUpdate only starts
 * UpdateDeskWidgetService. updateWidget builds the RemoteViews with the city's name and weather
 * and three tap targets, then pushes them to every placed instance of this widget.
 */
package yong.desk.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.weather.data.CityDatabase;
import com.weather.model.CityInfo;

import yong.desk.weather.GAPP;
import yong.desk.weather.MainActivity;
import yong.desk.weather.R;
import yong.desk.weather.service.UpdateDeskWidgetService;
import yong.desk.weather.service.UpdateWeatherByWidgetService;
import yong.desk.weather.service.UpdateWidgetOneTimeService;

/**
 * The 4x1 home-screen widget: the current city and its weather. A tap on refresh starts
 * UpdateWeatherByWidgetService, on next UpdateWidgetOneTimeService, elsewhere the app.
 */
public class WeatherWidget4x1 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // Nothing is drawn here; the service is started on every update.
        context.startService(new Intent(context, UpdateDeskWidgetService.class));
    }

    public static void updateWidget(Context context, AppWidgetManager manager) {
        // Makes sure the static city list is loaded, since this may run before any screen has
        // opened.
        CityDatabase.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);
        String name = CityDatabase.getCurrentCityName();
        // With no cities the texts keep the layout's defaults, but the tap targets are still set.
        if (name != null) {
            // Clamps the index the same way getCurrentCity does, so the name and weather come from
            // the same city: index 4 with two cities uses city 1.
            CityInfo city = CityDatabase.getCity(Math.min(GAPP.getCityIndex(), CityDatabase.getCityCount() - 1));
            views.setTextViewText(R.id.widget_city, name);
            views.setTextViewText(R.id.widget_weather, city.getWeather());
        }
        // The two service classes make different intents, so their PendingIntents stay apart even
        // with the same request code 0.
        views.setOnClickPendingIntent(R.id.widget_refresh, service(context, UpdateWeatherByWidgetService.class));
        views.setOnClickPendingIntent(R.id.widget_next, service(context, UpdateWidgetOneTimeService.class));
        views.setOnClickPendingIntent(R.id.widget_city, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
        // Updates all placed instances of this provider with the same views.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WeatherWidget4x1.class)), views);
    }

    public static void updateWidgets(Context context, AppWidgetManager manager) {
        updateWidget(context, manager);
    }

    private static PendingIntent service(Context context, Class<?> type) {
        // FLAG_IMMUTABLE stops the sender of the tap from changing the intent.
        return PendingIntent.getService(context, 0, new Intent(context, type), PendingIntent.FLAG_IMMUTABLE);
    }
}
