/*
 * Shows saved offline pages in a single OfflinePageHost fragment. Back leaves that fragment's edit
 * mode before it leaves the activity.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import activity.fragment.OfflinePageHost;
import v1.ActivityConfig;

public class OfflineWebActivity extends WebBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, OfflineWebActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ActivityConfig.setEnabled(true);
        // The tag must match the lookup in onBackPressed. Unlike the history screen, there is no
        // search step to close.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new OfflinePageHost(), "OfflineWebStyleAFragment").commit();
    }

    @Override
    public void onBackPressed() {
        OfflinePageHost offlineFragment = (OfflinePageHost) getSupportFragmentManager().findFragmentByTag("OfflineWebStyleAFragment");
        if (offlineFragment != null && offlineFragment.isEditing()) {
            offlineFragment.exitEdit();
            return;
        }
        super.onBackPressed();
    }
}
