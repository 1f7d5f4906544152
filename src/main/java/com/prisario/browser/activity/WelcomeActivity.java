/*
 * Relays the launching intent to the main browser screen and then finishes, so a launcher or
 * shortcut start never leaves a screen of its own behind.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher entry (also opened by the app shortcuts): hands its intent, with its action, data
 * and extras, on to MainActivity and finishes.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        Intent launch = getIntent();
        if (launch != null) {
            intent.setAction(launch.getAction());
            // Data and type are set together because setting either one alone on an Intent clears
            // the other.
            intent.setDataAndType(launch.getData(), launch.getType());
            if (launch.getExtras() != null) {
                intent.putExtras(launch.getExtras());
            }
        }
        startActivity(intent);
        finish();
    }
}
