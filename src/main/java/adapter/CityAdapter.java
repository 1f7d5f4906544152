/*
 * Shows a list of cities as rows of name and "region, country". A tap stores the tapped city in
 * the WeatherDataManager singleton, opens WeatherActivity and finishes the hosting activity. The
 * list is replaced whole through setData or emptied through clear, and each is followed by a full
 * redraw. Every row reports the same view type, the one given to the constructor, so all rows
 * share one layout and one holder pool.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;
import com.prisario.browser.activity.WeatherActivity;

import java.util.ArrayList;
import java.util.List;

import model.CityInfo;
import theme.ThemeManager;
import weather.WeatherDataManager;

/**
 * The city list of AddCityActivity (type 1 popular cities, 2 search results). Picking a city
 * makes it the weather's city and opens its weather.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder> {
    private final Activity activity;
    /**
     * Returned for every position by getItemViewType. It does not change the layout, which is
     * always item_city.
     */
    private final int type;
    /**
     * The adapter owns this list: setData copies the caller's list into it, so later changes to
     * that list do not reach the adapter.
     */
    private final List<CityInfo> cities = new ArrayList<>();

    public CityAdapter(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void setData(List<CityInfo> data) {
        cities.clear();
        cities.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        cities.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public int getItemViewType(int position) {
        return type;
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityHolder(activity.getLayoutInflater().inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        holder.bind(cities.get(position));
    }

    class CityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final TextView placeView;
        /**
         * Set on every bind, so a recycled holder reports the city it shows now, not the one it
         * first showed.
         */
        private CityInfo city;

        CityHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.city_name);
            placeView = itemView.findViewById(R.id.city_place);
            itemView.setOnClickListener(this);
        }

        void bind(CityInfo city) {
            this.city = city;
            ThemeManager.getInstance().applyTheme(itemView);
            nameView.setText(city.getName());
            placeView.setText(city.getRegion() + ", " + city.getCountry());
        }

        @Override
        public void onClick(View v) {
            WeatherDataManager.getInstance().setCity(city);
            activity.startActivity(new Intent(activity, WeatherActivity.class));
            // Because the hosting activity is finished, Back from the weather screen does not
            // return to this list.
            activity.finish();
        }
    }
}
