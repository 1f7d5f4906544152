/*
 * Shows the cities picked before as a grid of names. They are read from SavedCityDao when the
 * adapter is made and again on every notifyDataSetChanged, so callers change the table first and
 * then notify.
 */
package yong.desk.weather.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weather.model.CityInfo;

import java.util.List;

import yong.desk.weather.R;
import yong.desk.weather.db.SavedCityDao;

/**
 * The cities picked before (SavedCityDao), read again whenever the grid is told of a change.
 */
public class SavedCityAdapter extends BaseAdapter {
    private final Activity activity;
    private List<CityInfo> cities;

    public SavedCityAdapter(Activity activity) {
        this.activity = activity;
        cities = new SavedCityDao(activity).getCities();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rereads before calling super, so the views redrawn by the notification see the new list.
        cities = new SavedCityDao(activity).getCities();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    public CityInfo getCity(int position) {
        // These cities carry only a name; their other fields are null.
        return cities.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView == null ? (TextView) activity.getLayoutInflater().inflate(R.layout.city_item, parent, false) : (TextView) convertView;
        view.setText(getCity(position).getName());
        return view;
    }
}
