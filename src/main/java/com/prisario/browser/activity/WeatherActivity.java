/*
 * Shows the current weather and a daily forecast list for the stored location, along with a
 * promotional banner. initView finds the views. initData then loads the unit labels, installs the
 * adapter, asks WeatherDataManager to refresh and starts loadWeatherData. Its background step
 * copies the location name, current weather and forecast into fields, and its result step calls
 * bindWeatherData to fill the header and pass the list to WeatherAdapter. EventBus CommandEvents
 * reload the data (400) or re-read units and rebind (300 to 302), and a package broadcast receiver
 * updates the banner. interceptLaunch registers both listeners; onDestroy unregisters them and
 * releases the held WeatherInfo objects.
 */
package com.prisario.browser.activity;

import ad.AdHelper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import util.DensityUtils;
import util.Drawables;
import util.LogUtils;
import util.StatusBarUtils;
import util.ViewUtils;

import app.dialog2.DialogHelper;

import event.CommandEvent;

import util.ClipboardUtils;

import java.util.ArrayList;
import java.util.List;

import model.WeatherInfo;
import model.WeatherLocation;

import task.TaskBackground;
import task.TaskProgress;
import task.TaskResult;
import task.TaskRunner;

import theme.ThemeManager;

import app.ui.BrowserUtils;
import app.ui.PermissionHelper;
import app.ui.UnitConverter;

import weather.WeatherDataManager;
import weather.WeatherPreferences;

import weathericon.WeatherCodeHelper;

