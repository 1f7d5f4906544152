/*
 * Shows the saved cities in a grid and lets the user pick one, delete cities in edit mode, add a
 * city, or refresh every city's weather. cities is one list shared with CityAdapter: loadCities
 * clears and refills it from CityDatabase, and after a refresh or a delete setChanged and
 * notifyDataSetChanged make the grid redraw. pickMode selects what a tap does, and back first
 * leaves edit mode. A pick returns RESULT_OK with the position, while leaving after a change
 * returns 255. CityLoadTask refreshes in the background behind a LoadingDialog that onDestroy
 * dismisses if it is still showing.
 */
package yong.desk.weather;

import android.os.Bundle;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.AdapterView;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;

import com.weather.data.CityDatabase;
import com.weather.data.PrefStore;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;

import yong.desk.weather.util.LauncherUtil;
import yong.desk.weather.adapter.CityAdapter;
import yong.desk.weather.view.LoadingDialog;

public class CityListActivity extends AppCompatActivity {
    /**
     * The same list object is handed to CityAdapter in onCreate, and loadCities refills this
     * object in place.
     */
    ArrayList cities = new ArrayList();
    private GridView cityGrid;
    CityAdapter adapter;
    private CityDatabase cityDatabase;
    private int displayMode;
    private CityLoadTask loadTask;
    /**
     * true while taps pick a city (no edit mode). Every toggle sets the adapter to the opposite of
     * this flag.
     */
    boolean pickMode = true;
    private PrefStore prefStore;
    /**
     * Count read from CityDatabase; loadCities and the refresh button read it again.
     */
    int cityCount;
    private ImageView editToggle;

    /**
     * Clears the selected index to -1, then copies cities 0 to count-1 into the list the adapter
     * shares.
     */
    final void loadCities() {
        prefStore = new PrefStore(this);
        prefStore.setSelectedIndex(-1);
        cityDatabase = CityDatabase.getInstance(this);
        cityCount = CityDatabase.getCityCount();
        cities.clear();
        // Index i runs from 0 to cityCount - 1, e.g. 3 cities add the cities at 0, 1 and 2.
        for (int i = 0; i < cityCount; i++) {
            cities.add(CityDatabase.getCity(i));
        }
    }

    /**
     * Stores the new current city index, then reloads the database.
     */
    public final void setCityIndex(int index) {
        prefStore.setCityIndex(index);
        CityDatabase.getInstance(this).reload();
    }

    /**
     * Dispatches by view id to back, the edit toggle, or refresh; other ids do nothing.
     */
    public void handleClick(View view) {
        if (view.getId() == R.id.city_back) {
            onBackPressed();
        } else if (view.getId() == R.id.city_edit) {
            // Entering edit mode swaps the icon to icon_done, and leaving it restores icon_edit.
            if (pickMode) {
                pickMode = false;
                editToggle.setImageResource(R.drawable.icon_done);
                adapter.setEditMode(true);
            } else {
                pickMode = true;
                editToggle.setImageResource(R.drawable.icon_edit);
                adapter.setEditMode(false);
            }
            // Redraws the cells so they follow the new edit mode.
            adapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.city_refresh) {
            cityCount = CityDatabase.getCityCount();
            // Refresh starts only when at least one city exists.
            if (cityCount != 0) {
                // A new task is made each time because an AsyncTask can run only once; the field
                // lets onDestroy reach its dialog.
                loadTask = new CityLoadTask(this);
                loadTask.execute(new Void[0]);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and stays on the screen.
        if (!pickMode) {
            pickMode = true;
            editToggle.setImageResource(R.drawable.icon_edit);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        } else {
            CityDatabase.getInstance(this);
            // With no cities left, back opens the launcher package and ends this screen instead of
            // returning.
            if (CityDatabase.getCityCount() == 0) {
                startActivity(getPackageManager().getLaunchIntentForPackage(LauncherUtil.getLauncherPackage()));
                AndroidUtil.end(this);
                return;
            }
            // setChanged is called after each refresh and each delete in this class.
            if (adapter.hasChanges()) {
                // Result 255 tells the caller the city list changed.
                setResult(255);
            }
            AndroidUtil.end(this);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("CityListActivity", "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_city_grid);
        RootLayoutHelper.setup((ViewGroup)findViewById(R.id.city_root));
        // Fills cities before the adapter is built on it.
        loadCities();
        displayMode = PrefStore.getDisplayMode();
        editToggle = ((ImageView)findViewById(R.id.city_edit));
        cityGrid = ((GridView)findViewById(R.id.city_grid));
        // displayMode is read from PrefStore once and passed to the adapter.
        adapter = new CityAdapter(this, cities, displayMode);
        cityGrid.setAdapter(adapter);
        // Taps go to CityItemClickListener, which reads pickMode at the moment of each tap.
        cityGrid.setOnItemClickListener(new CityItemClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // An unfinished task's progress dialog is dismissed so its window does not outlive this
        // activity.
        if ((loadTask != null) && (!loadTask.finished) && (loadTask.progressDialog != null) && (loadTask.progressDialog.isShowing())) {
            loadTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /** Fetches every city's weather again, then shows it. */
    static class CityLoadTask extends AsyncTask<Void, Void, Void> {
        private final CityListActivity activity;
        /**
         * Set in onPostExecute; onDestroy uses it to skip a dialog that is already dismissed.
         */
        boolean finished;
        LoadingDialog progressDialog;

        CityLoadTask(CityListActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is showing
            // for the whole refresh.
            progressDialog = new LoadingDialog(activity);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            CityDatabase database = CityDatabase.getInstance(activity);
            // The count is read on each pass, and each city is refreshed in turn off the UI
            // thread.
            for (int i = 0; i < CityDatabase.getCityCount(); i++) {
                database.refresh(CityDatabase.getCity(i));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread: it marks the task done, hides the dialog, reloads the list
            // and flags the adapter, so leaving afterwards returns 255.
            finished = true;
            progressDialog.dismiss();
            activity.loadCities();
            activity.adapter.setChanged();
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * The last cell opens SetCityActivity. In edit mode a tap deletes the city; else it returns the
     * city's position to the pager.
     */
    static class CityItemClickListener implements AdapterView.OnItemClickListener {
        private final CityListActivity activity;

        CityItemClickListener(CityListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid has one cell past the cities; e.g. with 3 cities, position 3 is that extra
            // cell.
            if (position == activity.cities.size()) {
                AndroidUtil.start(activity, SetCityActivity.class);
                return;
            } else if (activity.pickMode) {
                // The caller reads the tapped index from the "position" extra.
                activity.setResult(RESULT_OK, new Intent().putExtra("position", position));
                AndroidUtil.end(activity);
                return;
            }
            // After a delete the current city is reset to 0 in both the preferences and GAPP, then
            // the list is reloaded and redrawn.
            CityDatabase.getInstance(activity).deleteCity(position);
            activity.setCityIndex(0);
            GAPP.setCityIndex(0);
            activity.loadCities();
            activity.adapter.setChanged();
            activity.adapter.notifyDataSetChanged();
        }
    }
}
