/*
 * Feeds a grid with one cell per city plus a final cell for adding a city. The host toggles edit
 * mode, marks changes with setChanged, and reads hasChanges when the screen closes to decide
 * whether to refresh.
 */
package yong.desk.weather.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weather.model.CityInfo;

import java.util.ArrayList;

import yong.desk.weather.R;

/**
 * The city list's grid: name and weather per city (in edit mode each cell offers its deletion), then
 * a cell that adds a city.
 */
public class CityAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * The list object passed in, read on every call, so the grid reflects only changes made to
     * this same list.
     */
    private final ArrayList cities;
    private boolean editMode;
    private boolean changed;

    public CityAdapter(Activity activity, ArrayList cities, int displayMode) {
        this.activity = activity;
        this.cities = cities;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** Whether a city was deleted or the weather refreshed since the screen opened. */
    public boolean hasChanges() {
        return changed;
    }

    public void setChanged() {
        changed = true;
    }

    @Override
    public int getCount() {
        // One more than the number of cities, for the add cell: 3 cities give 4 cells, with the
        // add cell at position 3.
        return cities.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Null marks the add cell.
        return position < cities.size() ? cities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given. All cells use the same layout, so any cell can
        // serve any position.
        TextView view = convertView == null ? (TextView) activity.getLayoutInflater().inflate(R.layout.city_item, parent, false) : (TextView) convertView;
        if (position == cities.size()) {
            view.setText(R.string.add_city);
            return view;
        }
        CityInfo city = (CityInfo) cities.get(position);
        // The weather goes on a second line only once it has come.
        String weather = city.getWeather() == null ? "" : "\n" + city.getWeather();
        // Edit mode shows the delete_city text with the name in place of the weather.
        view.setText(editMode ? activity.getString(R.string.delete_city, city.getName()) : city.getName() + weather);
        return view;
    }
}
