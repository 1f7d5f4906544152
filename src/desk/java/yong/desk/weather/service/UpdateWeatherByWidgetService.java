package yong.desk.weather.service;

import app.res.gen.values.StringRes;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import com.common.data.CityDatabase;
import com.lb.library.MessageUtil;

import yong.desk.weather.widget.WeatherWidget4x1;

//assistant class for the weather widget
public class UpdateWeatherByWidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		
		//Start fetching the weather info
		Thread thread = new Thread(new WeatherRefreshTask(this));
		// The fetch runs on its own thread, so the widget redraw below does not wait for its
		// result.
		thread.start();
		
		// Update the widget
        CityDatabase.init(getApplicationContext());
        final String cityName = CityDatabase.getCurrentCityName();
        // The refreshing message and redraw happen only when a non-blank current city is set.
        if (cityName!=null&&cityName.trim().length()>0){
        	MessageUtil.showMessageRes(getApplicationContext(), StringRes.refreshing);
        	WeatherWidget4x1.updateWidget(this, appWidgetManager);
        }
		
		// Stopping the service does not stop the fetch thread started above.
		stopSelf();
		return;
	}

	/** Fetches the current city's weather, then redraws the widget. */
	static class WeatherRefreshTask implements Runnable {
		private final android.content.Context context;

		WeatherRefreshTask(UpdateWeatherByWidgetService service) {
			context = service.getApplicationContext();
		}

		@Override
		public void run() {
			CityDatabase.init(context);
			String name = CityDatabase.getCurrentCityName();
			for (int i = 0; name != null && i < CityDatabase.getCityCount(); i++) {
				if (CityDatabase.getCity(i).getName().equals(name)) {
					com.weather.data.CityDatabase.getInstance(context).refresh(CityDatabase.getCity(i));
				}
			}
			WeatherWidget4x1.updateWidget(context, AppWidgetManager.getInstance(context));
		}
	}
}
