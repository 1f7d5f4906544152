/*
 * Shows the stored temperature, wind-speed and pressure units and lets the user change each one
 * through a single-choice dialog. initView finds the three clickable rows and their label views,
 * and initData then calls refreshUnitLabels(null) to read all three stored indices; the labels
 * must exist before that call because it writes to them. Clicking a row opens showUnitPicker with
 * that unit's preference key, option array and cached index. Confirming stores the chosen index
 * and refreshes only that label, posting CommandEvent 300, 301 or 302 on the EventBus, which
 * WeatherActivity handles by re-reading its units and rebinding.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.EventBus;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import app.dialog2.DialogHelper;

import event.CommandEvent;

import java.util.concurrent.atomic.AtomicInteger;

import theme.ThemeManager;

import app.ui.BrowserUtils;

import weather.WeatherPreferences;

public class UnitSettingActivity extends WebBaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView temperatureUnitView;
    private TextView windSpeedUnitView;
    private TextView pressureUnitView;
    /**
     * Last indices read from WeatherPreferences, passed to showUnitPicker so the dialog opens with
     * the current unit checked.
     */
    private int temperatureIndex;
    private int windSpeedIndex;
    private int pressureIndex;

    /**
     * The stored preference is a position in these arrays, so reordering or inserting entries
     * changes the meaning of saved settings; WeatherActivity maps indices through the same arrays.
     */
    public static final String[] temperatureUnits = {"℃", "℉"};
    public static final String[] windSpeedUnits = {"km/h", "miles/h", "m/s"};
    public static final String[] pressureUnits = {"mbar", "atm", "kPa", "mmHg"};

    /**
     * With null, all three labels are refreshed and no event is posted, which is the startup case.
     * With a key, only that unit is reloaded and its event is posted: "wind_speed_unit" stored as
     * 2 shows "m/s" and posts 301. A key matching none of the three does nothing.
     */
    private void refreshUnitLabels(String item) {
        if (item == null || item.equals("temperature_unit")) {
            temperatureIndex = WeatherPreferences.getInstance().getInt("temperature_unit", 0);
            // The modulo keeps an out-of-range stored index inside the array: a stored 3 gives 3 %
            // 2 = 1, which is "℉".
            temperatureUnitView.setText(temperatureUnits[temperatureIndex % temperatureUnits.length]);
            if (item != null) {
                EventBus.getDefault().post(new CommandEvent(300));
            }
        }

        if (item == null || item.equals("wind_speed_unit")) {
            windSpeedIndex = WeatherPreferences.getInstance().getInt("wind_speed_unit", 0);
            windSpeedUnitView.setText(windSpeedUnits[windSpeedIndex % windSpeedUnits.length]);
            if (item != null) {
                EventBus.getDefault().post(new CommandEvent(301));
            }
        }

        if (item == null || item.equals("pressure_unit")) {
            pressureIndex = WeatherPreferences.getInstance().getInt("pressure_unit", 0);
            pressureUnitView.setText(pressureUnits[pressureIndex % pressureUnits.length]);
            if (item != null) {
                EventBus.getDefault().post(new CommandEvent(302));
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showUnitPicker(String storageKey, int titleRes, String[] options, int defaultIndex) {
        DialogHelper.DialogParams dialogParams = BrowserUtils.createStyledDialog(this);
        dialogParams.title = getString(titleRes);

        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);

        // Holds the pending choice in a mutable object that the anonymous listeners can capture,
        // because a plain local int could not be reassigned from inside them.
        AtomicInteger selectedIndex = new AtomicInteger(defaultIndex);

        for (int i = 0; i < options.length; i++) {
            View item = getLayoutInflater().inflate(R.layout.item_check_box, null);
            ThemeManager.getInstance().applyViewTheme(item);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visits every row so that only the clicked one stays checked, giving
                    // radio-button behaviour, and records the clicked row's position as the
                    // pending choice.
                    for (int i = 0; i < container.getChildCount(); i++) {
                        View child = container.getChildAt(i);
                        AppCompatCheckBox check = child.findViewById(R.id.check_box);
                        if (child == v) {
                            check.setChecked(true);
                            selectedIndex.set(i);
                        } else {
                            check.setChecked(false);
                        }
                    }
                }
            });

            AppCompatCheckBox checkBox = item.findViewById(R.id.check_box);
            // Uses the same modulo as the labels, so a cached index of 5 with the four pressure
            // options checks row 1.
            checkBox.setChecked(i == selectedIndex.get() % options.length);

            TextView opt = item.findViewById(R.id.text);
            opt.setText(options[i]);

            container.addView(item);
        }

        dialogParams.contentView = container;
        dialogParams.negativeText = getString(R.string.cancel);
        dialogParams.positiveText = getString(R.string.confirm);
        dialogParams.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Saves the reduced index, so a confirmed value is always within range.
                // refreshUnitLabels(storageKey) then updates this screen's label and broadcasts
                // the change. Cancelling never reaches this code, so the preference stays
                // untouched.
                WeatherPreferences.getInstance().putInt(storageKey, selectedIndex.get() % options.length);
                refreshUnitLabels(storageKey);
            }
        };
        DialogHelper.showDialog(this, dialogParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather_unit_setting;
    }

    @Override
    public void initData() {
        super.initData();
        // Reads all three stored units without posting events, since nothing has changed yet.
        refreshUnitLabels(null);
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
        findViewById(R.id.temperature).setOnClickListener(this);
        findViewById(R.id.wind_speed).setOnClickListener(this);
        findViewById(R.id.air_pressure).setOnClickListener(this);

        temperatureUnitView = findViewById(R.id.temperature_unit);
        windSpeedUnitView = findViewById(R.id.wind_speed_unit);
        pressureUnitView = findViewById(R.id.air_pressure_unit);
    }

    @Override
    public void onTopPaddingChanged(int padding) {
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.temperature:
                // Each row passes its own preference key, title, options and cached index; the key
                // is also what refreshUnitLabels matches on after confirmation.
                showUnitPicker("temperature_unit", R.string.temperature, temperatureUnits, temperatureIndex);
                break;
            case R.id.wind_speed:
                showUnitPicker("wind_speed_unit", R.string.wind_speed, windSpeedUnits, windSpeedIndex);
                break;
            case R.id.air_pressure:
                showUnitPicker("pressure_unit", R.string.air_pressure, pressureUnits, pressureIndex);
                break;
        }
    }
}
