/*
 * Plays a video page in a CustomWebView. start() puts the URL into the launching Intent under
 * "video_url", and initView reads it back and loads it. The toolbar navigation goes back, and
 * theme changes are ignored.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.android.webviewlib.CustomWebView;
import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import util.StatusBarUtils;

public class VideoPlayActivity extends WebBaseActivity {
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("video_url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarLightMode(this, false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CustomWebView webView = findViewById(R.id.web_view);
        // Loads whatever start() stored under "video_url"; both sides must use the same extra key.
        webView.loadUrl(getIntent().getStringExtra("video_url"));
    }

    @Override
    public void onThemeChanged() {
    }
}
