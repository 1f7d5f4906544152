/*
 * Settings screen with one radio group for quick page flip. initView reads two preferences, each
 * defaulting to the BrowserSettings config, and checks the matching button. The change listener
 * writes the choice back: the enable flag is true for every position except 0, and the index is
 * written only for a non-zero position, so turning the feature off keeps the last chosen mode for
 * next time. LABEL_IDS and BUTTON_IDS are parallel arrays and must keep the same length and order.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import settings.BrowserSettings;
import store.PreferenceStore;
import theme.ThemeManager;

/**
 * Quick page flip: off, the volume keys, or buttons on the left or right side of the page. The
 * position in LABEL_IDS is the stored prisario_quick_page_flip_index; position 0 turns it off.
 */
public class QuickFlipSettingActivity extends WebBaseActivity {
    public static final int[] LABEL_IDS = {R.string.close, R.string.quick_flip_volume_keys,
            R.string.quick_flip_left, R.string.quick_flip_right};
    private static final int[] BUTTON_IDS = {R.id.quick_flip_close, R.id.quick_flip_volume_keys,
            R.id.quick_flip_left, R.id.quick_flip_right};
    private Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_flip_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        boolean enabled = PreferenceStore.getInstance().getBoolean("prisario_quick_page_flip_enable", BrowserSettings.getInstance().getConfig().quickFlipEnabled);
        int index = PreferenceStore.getInstance().getInt("prisario_quick_page_flip_index", BrowserSettings.getInstance().getConfig().quickFlipIndex);
        RadioGroup group = findViewById(R.id.quick_flip_group);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            ((RadioButton) findViewById(BUTTON_IDS[i])).setText(LABEL_IDS[i]);
        }
        // When disabled, the close button is always checked. Otherwise the modulo keeps a larger
        // stored value in range: a stored 5 checks position 1.
        group.check(BUTTON_IDS[enabled ? index % BUTTON_IDS.length : 0]);
        // The listener is attached after the initial check, so showing the stored choice does not
        // write it back.
        group.setOnCheckedChangeListener((g, checkedId) -> {
            for (int i = 0; i < BUTTON_IDS.length; i++) {
                if (BUTTON_IDS[i] == checkedId) {
                    PreferenceStore.getInstance().putBoolean("prisario_quick_page_flip_enable", i != 0);
                    if (i != 0) {
                        PreferenceStore.getInstance().putInt("prisario_quick_page_flip_index", i);
                    }
                }
            }
        });
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // On a theme change the toolbar and the radio group are restyled along with the rest of
        // the screen.
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        ThemeManager.getInstance().applyTheme(findViewById(R.id.quick_flip_group));
    }
}
