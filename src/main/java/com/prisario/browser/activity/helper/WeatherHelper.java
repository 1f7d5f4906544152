/*
 * Builds the weather header in code inside the home page's weather layout and fills it from
 * WeatherDataManager. init must run first: it creates the text views, makes a tap open the weather
 * screen and registers for bus events, which release undoes. update shows the stored data and asks
 * for a refresh. New data later arrives as a CommandEvent, which binds again on the main thread.
 */
package com.prisario.browser.activity.helper;

import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.explore.web.browser.R;
import com.prisario.browser.activity.ActivityMain;
import com.prisario.browser.activity.WeatherActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.CommandEvent;
import model.CityInfo;
import model.WeatherInfo;
import theme.ThemeManager;
import weathericon.WeatherCodeHelper;
import app.ui.UnitConverter;
import weather.WeatherDataManager;

/**
 * The weather header of the older main screen's home page: the city, its temperature and sky, as
 * the main version's weather data holds them; a tap opens the weather screen.
 */
public class WeatherHelper {
    private final ActivityMain activity;
    private ViewGroup header;
    private TextView city;
    private TextView temperature;
    private TextView sky;

    public WeatherHelper(ActivityMain activity) {
        this.activity = activity;
    }

    public void init() {
        header = activity.findViewById(R.id.home_weather_layout);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(48, 0, 48, 0);
        // A large temperature on the left, with the city and sky stacked in a column to its right;
        // sizes are in sp.
        temperature = addText(row, 36);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(32, 0, 0, 0);
        city = addText(column, 16);
        sky = addText(column, 14);
        row.addView(column);
        header.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        header.setOnClickListener(v -> showWeather());
        // Registered here, so release must be called once the header is no longer used, or the bus
        // keeps a reference to this helper and its activity.
        EventBus.getDefault().register(this);
    }

    private TextView addText(ViewGroup parent, int sizeSp) {
        TextView text = new TextView(activity);
        text.setTextSize(sizeSp);
        parent.addView(text);
        return text;
    }

    /**
     * Shows what is known now and asks for fresh weather.
     */
    public void update() {
        bind();
        // bind runs first so the header is not empty while the refresh is under way.
        WeatherDataManager.getInstance().refresh();
    }

    private void bind() {
        CityInfo info = WeatherDataManager.getInstance().getCity();
        WeatherInfo current = WeatherDataManager.getInstance().getCurrentWeather();
        // Without a stored city, the header shows the generic weather label.
        city.setText(info == null ? activity.getString(R.string.weather) : info.getName());
        // current holds its values as strings by key; with no weather, the temperature and the sky
        // stay blank.
        temperature.setText(current == null ? "" : UnitConverter.formatTemperatureWithUnit(current.get("tempC"), false));
        sky.setText(current == null ? "" : WeatherCodeHelper.getWeatherDescription(activity, Integer.parseInt(current.get("weatherCode"))));
    }

    public void setVisibility(int visibility) {
        if (header != null) {
            header.setVisibility(visibility);
        }
    }

    public void showWeather() {
        activity.startActivityForResult(new Intent(activity, WeatherActivity.class), 204);
    }

    public void applyTheme() {
        int color = ThemeManager.getInstance().isNightMode() ? 0xFFAAAAAA : 0xFF333333;
        for (TextView text : new TextView[]{city, temperature, sky}) {
            text.setTextColor(color);
        }
    }

    public void onPermissionGranted() {
        // Once the permission is granted, the manager locates with the activity as its context.
        WeatherDataManager.getInstance().locate(activity);
    }

    public void onSettingsResult() {
        // Rebinds from the stored data only, without asking for a refresh.
        bind();
    }

    /**
     * 400: new weather came, 300: the temperature unit changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommandEvent event) {
        if (event.getCode() == 400 || event.getCode() == 300) {
            bind();
        }
    }

    public void release() {
        EventBus.getDefault().unregister(this);
    }
}
