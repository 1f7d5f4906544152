/*
 * Keeps the weather and widget fresh. schedule arms repeating alarms that start this service. Each
 * start fires a background WeatherRefreshTask and redraws the widget at once. The task refreshes
 * the current city and then redraws again. The service stops itself right after launching the
 * thread, so the task works only through the application context it captured.
 */
package yong.desk.weather.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.weather.data.CityDatabase;
import com.weather.data.PrefStore;
import com.lb.library.MessageUtil;
import com.weather.data.TimeUtil;

import java.util.Calendar;

import yong.desk.weather.R;
import yong.desk.weather.widget.WeatherWidget4x1;

//assistant class for the weather widget
public class UpdateWeatherByWidgetService extends Service {

	/**
	 * Sets the alarms that start this service: with automatic update on, every interval hours and
	 * daily at its first and second times; with the notification on, daily at its hour. The
	 * others are cancelled.
	 */
	public static void schedule(Context context) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Slot 0 is the interval alarm, so it has no clock time; slot 3 turns the notify hour into
		// an "H:00" string such as "7:00".
		String[] times = {null, PrefStore.getFirstTime(), PrefStore.getSecondTime(), PrefStore.getNotifyHour() + ":00"};
		for (int i = 0; i < times.length; i++) {
			// Request code i+1 keeps the four PendingIntents distinct even though their Intents
			// are identical, so each alarm can be replaced or cancelled on its own.
			PendingIntent start = PendingIntent.getService(context, i + 1,
					new Intent(context, UpdateWeatherByWidgetService.class), PendingIntent.FLAG_IMMUTABLE);
			// Cancelling before the enabled check means turning a setting off removes its old
			// alarm.
			alarms.cancel(start);
			// Indices 0 to 2 follow automatic update; index 3 follows the notification setting.
			if (i < 3 ? !PrefStore.isAutoUpdateEnabled() : !PrefStore.isNotifyEnabled()) {
				continue;
			}
			Calendar at = Calendar.getInstance();
			long interval = AlarmManager.INTERVAL_DAY;
			if (i == 0) {
				// An interval of 3 gives 3 hours, and the first run comes one interval from now.
				interval = PrefStore.getUpdateInterval() * AlarmManager.INTERVAL_HOUR;
				at.setTimeInMillis(at.getTimeInMillis() + interval);
			} else {
				at.set(Calendar.HOUR_OF_DAY, TimeUtil.getTimeField(times[i], 0));
				at.set(Calendar.MINUTE, TimeUtil.getTimeField(times[i], 1));
				at.set(Calendar.SECOND, 0);
				// A time already passed today moves to tomorrow, e.g. at 14:30 a first time of
				// "08:00" first fires at 08:00 the next day.
				if (at.getTimeInMillis() <= System.currentTimeMillis()) {
					at.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			// RTC alarms use wall-clock time and do not wake a sleeping device.
			alarms.setRepeating(AlarmManager.RTC, at.getTimeInMillis(), interval, start);
		}
	}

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
		// The fetch runs off the main thread; this redraw below may run before it finishes, which
		// is why the task redraws again at its end.
		thread.start();
		
		// Update the widget
        CityDatabase.init(getApplicationContext());
        final String cityName = CityDatabase.getCurrentCityName();
        if (cityName!=null&&cityName.trim().length()>0){
        	MessageUtil.showMessageRes(getApplicationContext(), R.string.refreshing);
        	WeatherWidget4x1.updateWidget(this, appWidgetManager);
        }
		
		stopSelf();
		return;
	}

	/** Fetches the current city's weather, then redraws the widget and the notification, if on. */
	static class WeatherRefreshTask implements Runnable {
		private final android.content.Context context;

		WeatherRefreshTask(UpdateWeatherByWidgetService service) {
			// Holding the application context rather than the service lets the task outlive
			// stopSelf.
			context = service.getApplicationContext();
		}

		@Override
		public void run() {
			CityDatabase.init(context);
			String name = CityDatabase.getCurrentCityName();
			// A null name skips the loop entirely; every city whose name equals the current one is
			// refreshed.
			for (int i = 0; name != null && i < CityDatabase.getCityCount(); i++) {
				if (CityDatabase.getCity(i).getName().equals(name)) {
					CityDatabase.getInstance(context).refresh(CityDatabase.getCity(i));
				}
			}
			// Runs even when no city matched, so the widget is always redrawn.
			WeatherWidget4x1.updateWidget(context, AppWidgetManager.getInstance(context));
			if (PrefStore.isNotifyEnabled()) {
				CityDatabase.getInstance(context).enableNotification();
			}
		}
	}
}
