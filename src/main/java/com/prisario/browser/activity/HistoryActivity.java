/*
 * Shows browsing history in a single HistoryFragment. Back first leaves edit mode, then closes
 * search, and only then leaves the activity.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import v1.ActivityConfig;

import fragments.HistoryFragment;

public class HistoryActivity extends WebBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        // Shares the activity_download layout with OfflineWebActivity; it must provide
        // fragment_container.
        return R.layout.activity_download;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ActivityConfig.setEnabled(true);
        // This tag must match the lookup in onBackPressed, or back skips the editing and search
        // checks and closes the screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HistoryFragment(), "HistoryStyleAFragment").commit();
    }

    @Override
    public void onBackPressed() {
        HistoryFragment historyFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("HistoryStyleAFragment");
        if (historyFragment != null) {
            if (historyFragment.isEditing()) {
                historyFragment.exitEditing();
                return;
            }
            if (historyFragment.isSearching()) {
                historyFragment.closeSearch();
                return;
            }
        }
        super.onBackPressed();
    }
}
