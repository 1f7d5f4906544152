/*
 * Builds one city's page from CityDatabase's in-memory list: the weather text, a forecast list and
 * a ChartView of highs and lows. It then themes the page and wires the share button back to
 * MainActivity with the page index.
 */
package yong.desk.weather.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.data.CityDatabase;
import com.weather.model.CityInfo;

import yong.desk.weather.MainActivity;
import yong.desk.weather.R;
import yong.desk.weather.util.ThemeStore;

/**
 * One city's page: its current weather, the five days' highs and lows as text and as a chart, and a
 * share button.
 */
public class PageView extends LinearLayout {
    public PageView(final MainActivity activity, final int index) {
        super(activity);
        inflate(activity, R.layout.page_view, this);
        // index must be a valid position in the current list.
        CityInfo city = CityDatabase.getCity(index);
        ((TextView) findViewById(R.id.page_weather)).setText(city.getWeather());
        String forecast = city.getForecast();
        // A city that was not yet refreshed has no forecast, so the text and chart keep their
        // layout defaults.
        if (forecast != null) {
            String[] days = forecast.split(";");
            int[] highs = new int[days.length];
            int[] lows = new int[days.length];
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < days.length; i++) {
                // "d1 30 21" puts 30 into highs and 21 into lows, and adds the line "d1  30° /
                // 21°".
                String[] f = days[i].split(" ");
                // Temperatures must be whole numbers, since parseInt throws on anything else.
                highs[i] = Integer.parseInt(f[1]);
                lows[i] = Integer.parseInt(f[2]);
                text.append(i == 0 ? "" : "\n").append(f[0]).append("  ").append(f[1]).append("° / ").append(f[2]).append('°');
            }
            ((TextView) findViewById(R.id.page_forecast)).setText(text);
            ((ChartView) findViewById(R.id.page_chart)).setValues(highs, lows);
        }
        // Runs after all the texts are set, so the dark text colour reaches every TextView inside
        // the page.
        ThemeStore.applyTheme(this);
        findViewById(R.id.page_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares by position, the same index used to read the city.
                activity.shareWeather(index);
            }
        });
    }
}
