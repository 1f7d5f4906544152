/*
 * Settings screen for an app notification. One switch turns it on or off, and two rows choose
 * whether it shows weather (type 0) or search (type 1), with an indicator on the chosen row. Both
 * values live in AppPreferences under the prisario_notification keys. Each user change posts a
 * CommandEvent with code 104 on the EventBus so other parts of the app can react.
 */
package com.prisario.browser.activity;

import event.CommandEvent;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import theme.ThemeManager;

import app.ui.AppPreferences;
import app.ui.DrawableHelper;

import org.greenrobot.eventbus.EventBus;

import v1.StatusBarUtil;

public class NotificationActivity extends WebBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Toolbar toolbar;
    private SwitchCompat notificationSwitch;
    private ViewGroup typeLayout;
    private AppCompatImageView weatherIndicator;
    private AppCompatImageView searchIndicator;

    /**
     * Builds the event with no payload and code 104. Callers write the preference first, so a
     * subscriber reads the new value.
     */
    private void notifySettingChanged() {
        CommandEvent event = new CommandEvent();
        event.setData(null, 104);
        EventBus.getDefault().post(event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarTransparent(true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        findViewById(R.id.notification_weather).setOnClickListener(this);
        findViewById(R.id.notification_search).setOnClickListener(this);
        notificationSwitch = (SwitchCompat) findViewById(R.id.notification_on_off);
        notificationSwitch.setOnCheckedChangeListener(this);
        typeLayout = (ViewGroup) findViewById(R.id.notification_type_layout);
        weatherIndicator = (AppCompatImageView) findViewById(R.id.notification_weather_indicator);
        searchIndicator = (AppCompatImageView) findViewById(R.id.notification_search_indicator);
        // Defaults apply when nothing is stored: the notification is off, and the type is 0.
        boolean isOpen = AppPreferences.getInstance().getBoolean("prisario_notification_on_off", false);
        // The listener is already attached, but this call from code is not a press, so
        // onCheckedChanged neither saves nor posts.
        notificationSwitch.setChecked(isOpen);
        typeLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        // 0 = weather, 1 = search
        int type = AppPreferences.getInstance().getInt("prisario_notification_type", 0);
        weatherIndicator.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        // Any stored type other than 0 shows the search indicator.
        searchIndicator.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbar(toolbar);
        DrawableHelper.tintSwitches(notificationSwitch);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a user press on this switch saves the state and posts the change. The type rows
        // stay hidden while the notification is off.
        if (buttonView.isPressed() && buttonView.getId() == R.id.notification_on_off) {
            AppPreferences.getInstance().putBoolean("prisario_notification_on_off", isChecked);
            typeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            notifySettingChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notification_search:
                AppPreferences.getInstance().putInt("prisario_notification_type", 1);
                weatherIndicator.setVisibility(View.GONE);
                searchIndicator.setVisibility(View.VISIBLE);
                break;
            case R.id.notification_weather:
                AppPreferences.getInstance().putInt("prisario_notification_type", 0);
                weatherIndicator.setVisibility(View.VISIBLE);
                searchIndicator.setVisibility(View.GONE);
                break;
            default:
                // Unknown ids return before notifySettingChanged, so no event is posted for them.
                return;
        }
        notifySettingChanged();
    }
}
