/*
 * Lists the hot cities from a string array resource. Each entry holds the name, latitude and
 * longitude joined by '|', and is split only when asked for.
 */
package yong.desk.weather.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import yong.desk.weather.R;

/**
 * The hot cities (array hot_cities: "name|latitude|longitude"), one tap each.
 */
public class HotCityAdapter extends BaseAdapter {
    private final Activity activity;
    private final String[] cities;

    public HotCityAdapter(Activity activity) {
        this.activity = activity;
        // Read once; the grid shows the cities in the array's order.
        cities = activity.getResources().getStringArray(R.array.hot_cities);
    }

    @Override
    public int getCount() {
        return cities.length;
    }

    /** The city's name, latitude and longitude. */
    @Override
    public String[] getItem(int position) {
        // The pipe is escaped because split takes a regex, so "A|1.0|2.0" gives the three parts
        // "A", "1.0" and "2.0".
        return cities[position].split("\\|");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView == null ? (TextView) activity.getLayoutInflater().inflate(R.layout.city_item, parent, false) : (TextView) convertView;
        // Shows only the name part.
        view.setText(getItem(position)[0]);
        return view;
    }
}