public class WeatherActivity extends WebBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ViewGroup giftLayout;
    private AppCompatImageView giftIcon;
    private TextView giftTitle, giftDescription;
    private AppCompatImageView currentWeatherIcon;
    private TextView currentTemp, currentTempCircle, currentPhrase, currentTempRange,
            todayWindSpeed, todayChanceOfRain, todayHumidity, todayPressure;
    private RecyclerView recyclerView;
    private ViewGroup bannerLayout;
    private View locationView;

    /**
     * Written inside loadWeatherData's background step and read by bindWeatherData; currentWeather
     * and forecastList are released in onDestroy.
     */
    private String locationName;
    private WeatherInfo currentWeather;
    private List<WeatherInfo> forecastList;
    private WeatherAdapter weatherAdapter;
    /**
     * Unit labels taken from UnitSettingActivity's arrays; formatting reads them at bind time, so
     * reloading them and rebinding changes what is shown.
     */
    private String temperatureUnit;
    private String windSpeedUnit;
    private String pressureUnit;

    /**
     * Maps each stored index to a label exactly as UnitSettingActivity.refreshUnitLabels does,
     * with modulo keeping out-of-range values in bounds.
     */
    private void loadUnits() {
        int index = WeatherPreferences.getInstance().getInt("temperature_unit", 0);
        temperatureUnit = UnitSettingActivity.temperatureUnits[index % UnitSettingActivity.temperatureUnits.length];
        index = WeatherPreferences.getInstance().getInt("wind_speed_unit", 0);
        windSpeedUnit = UnitSettingActivity.windSpeedUnits[index % UnitSettingActivity.windSpeedUnits.length];
        index = WeatherPreferences.getInstance().getInt("pressure_unit", 0);
        pressureUnit = UnitSettingActivity.pressureUnits[index % UnitSettingActivity.pressureUnits.length];
    }

    private void loadWeatherData() {
        // 加载天气数据
        TaskRunner.with(this).setBackground(new TaskBackground<WeatherActivity, Void, Void, List<WeatherInfo>>() {
            @Override
            public List<WeatherInfo> doInBackground(WeatherActivity activity, TaskProgress<Void> taskProgress, Void... params) {
                WeatherLocation location = WeatherDataManager.getInstance().getLocation();
                activity.locationName = location == null ? "" : location.getName();
                if (TextUtils.isEmpty(activity.locationName))
                    return null;
                activity.currentWeather = WeatherDataManager.getInstance().getCurrentWeather();
                if (activity.currentWeather == null)
                    return null;
                return WeatherDataManager.getInstance().getForecast();
            }
        }).setResult(new TaskResult<WeatherActivity, List<WeatherInfo>>() {
            @Override
            public void onResult(WeatherActivity activity, List<WeatherInfo> list) {
                // Null and empty results are treated alike: a log line and no view changes, so
                // whatever was bound before stays on screen.
                if (list == null || list.size() == 0) {
                    LogUtils.log("JaneLog", "天气数据有缺失");
                    return;
                }
                activity.forecastList = list;
                activity.bindWeatherData();
            }
        }).execute();
    }

    @SuppressLint("SetTextI18n")
    private void showGiftBanner() {
        // Styles the install button first, then fills the text; the "[image]" marker in the
        // description becomes a drawable through buildImageSpannable.
        setupGiftItem();
        giftTitle.setText("Weather Forecast");
        giftDescription.setText(buildImageSpannable(this, "[image] Best Accurate, Real time, Daily Live weather forecast & Radar."));
        giftIcon.setImageResource(R.drawable.ic_weather_ad);
    }

    // Recolors the view tree according to the tag each view carries.
    private static void applyThemeColors(View view, int textColor, int grayTone) {
        // Tags are read as String, so a view tagged with any other type makes this cast throw.
        String tag = (String) view.getTag();
        // A view tagged "invalid" keeps its own colors, but the recursion below still visits its
        // children.
        if (!"invalid".equals(tag)) {
            if (view instanceof TextView) {
                if ("gray".equals(tag)) {
                    ((TextView) view).setTextColor(grayTone);
                } else {
                    ((TextView) view).setTextColor(textColor);
                }
            }
            if ("icon".equals(tag) && view instanceof AppCompatImageView) {
                ((AppCompatImageView) view).setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
            if ("line".equals(tag)) {
                view.setBackgroundColor(0x1affffff);
            }
            if ("foreground".equals(tag)) {
                view.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? 0x80171b21 : 0);
            }
        }

        // Recursion stops at RecyclerView and AdapterView because their item views are recycled;
        // forecast rows get their colors in ForecastViewHolder instead.
        if (!(view instanceof ViewGroup)
                || view instanceof RecyclerView
                || view instanceof AdapterView<?>)
            return;

        for (int i = 0, size = ((ViewGroup) view).getChildCount(); i < size; i++) {
            applyThemeColors(((ViewGroup) view).getChildAt(i), textColor, grayTone);
        }
    }

    private void setupGiftItem() {
        TextView installBtn = findViewById(R.id.gift_item_install);
        ViewUtils.setBackground(installBtn,
                Drawables.createRoundedSelector(getResources().getColor(R.color.theme_color_default), 0x33FFFFFF,
                        DensityUtils.dp2px(this, 100.0F)));
        // Sizes the icon as a square of the text height plus 2sp; for 42px text at a scale of 3
        // this gives 42 + 6 = 48px. setCompoundDrawables uses the drawable's own bounds, so
        // setBounds must come first.
        int drawableHeight = (int) installBtn.getTextSize();
        drawableHeight += DensityUtils.sp2px(this, 2.0F);
        Drawable drawable = getResources().getDrawable(R.drawable.gift_display_google);
        drawable.setBounds(0, 0, drawableHeight, drawableHeight);
        installBtn.setCompoundDrawables(drawable, null, null, null);
    }

    private class ForecastViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView, maxTempView, minTempView;
        private AppCompatImageView iconView;

        ForecastViewHolder(View view) {
            super(view);
            dateView = view.findViewById(R.id.weather_date);
            iconView = view.findViewById(R.id.weather_icon);
            maxTempView = view.findViewById(R.id.weather_max_temp);
            minTempView = view.findViewById(R.id.weather_min_temp);
            // Each row is colored once, when its holder is created, since the pass in
            // onThemeChanged does not descend into the RecyclerView; the colors depend on night
            // mode at that moment.
            applyThemeColors(view, ThemeManager.getInstance().isNightMode() ? 0x99ffffff : 0xffffffff,
                    ThemeManager.getInstance().isNightMode() ? 0x33FFFFFF : 0x8AFFFFFF);
        }

        public void bind(WeatherInfo weatherInfo) {
            dateView.setText(ClipboardUtils.formatDate(weatherInfo.get("date")));
            // The weather code must be numeric text, because Integer.parseInt throws on anything
            // else; forecast rows always pass true for the icon's daytime flag.
            iconView.setImageResource(WeatherCodeHelper.getWeatherIconRes(Integer.parseInt(weatherInfo.get("weatherCode")), true));
            // Reads temperatureUnit at bind time, so notifyDataSetChanged after loadUnits redraws
            // the rows in the new unit.
            maxTempView.setText(UnitConverter.formatTemperature(weatherInfo.get("maxtempC"), temperatureUnit, false));
            minTempView.setText(UnitConverter.formatTemperature(weatherInfo.get("mintempC"), temperatureUnit, false));
        }
    }

    private class WeatherAdapter extends RecyclerView.Adapter<ForecastViewHolder> {
        private AppCompatActivity activity;
        private List<WeatherInfo> items;

        WeatherAdapter(AppCompatActivity activity) {
            this.activity = activity;
            items = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(ForecastViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ForecastViewHolder(activity.getLayoutInflater().inflate(R.layout.item_weather, parent, false));
        }

        /**
         * Keeps the caller's list rather than a copy; here that list is forecastList itself, which
         * onDestroy clears.
         */
        void setItems(List<WeatherInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        // The last entry of the list is not shown.
        @Override
        public int getItemCount() {
            return items.size() == 0 ? 0 : (items.size() - 1);
        }
    }

    /**
     * Set only after registerReceiver succeeds; onDestroy checks it because unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather;
    }

    @Override
    public void initData() {
        super.initData();
        // Units must be loaded and the adapter installed before loadWeatherData, because
        // bindWeatherData formats with the units and calls weatherAdapter.setItems.
        loadUnits();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        weatherAdapter = new WeatherAdapter(this);
        recyclerView.setAdapter(weatherAdapter);
        WeatherDataManager.getInstance().refresh();
        loadWeatherData();
        updateGiftVisibility();
        bannerLayout.setVisibility(View.VISIBLE);
        // The location prompt is shown only while the location permission is missing.
        locationView.setVisibility(PermissionHelper.hasLocationPermission(this) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.unit_setting).setOnClickListener(this);
        locationView = findViewById(R.id.location);
        locationView.setOnClickListener(this);
        giftLayout = findViewById(R.id.gift_item_layout);
        giftLayout.setOnClickListener(this);
        giftIcon = findViewById(R.id.gift_item_icon);
        giftTitle = findViewById(R.id.gift_item_title);
        giftDescription = findViewById(R.id.gift_item_des);

        currentWeatherIcon = findViewById(R.id.current_weather_icon);
        currentTemp = findViewById(R.id.current_weather_temp);
        currentTempCircle = findViewById(R.id.current_weather_temp_circle);
        currentPhrase = findViewById(R.id.current_weather_phrase);
        currentTempRange = findViewById(R.id.current_weather_temp_range);
        todayWindSpeed = findViewById(R.id.today_weather_windspeed);
        todayChanceOfRain = findViewById(R.id.today_weather_chanceofrain);
        todayHumidity = findViewById(R.id.today_weather_humidity);
        todayPressure = findViewById(R.id.today_weather_pressure);

        recyclerView = findViewById(R.id.recycler_view);

        bannerLayout = findViewById(R.id.weather_activity_banner_2_layout);

        StatusBarUtils.setTranslucentStatus(this);
        StatusBarUtils.setStatusBarColor(this, 0, true);
    }

    @Override
    public boolean interceptLaunch() {
        // Both registrations happen before super.interceptLaunch, whatever that returns; onDestroy
        // checks isRegistered and receiverRegistered before undoing them.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(packageChangeReceiver, filter);
        receiverRegistered = true;
        return super.interceptLaunch();
    }

    @Override
    public void onTopPaddingChanged(int padding) {
    }

    @Override
    public void onThemeChanged() {
        StatusBarUtils.setStatusBarLightMode(this, false);
        // Night mode dims both the main text color and the tone for views tagged "gray"; the
        // toolbar is tinted with the same text color.
        int textColor = ThemeManager.getInstance().isNightMode() ? 0xFF9EADBD : 0xFFFFFFFF;
        applyThemeColors(rootView, textColor,
                ThemeManager.getInstance().isNightMode() ? 0x33FFFFFF : 0x8AFFFFFF);
        ThemeManager.getInstance().tintToolbar(toolbar, textColor);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // Only request code 3050 is handled here; results for other codes are ignored.
        if (requestCode == 3050) {
            locationView.setVisibility(View.GONE);
            EventBus.getDefault().post(new CommandEvent(106));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        // The granted path, this denied path and the 3051 result path hide the location prompt
        // and post event 106; a refusal also explains the permission in a dialog.
        if (requestCode == 3050) {
            DialogHelper.showDialog(this, PermissionHelper.createLocationDialog(this));
            locationView.setVisibility(View.GONE);
            EventBus.getDefault().post(new CommandEvent(106));
        }
    }

    /**
     * Replaces the first "[image]" marker with a drawable 16dp wide that keeps its aspect ratio:
     * at a scale of 3 the width is 48px, and a 40×20 intrinsic image gets 0.5 × 48 = 24px height.
     * Text without the marker is returned unstyled, and any exception yields empty text.
     */
    public CharSequence buildImageSpannable(Context context, String des) {
        try {
            SpannableString spannableString = new SpannableString(des);
            String markTag = "[image]";
            int start = des.indexOf(markTag);
            if (start != -1) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.gift_display_rocket);
                int imgW = DensityUtils.dp2px(context, 16.0F);
                int imgH = (int) (((float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()) * imgW);
                drawable.setBounds(0, 0, imgW, imgH);
                spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                        start, start + markTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        } catch (Exception ignored) {
            return "";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The prompt is hidden only if the permission is now held; otherwise it stays visible.
        if (requestCode == 3051 && PermissionHelper.hasLocationPermission(this)) {
            locationView.setVisibility(View.GONE);
            EventBus.getDefault().post(new CommandEvent(106));
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through AdHelper.showOnExit, and the activity ends via AndroidUtil.end in the
        // callback instead of through super.onBackPressed.
        AdHelper.showOnExit(this, false, new Runnable() {
            @Override
            public void run() {
                AndroidUtil.end(WeatherActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both banner ids open the same store URI with ACTION_VIEW.
            case R.id.gift_item_layout:
            case R.id.weather_activity_banner_1_layout:
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=weather.forecast.live.weather");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.location:
                // With the permission held, event 106 is posted at once; otherwise the result
                // comes back through onPermissionsGranted, onPermissionsDenied or
                // onActivityResult.
                if (PermissionHelper.hasLocationPermission(this)) {
                    EventBus.getDefault().post(new CommandEvent(106));
                } else {
                    PermissionHelper.requestLocationPermission(this);
                }
                break;
            case R.id.unit_setting:
                startActivity(new Intent(this, UnitSettingActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps events from reaching handlers while the WeatherInfo objects
        // below are released.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (currentWeather != null)
            currentWeather.release();
        // Releases every non-null forecast entry and then clears the list, which is the same list
        // object the adapter holds.
        if (forecastList != null && forecastList.size() != 0) {
            for (WeatherInfo weatherInfo : forecastList)
                if (weatherInfo != null) {
                    weatherInfo.release();
                }
            forecastList.clear();
        }
        if (packageChangeReceiver != null && receiverRegistered) {
            unregisterReceiver(packageChangeReceiver);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommandEvent event) {
        switch (event.getType()) {
            case 400:
                loadWeatherData();
                break;
            case 300:
                loadUnits();
                bindWeatherData();
                weatherAdapter.notifyDataSetChanged();
                break;
            case 301:
            case 302:
                loadUnits();
                bindWeatherData();
                break;
        }
    }

    public void updateGiftVisibility() {
        // Runs at startup and on every package broadcast: the banner is hidden while that package
        // is installed, and otherwise shown and filled again.
        if (BrowserUtils.isPackageInstalled(this, "weather.forecast.live.weather")) {
            giftLayout.setVisibility(View.GONE);
        } else {
            giftLayout.setVisibility(View.VISIBLE);
            showGiftBanner();
        }
    }

    private final BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateGiftVisibility();
        }
    };

    @SuppressLint("SetTextI18n")
    private void bindWeatherData() {
        // Before both the current weather and a non-empty forecast exist, for example when a unit
        // event arrives early, binding does nothing.
        if (currentWeather == null || forecastList == null || forecastList.isEmpty()) {
            return;
        }
        toolbar.setTitle(locationName);
        currentWeatherIcon.setImageResource(WeatherCodeHelper.getWeatherIconRes(
                Integer.parseInt(currentWeather.get("weatherCode")), WeatherCodeHelper.isDaytime(currentWeather)));
        currentTemp.setText(UnitConverter.formatTemperature(currentWeather.get("tempC"), temperatureUnit, false));
        currentTempCircle.setText("°");
        currentPhrase.setText(WeatherCodeHelper.getWeatherDescription(this, Integer.parseInt(currentWeather.get("weatherCode"))));
        // After the next layout, the phrase is set to 12sp if it wraps onto several lines and 14sp
        // otherwise.
        currentPhrase.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once per binding, so the listeners of earlier bindings do not pile up.
                currentPhrase.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (currentPhrase.getLineCount() > 1) {
                    currentPhrase.setTextSize(12);
                } else {
                    currentPhrase.setTextSize(14);
                }
            }
        });
        // The first forecast entry supplies today's range, wind, rain chance, humidity and
        // pressure, and it is also the first row of the list.
        WeatherInfo weatherInfo = forecastList.get(0);
        currentTempRange.setText(UnitConverter.formatTemperatureRange(weatherInfo.get("maxtempC"), weatherInfo.get("mintempC"), "/", temperatureUnit));
        todayWindSpeed.setText(UnitConverter.formatSpeed(weatherInfo.get("windspeedKmph"), windSpeedUnit));
        // The raw value string is inserted into the percent_str format, so the resource must take
        // a string argument.
        todayChanceOfRain.setText(String.format(getString(R.string.percent_str), weatherInfo.get("chanceofrain")));
        todayHumidity.setText(String.format(getString(R.string.percent_str), weatherInfo.get("humidity")));
        todayPressure.setText(UnitConverter.formatPressure(weatherInfo.get("pressure"), pressureUnit));
        weatherAdapter.setItems(forecastList);
    }
}
