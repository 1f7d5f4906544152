/*
 * Redraws the 4x1 weather widget each time the service is started, then stops itself straight
 * away; it fetches nothing and refuses binding.
 */
package yong.desk.weather.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import com.weather.data.CityDatabase;

import yong.desk.weather.widget.WeatherWidget4x1;

// Assistant class for the Desk widget
public class UpdateDeskWidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		//Update only if a city is set
        CityDatabase.init(getApplicationContext());
        final String cityName = CityDatabase.getCurrentCityName();
        // A null or whitespace-only name skips the redraw but still reaches stopSelf below.
        if (cityName!=null&&cityName.trim().length()>0){
        	WeatherWidget4x1.updateWidget(this, appWidgetManager);
        }
		
		stopSelf();
		return;
	}
}
