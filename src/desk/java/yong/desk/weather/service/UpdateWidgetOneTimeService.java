/*
 * Rotates the widget to the next stored city, wrapping past the last one. It writes the new index
 * to both PrefStore and GAPP, announces the city and redraws. With one city it only shows a
 * message, and with none it just stops.
 */
package yong.desk.weather.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import com.weather.data.CityDatabase;
import com.weather.data.PrefStore;
import com.lb.library.MessageUtil;

import yong.desk.weather.R;
import yong.desk.weather.GAPP;
import yong.desk.weather.widget.WeatherWidget4x1;

//Assistant class for the 4x1 Weather widget
public class UpdateWidgetOneTimeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		
		// Switch to the next city
        CityDatabase.init(getApplicationContext());
        int dbSize=CityDatabase.getCityCount();
        // Returning here also keeps the modulo below from dividing by zero.
        if (dbSize==0){
        	stopSelf();
			return;
        }
        // With 3 cities, index 2 becomes (2+1)%3 = 0; with 1 city the result equals the current
        // index, so the else branch runs.
        int toShow=(GAPP.getCityIndex()+1)%dbSize;
        if (toShow!=GAPP.getCityIndex()){
        	PrefStore prefStore=PrefStore.getInstance();
        	// The index is saved here and in GAPP so both agree for the next rotation.
        	prefStore.setCityIndex(toShow);
        	
        	GAPP.setCityIndex(toShow);
        	
        	// Update the widget
            CityDatabase.init(getApplicationContext());
            final String cityName = CityDatabase.getCurrentCityName();
            if (cityName!=null&&cityName.trim().length()>0){
            	CityDatabase.init(getApplicationContext());
            	// The message is the prefix, a space, the new city's name and the suffix.
            	MessageUtil.showMessage(getApplicationContext(), getApplicationContext().getResources()
    					.getString(R.string.cityChangedPrefix)+" "+CityDatabase.getCurrentCityName()+
    					getApplicationContext().getResources().getString(R.string.cityChangedSuffix));
            	WeatherWidget4x1.updateWidget(this, appWidgetManager);
            }
        }
        else{
        	MessageUtil.showMessageRes(getApplicationContext(), R.string.onlyOneCity);
        	
        }
		
		stopSelf();
		return;
	}
}
