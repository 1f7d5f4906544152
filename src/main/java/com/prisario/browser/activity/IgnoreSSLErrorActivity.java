/*
 * Settings screen for one stored int of SSL-error flags. initView reads the int into six
 * checkboxes, and a click on a row toggles that row's checkbox. The checkboxes are recombined and
 * written back only in finish, so nothing is saved while the screen is open. The toolbar's
 * navigation icon calls onBackPressed. A help row opens a themed message dialog.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import theme.ThemeManager;

import store.PreferenceStore;

import util.IntentUtils;
import util.FlagUtil;

import app.dialog2.DialogHelper;
import app.ui.BrowserUtils;

/**
 * Edits a bitmask of six independent flags (1, 2, 4, 8, 16, 32) stored as one int in
 * PreferenceStore; the web view client lets pages with those SSL errors load. Each flag has a clickable row and a checkbox.
 */
public class IgnoreSSLErrorActivity extends WebBaseActivity implements View.OnClickListener {
    /**
     * One checkbox per bit value, named by that bit. All are assigned in initView and read by
     * saveSettings and onClick.
     */
    private AppCompatCheckBox checkboxFlag1;
    private AppCompatCheckBox checkboxFlag2;
    private AppCompatCheckBox checkboxFlag4;
    private AppCompatCheckBox checkboxFlag8;
    private AppCompatCheckBox checkboxFlag16;
    private AppCompatCheckBox checkboxFlag32;
    private Toolbar toolbar;

    /**
     * Reuses the generic message layout with its extra-option view hidden. The theme is applied to
     * the inflated view before it goes into the dialog params, and the dialog offers only a
     * confirm button.
     */
    private void showHelpDialog() {
        DialogHelper.DialogParams builder = BrowserUtils.createStyledDialog(this);
        builder.title = getString(R.string.ignore_ssl_error_tip);
        builder.positiveButtonText = getString(R.string.confirm);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_message, null);
        contentView.findViewById(R.id.dialog_extra_option).setVisibility(View.GONE);
        ThemeManager.getInstance().applyTheme(contentView);
        builder.contentView = contentView;
        DialogHelper.showDialog(this, builder);
    }


    public static void launch(Activity activity) {
        IntentUtils.startActivity(activity, new Intent(activity, IgnoreSSLErrorActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ignore_ssl_error;
    }

    /**
     * ORs the bit of each checked box into result. For example, boxes 1, 4 and 32 checked give
     * 1|4|32 = 37, and no box checked stores 0. The stored value is overwritten, so bits outside
     * these six are not kept.
     */
    private void saveSettings() {
        int result = 0;
        if (checkboxFlag1.isChecked()) {
            result |= 1;
        }
        if (checkboxFlag2.isChecked()) {
            result |= 2;
        }
        if (checkboxFlag4.isChecked()) {
            result |= 4;
        }
        if (checkboxFlag8.isChecked()) {
            result |= 8;
        }
        if (checkboxFlag16.isChecked()) {
            result |= 16;
        }
        if (checkboxFlag32.isChecked()) {
            result |= 32;
        }

        PreferenceStore.getInstance().setIgnoreSslErrorFlags(result);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.ignore_ssl_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ignore_ssl_help).setOnClickListener(this);
        findViewById(R.id.ignore_ssl_flag1_item).setOnClickListener(this);
        findViewById(R.id.ignore_ssl_flag32_item).setOnClickListener(this);
        findViewById(R.id.ignore_ssl_flag16_item).setOnClickListener(this);
        findViewById(R.id.ignore_ssl_flag8_item).setOnClickListener(this);
        findViewById(R.id.ignore_ssl_flag2_item).setOnClickListener(this);
        findViewById(R.id.ignore_ssl_flag4_item).setOnClickListener(this);

        checkboxFlag1 = (AppCompatCheckBox) findViewById(R.id.ignore_ssl_flag1_checkbox);
        checkboxFlag32 = (AppCompatCheckBox) findViewById(R.id.ignore_ssl_flag32_checkbox);
        checkboxFlag16 = (AppCompatCheckBox) findViewById(R.id.ignore_ssl_flag16_checkbox);
        checkboxFlag8 = (AppCompatCheckBox) findViewById(R.id.ignore_ssl_flag8_checkbox);
        checkboxFlag2 = (AppCompatCheckBox) findViewById(R.id.ignore_ssl_flag2_checkbox);
        checkboxFlag4 = (AppCompatCheckBox) findViewById(R.id.ignore_ssl_flag4_checkbox);
        // Read only after every checkbox field is assigned, since the following setChecked calls
        // need them.
        int checkBoxFlag = PreferenceStore.getInstance().getIgnoreSslErrorFlags();

        // Each box is checked when its bit is set; a stored 37 checks boxes 1, 4 and 32 and leaves
        // the rest clear.
        checkboxFlag1.setChecked(FlagUtil.hasFlag(checkBoxFlag, 1));
        checkboxFlag32.setChecked(FlagUtil.hasFlag(checkBoxFlag, 32));
        checkboxFlag16.setChecked(FlagUtil.hasFlag(checkBoxFlag, 16));
        checkboxFlag8.setChecked(FlagUtil.hasFlag(checkBoxFlag, 8));
        checkboxFlag2.setChecked(FlagUtil.hasFlag(checkBoxFlag, 2));
        checkboxFlag4.setChecked(FlagUtil.hasFlag(checkBoxFlag, 4));
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void finish() {
        // Saving here means every exit that calls finish persists the current boxes. If the
        // process ends without finish, the edits are lost.
        saveSettings();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ignore_ssl_help) {
            showHelpDialog();
            return;
        }
        // Stays null for ids that are not flag rows, which the check below turns into a no-op.
        AppCompatCheckBox checkBox = null;
        if (id == R.id.ignore_ssl_flag1_item) {
            checkBox = checkboxFlag1;
        } else if (id == R.id.ignore_ssl_flag32_item) {
            checkBox = checkboxFlag32;
        } else if (id == R.id.ignore_ssl_flag16_item) {
            checkBox = checkboxFlag16;
        } else if (id == R.id.ignore_ssl_flag8_item) {
            checkBox = checkboxFlag8;
        } else if (id == R.id.ignore_ssl_flag2_item) {
            checkBox = checkboxFlag2;
        } else if (id == R.id.ignore_ssl_flag4_item) {
            checkBox = checkboxFlag4;
        }
        if (checkBox == null) {
            return;
        }
        // A tap directly on a checkbox toggles it through the widget itself. saveSettings reads
        // isChecked either way, so both paths give the same saved bit.
        checkBox.setChecked(!checkBox.isChecked());
    }
}
