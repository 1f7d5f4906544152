/*
 * Builds a dark, full-width text banner with a title line and a detail line, and adds it over the
 * top of the activity's content view. The banner is removed either by a tap, before the listener
 * runs, or by the timed removal.
 */
package com.android.ijoysoftlib.notice;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A notice across the top of a screen for three seconds; a tap runs its listener.
 */
public class TopNotice {
    private final Activity activity;
    private final String title;
    private final String detail;
    private final View.OnClickListener listener;

    private TopNotice(Activity activity, String title, String detail, View.OnClickListener listener) {
        this.activity = activity;
        this.title = title;
        this.detail = detail;
        this.listener = listener;
    }

    public static TopNotice create(Activity activity, String title, String detail, View.OnClickListener listener) {
        return new TopNotice(activity, title, detail, listener);
    }

    public void show() {
        // A finishing or absent activity gets no banner, and the listener is never run.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final TextView notice = new TextView(activity);
        notice.setText(title + "\n" + detail);
        notice.setBackgroundColor(0xEE333333);
        notice.setTextColor(0xFFFFFFFF);
        notice.setPadding(32, 24, 32, 24);
        // The banner is removed before the listener runs, so a listener that opens a new screen
        // leaves no banner behind; the timed removal then finds no child to remove.
        notice.setOnClickListener(v -> {
            content.removeView(notice);
            listener.onClick(v);
        });
        content.addView(notice, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // 3000 ms after showing, the banner is taken off the content view whether or not it was
        // tapped.
        notice.postDelayed(() -> content.removeView(notice), 3000);
    }
}
