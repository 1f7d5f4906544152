/*
 * Lets the user pick the city whose weather is shown. The user can type a search, tap a hot or
 * saved city in the grids, or use the device's last known location. Locating runs on a worker
 * thread that names the place with the Geocoder and posts the result to LocationHandler on the
 * main looper, which hands it to searchCity. searchCity selects a city CityDatabase already holds;
 * otherwise it runs LocateTask, which opens the add dialog for located coordinates or lists the
 * server's matches. AddCityListener stores the pick, then either answers a widget configuration
 * with RESULT_OK or opens the main screen while CityUpdateThread refreshes every city. The add and
 * locate-failed dialogs share progressDialog, which their button listeners dismiss.
 */
package yong.desk.weather;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.weather.data.CityDatabase;
import com.weather.data.PrefStore;
import com.weather.model.CityInfo;
import com.weather.model.LocationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import yong.desk.weather.adapter.HotCityAdapter;
import yong.desk.weather.adapter.SavedCityAdapter;
import yong.desk.weather.db.SavedCityDao;
import yong.desk.weather.util.AppStore;
import yong.desk.weather.view.LoadingDialog;
import yong.desk.weather.view.NoScrollGridView;
import yong.desk.weather.widget.WeatherWidget4x1;

@SuppressLint({ "UseValueOf", "HandlerLeak" })
public class SetCityActivity extends AppCompatActivity implements
		View.OnClickListener {


	EditText searchInput;
	HotCityAdapter hotCityAdapter;
	SavedCityAdapter savedCityAdapter;
	ListView resultList;
	LinearLayout searchResultLayout;
	private NoScrollGridView hotCityGrid;
	private NoScrollGridView savedCityGrid;
	private TextView emptyText;
	TextView cityNameText;
	boolean isSearching = false;
	boolean hasLocated = false;
	// Set by LocateTask to whether the last search found any city; onBackPressed reads it to
	// decide whether back first closes the result list.
	boolean hasCities = false;
	public boolean fromWidget = false;
	// Taken from the "isNone" extra; when true, back ends the screen through AndroidUtil.end
	// instead of the default back handling.
	boolean isNoneMode = false;
	AppStore cityStore;
	LoadingDialog loadingDialog;
	private long lastBackTime = 0L;
	// Stays 0 unless an "appWidgetId" extra is given; a nonzero id makes AddCityListener finish
	// with RESULT_OK for that widget instead of opening the main screen.
	int appWidgetId = 0;
	// Holds the last LocateTask started; searchCity drops new requests while its status is
	// RUNNING.
	private AsyncTask searchTask;
	private LocateTask locateTask;
	// Holds whichever dialog was shown last, the add-city confirmation or the locate-failed
	// notice, so the button listeners and onDestroy can dismiss it.
	AlertDialog progressDialog;
	private LinearLayout locateLayout;
	private ImageView backButton;
	private ImageView clearButton;

	private AdapterView.OnItemClickListener hotCityClickListener =  new HotCityClickListener(this);
	private AdapterView.OnItemClickListener savedCityClickListener = new SavedCityClickListener(this);
	private TextWatcher searchWatcher = new SearchWatcher(this);

	// Returns the locality of the first address the Geocoder finds for the point, or "" when it
	// finds none or throws IOException; the locality itself can be null.
	private String reverseGeocode(double lat, double lon) {
		Geocoder geocoder = new Geocoder(this);
		try {
			// The Geocoder lookup can block on the network, so it is reached only from
			// LocateRunnable's worker thread through onLocationFound.
			List geos = geocoder.getFromLocation(lat, lon, 1);
			if (geos.size() > 0) {
				Address address = (Address) geos.get(0);
				address.getCountryName();
				address.getAdminArea();
				String locality = address.getLocality();
				address.getSubLocality();
				address.getThoroughfare();
				return locality;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	@SuppressWarnings("unchecked")
	private void searchCity(String name, String latitude, String longitude) {

		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		} 
		if (name == null) {
			return;
		} 
	
		// The two location resource strings are replaced by fixed city names before the lookup
		// below.
		if(name.equals(getString(R.string.location_equi))) {
			name = "harbin";
		}
		if(name.equals(getString(R.string.location_need))) {
			name = "hefei";
		}
	

		CityDatabase.getInstance(this);
		
		ArrayList list = CityDatabase.getCities();
	
		// A city that is already stored is selected instead of being searched again
		for (int i = 0; i < list.size(); i++) {
			// The match ignores case, so "Paris" selects a stored "paris"; its index i in the
			// CityDatabase list becomes the selected position before the main screen opens.
			if (name.equalsIgnoreCase(((CityInfo) list.get(i)).getName())) {
				new SavedCityDao(this.getApplicationContext()).addCity(name);
				PrefStore.getInstance().setSelectedPosition(i);
				AndroidUtil.start(this, MainActivity.class);
				AndroidUtil.end(this);
				return;
			}
		}

		// No stored city matched, so the name goes to a new LocateTask; all three strings are
		// passed, and the latitude decides whether the server is asked.
		locateTask = new LocateTask(this);
		searchTask = locateTask.execute(new String[] { name, latitude, longitude });
	}

	// Shows the non-cancelable confirmation for adding the city. OK runs AddCityListener with the
	// same name and coordinates, and Cancel only closes the dialog.
	void showAddCityDialog(String name, String latitude, String longitude) {
		View v = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
		((TextView) v.findViewById(R.id.dialog_message)).setText(getString(R.string.add_city_confirm, name));
		v.findViewById(R.id.dialog_ok).setOnClickListener(new AddCityListener(this, name, latitude, longitude));
		v.findViewById(R.id.dialog_cancel).setOnClickListener(new CloseDialogListener(this));
		// When this activity runs inside a parent activity, the dialog is built on the parent's
		// context.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent() == null ? this
				: getParent());
		builder.setView(v);
		progressDialog = builder.create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	// Bound to the main looper, so messages sent from LocateRunnable's worker thread are handled
	// on the UI thread.
	public Handler locationHandler = new LocationHandler(this);

	// Each call starts a new thread; the retry button of the locate-failed dialog also comes
	// through here.
	private void locateCity() {
		new Thread(new LocateRunnable(this)).start();
	}

	// Wires the views and listeners and fills the hot and saved city grids. The empty notice shows
	// only when SavedCityDao holds no city.
	private void initViews() {


		savedHintText = (TextView) findViewById(R.id.saved_hint_text);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		clearButton = (ImageView) findViewById(R.id.clear);
		clearButton.setOnClickListener(this);
		cityNameText = (TextView) findViewById(R.id.city_name_text);
		emptyText = (TextView) findViewById(R.id.no_record_text);
		searchResultLayout = (LinearLayout) findViewById(R.id.list_layout);
		locateLayout = (LinearLayout) findViewById(R.id.auto_locate);
		locateLayout.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.keyword);
		searchInput.addTextChangedListener(searchWatcher);
		searchInput.setOnEditorActionListener(new SearchEditorListener(this));
		
		Button searchButton = (Button) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		CityDatabase.getInstance(this);
		// Every stored city that has both a name and weather shows the hint and overwrites
		// cityNameText. With cities A and B both having weather, the text ends as B.
		if(CityDatabase.getCities() != null) {
			CityDatabase.getInstance(this);
			if(CityDatabase.getCityCount() != 0) {	
				for (int i = 0; i < CityDatabase.getCityCount(); i++) {
					CityDatabase.getInstance(this);
					String cityName = ((CityInfo) CityDatabase.getCities().get(i)).getName();
					CityDatabase.getInstance(this);
					String weather = ((CityInfo) CityDatabase.getCities().get(i)).getWeather();
					if(cityName != null && weather != null) {
						savedHintText.setVisibility(View.VISIBLE);
						cityNameText.setText(cityName);
					}
				}
			}
		} 

		resultList = (ListView) findViewById(R.id.searchlist);
		hotCityGrid = (NoScrollGridView) findViewById(R.id.auto_add_grid);
		savedCityGrid = (NoScrollGridView) findViewById(R.id.manual_add_grid);
		hotCityAdapter = new HotCityAdapter(this);
		savedCityAdapter = new SavedCityAdapter(this);
		hotCityGrid.setAdapter(hotCityAdapter);
		savedCityGrid.setAdapter(savedCityAdapter);
		savedCityGrid.setOnItemClickListener(savedCityClickListener);
		hotCityGrid.setOnItemClickListener(hotCityClickListener);
		SavedCityDao cityDao = new SavedCityDao(this);
		List savedCities = cityDao.getCities();
		if (savedCities.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	// The refresh thread uses the application context, so it keeps running after this screen ends.
	void startMainWithUpdate() {
		new CityUpdateThread(this).start();
		AndroidUtil.start(this, MainActivity.class);
	}

	void showLoadingDialog() {
		// Skips a second dialog while one is showing or the activity is finishing; LocateRunnable
		// posts this call to the UI thread.
		if (loadingDialog != null && loadingDialog.isShowing() || isFinishing()) {
			return;
		}
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
	}

	// Runs on LocateRunnable's worker thread. A named place is sent as what 1, with the name and
	// the coordinates as strings in a Bundle, e.g. latitude 31.82 becomes "31.82". No name sends
	// what 2.
	public final void onLocationFound(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		String geoAddressResult = reverseGeocode(latitude, longitude);
		LocationInfo lInfo = new LocationInfo();
		lInfo.setCityName(geoAddressResult);
		lInfo.setLatitude(String.valueOf(latitude));
		lInfo.setLongitude(String.valueOf(longitude));
		if (!TextUtils.isEmpty(lInfo.getCityName())) {
			Message message = new Message();
			message.what = 1;
			Bundle data = new Bundle();
			data.putString("cityname", lInfo.getCityName());
			data.putString("latitude", lInfo.getLatitude());
			data.putString("longitude", lInfo.getLongitude());
			message.setData(data);
			locationHandler.sendMessage(message);
			return;
		}
		locationHandler.sendEmptyMessage(2);
	}

	// Retry dismisses the dialog and locates again, and cancel only dismisses it. The dialog
	// replaces whatever progressDialog held before.
	public final void showLocateFailedDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.remind_dialog, null);
		TextView messageView = (TextView) v.findViewById(R.id.dialog_message);
		messageView.setText(getString(R.string.locate_failed_notice));

		v.findViewById(R.id.dialog_ok).setOnClickListener(new LocateRetryListener(this));
		v.findViewById(R.id.dialog_cancel).setOnClickListener(new LocateCancelListener(this));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		progressDialog = builder.create();
		progressDialog.setCanceledOnTouchOutside(false); 
		progressDialog.setCancelable(false);
		if(!isFinishing()) {
			progressDialog.show();
		}
	}


	@Override
	public void onBackPressed() {
		// While a non-empty result list is showing, back returns to the hot and saved grids and
		// does not leave the screen.
		if(hasCities && resultList.getVisibility() == View.VISIBLE) {
			resultList.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.VISIBLE);
		} else {
			if(fromWidget || isNoneMode) {
				AndroidUtil.end(this);	
			} else {
				super.onBackPressed();
			}	
		}	
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_btn) {
			onBackPressed();
		} else if(v.getId() == R.id.auto_locate) {
			locateCity();
		}	else if(v.getId() == R.id.search_btn) {
			String city = searchInput.getText().toString().trim();
			// Only a trimmed text longer than two characters is searched: "Rome" goes ahead, "NY"
			// is ignored. The keyboard is hidden only when a search starts.
			if(city != null && city.length() > 2) {
				searchCity(city, null, null);
				InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			}
		} else if(v.getId() == R.id.clear) {
			// Deletes every city the saved-city adapter lists from SavedCityDao, then shows the
			// empty notice.
			SavedCityDao dao = new SavedCityDao(this);
			int count = savedCityAdapter.getCount();
			if(count > 0) {
				for(int i = 0; i < savedCityAdapter.getCount(); i++) {
					CityInfo info = savedCityAdapter.getCity(i);
					dao.deleteCity(info);
				}
				savedCityAdapter.notifyDataSetChanged();
				emptyText.setVisibility(View.VISIBLE);
			}	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city_list);
		Bundle extras = getIntent().getExtras();
		cityStore = AppStore.getInstance();
		cityStore.init(getApplicationContext());
		// Without extras the screen just shows its views. "isFirst" starts locating at once.
		// Otherwise a nonzero widget id with a current city ends the configuration at once.
		if(extras != null) {
			isNoneMode = extras.getBoolean("isNone");
			if (extras.getBoolean("isFirst")){
				locateCity();
			} else { 
				appWidgetId = extras.getInt("appWidgetId", 0);
				if(appWidgetId != 0) {
					CityDatabase.getInstance(this);
					String city = CityDatabase.getCurrentCity();
					if(city != null) {
						AppWidgetManager widgetManager = AppWidgetManager
								.getInstance(this);
						// The widgets are redrawn only when the current city name is not blank,
						// but the result is returned whenever the city is non-null.
						if (city.trim().length() > 0) {
							WeatherWidget4x1.updateWidgets(this, widgetManager);
						}
						Intent intent = new Intent();
						intent.putExtra("appWidgetId", appWidgetId);
						setResult(RESULT_OK, intent);
						AndroidUtil.end(this);
						// Returning here skips initViews, since the screen ends without being
						// shown.
						return;
					}
				}
			}
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		// The locate task's dialog is dismissed only while the task is unfinished and it still shows;
		// the add or locate-failed dialog whenever it shows.
		if((locateTask != null && !locateTask.finished) && (locateTask.dialog != null  && locateTask.dialog.isShowing())) {
			locateTask.dialog.dismiss();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Shown by initViews when some stored city has both a name and weather.
	TextView savedHintText;

	/** Adds the tapped hot city at once. */
	static class HotCityClickListener implements AdapterView.OnItemClickListener {
		private final SetCityActivity activity;

		HotCityClickListener(SetCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each hot city item is a name, latitude and longitude triple. The coordinates are
			// passed on, so the city is added at once without searching or asking.
			String[] city = activity.hotCityAdapter.getItem(position);
			new AddCityListener(activity, city[0], city[1], city[2]).onClick(view);
		}
	}

	/** A city picked before is chosen again (or searched, when it is no longer kept). */
	static class SavedCityClickListener implements AdapterView.OnItemClickListener {
		private final SetCityActivity activity;

		SavedCityClickListener(SetCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The saved city goes through searchCity without coordinates, so a city still in
			// CityDatabase is selected, and any other is searched on the server.
			activity.searchCity(activity.savedCityAdapter.getCity(position).getName(), null, null);
		}
	}

	/** Clearing the search text brings the hot and saved cities back. */
	static class SearchWatcher implements TextWatcher {
		private final SetCityActivity activity;

		SearchWatcher(SetCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
			// Only an empty or all-blank text restores the grids. resultList is assigned in
			// initViews after this watcher is attached, hence the null check.
			if (s.toString().trim().length() == 0 && activity.resultList != null) {
				activity.resultList.setVisibility(View.GONE);
				activity.searchResultLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/** The keyboard's search key searches as the search button does. */
	static class SearchEditorListener implements TextView.OnEditorActionListener {
		private final SetCityActivity activity;

		SearchEditorListener(SetCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Every editor action runs the search-button path, whatever actionId it carries, and
			// is reported as handled.
			activity.onClick(activity.findViewById(R.id.search_btn));
			return true;
		}
	}

	static class CloseDialogListener implements View.OnClickListener {
		private final SetCityActivity activity;

		CloseDialogListener(SetCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Closes whichever dialog progressDialog holds at the moment of the tap.
			activity.progressDialog.dismiss();
		}
	}

	/**
	 * Keeps the city and makes it the current one. As the widget's configure screen it returns
	 * RESULT_OK with the widget id; else the main screen opens while the weather is fetched.
	 */
	static class AddCityListener implements View.OnClickListener {
		private final SetCityActivity activity;
		private final String name;
		private final String latitude;
		private final String longitude;

		AddCityListener(SetCityActivity activity, String name, String latitude, String longitude) {
			this.activity = activity;
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		public void onClick(View v) {
			// The dialog may be null when the add comes straight from the hot city grid, before
			// any dialog was shown.
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			// The index CityDatabase returns for the new city becomes the selected position and
			// the city index in both PrefStore and GAPP.
			int position = CityDatabase.getInstance(activity).addCity(name, latitude, longitude);
			new SavedCityDao(activity.getApplicationContext()).addCity(name);
			PrefStore.getInstance().setSelectedPosition(position);
			PrefStore.getInstance().setCityIndex(position);
			GAPP.setCityIndex(position);
			if (activity.appWidgetId != 0) {
				// For a widget configuration the widgets are redrawn at once and again by
				// CityUpdateThread after the weather is fetched, and the widget id is returned
				// with RESULT_OK.
				WeatherWidget4x1.updateWidgets(activity, AppWidgetManager.getInstance(activity));
				new CityUpdateThread(activity).start();
				activity.setResult(RESULT_OK, new Intent().putExtra("appWidgetId", activity.appWidgetId));
			} else {
				activity.startMainWithUpdate();
			}
			// The screen ends in both branches.
			AndroidUtil.end(activity);
		}
	}

	/** what 1: a place was found (its name and coordinates); what 2: none was. */
	static class LocationHandler extends Handler {
		private final SetCityActivity activity;

		LocationHandler(SetCityActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The loading dialog closes whether or not a place was found.
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			if (msg.what == 1) {
				Bundle data = msg.getData();
				activity.searchCity(data.getString("cityname"), data.getString("latitude"), data.getString("longitude"));
			} else if (msg.what == 2) {
				activity.showLocateFailedDialog();
			}
		}
	}

	/** The device's last known place, named by the geocoder. */
	static class LocateRunnable implements Runnable {
		private final SetCityActivity activity;

		LocateRunnable(SetCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The loading dialog must be shown from the UI thread, while the lookups below stay on
			// this worker thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showLoadingDialog();
				}
			});
			LocationManager manager = (LocationManager) activity.getSystemService(LOCATION_SERVICE);
			Location location = null;
			try {
				// Providers are tried in the order getProviders returns them; once one yields a
				// location, the ones after it are not queried.
				for (String provider : manager.getProviders(true)) {
					location = location != null ? location : manager.getLastKnownLocation(provider);
				}
			} catch (SecurityException e) {
				location = null;
			}
			if (location == null) {
				activity.locationHandler.sendEmptyMessage(2);
			} else {
				activity.onLocationFound(location);
			}
		}
	}

	/** Fetches the weather of every kept city, then redraws the widget. */
	static class CityUpdateThread extends Thread {
		private final android.content.Context context;

		CityUpdateThread(SetCityActivity activity) {
			// Keeps only the application context, so the thread holds no reference to the activity
			// after it ends.
			context = activity.getApplicationContext();
		}

		@Override
		public void run() {
			CityDatabase database = CityDatabase.getInstance(context);
			// The count is read on each pass, so the loop follows the count CityDatabase reports
			// while refreshing.
			for (int i = 0; i < CityDatabase.getCityCount(); i++) {
				database.refresh(CityDatabase.getCity(i));
			}
			WeatherWidget4x1.updateWidgets(context, AppWidgetManager.getInstance(context));
		}
	}

	// Retry button of the locate-failed dialog: closes it and starts locating again.
	static class LocateRetryListener implements View.OnClickListener {
		private final SetCityActivity activity;

		LocateRetryListener(SetCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.progressDialog.dismiss();
			activity.locateCity();
		}
	}

	// Cancel button of the locate-failed dialog: only closes it.
	static class LocateCancelListener implements View.OnClickListener {
		private final SetCityActivity activity;

		LocateCancelListener(SetCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.progressDialog.dismiss();
		}
	}

	/**
	 * Asks the weather server for the cities of the name (params: name, latitude, longitude). A
	 * located place (with coordinates) goes straight to the add dialog; found cities are listed
	 * and a tap on one asks to add it.
	 */
	static class LocateTask extends AsyncTask<String, Void, List<model.CityInfo>> {
		private final SetCityActivity activity;
		/**
		 * Set in onPostExecute; onDestroy dismisses the loading dialog only while this is still
		 * false.
		 */
		boolean finished;
		LoadingDialog dialog;
		/**
		 * Keeps the three parameters for onPostExecute, which needs them to open the add dialog.
		 */
		private String[] query;

		LocateTask(SetCityActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(activity);
			dialog.show();
		}

		@Override
		protected List<model.CityInfo> doInBackground(String... params) {
			query = params;
			// Runs off the main thread. A non-null latitude returns null, which onPostExecute
			// takes as the signal to ask about adding the located place without a search.
			return params[1] != null ? null : CityDatabase.search(params[0]);
		}

		@Override
		protected void onPostExecute(final List<model.CityInfo> found) {
			finished = true;
			dialog.dismiss();
			// The loading dialog is dismissed first, so it does not outlive a finishing activity.
			if (activity.isFinishing()) {
				return;
			}
			if (found == null) {
				activity.showAddCityDialog(query[0], query[1], query[2]);
				return;
			}
			// Each match is labelled "name, country", and list position i maps to found.get(i) in
			// the click listener.
			List<String> names = new ArrayList<>();
			for (model.CityInfo city : found) {
				names.add(city.getName() + ", " + city.getCountry());
			}
			activity.resultList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
			activity.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					model.CityInfo city = found.get(position);
					activity.showAddCityDialog(city.getName(), city.getLatitude(), city.getLongitude());
				}
			});
			// An empty result still replaces the grids with an empty list, but hasCities is false,
			// so back then leaves the screen.
			activity.hasCities = !found.isEmpty();
			activity.resultList.setVisibility(View.VISIBLE);
			activity.searchResultLayout.setVisibility(View.GONE);
		}
	}
}
