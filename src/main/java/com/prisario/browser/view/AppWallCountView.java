/*
 * Adds nothing to AppCompatTextView. Only the inflation constructor exists, so the view is created
 * from layout XML.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small count badge, such as the number of files the resource sniffer found.
 */
public class AppWallCountView extends AppCompatTextView {

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
