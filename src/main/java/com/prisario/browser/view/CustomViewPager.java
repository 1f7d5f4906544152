/*
 * The intercept and touch handlers both check one flag. When the flag is false, the pager neither
 * takes touches from its children nor drags itself.
 */
package com.prisario.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be switched off (while a page is in edit or search
 * mode). Pages can still be changed in code and by the tabs.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes normally until told otherwise.
     */
    private boolean canScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the touch to the child views, so a page's own scrolling and
        // clicks still work while swiping is off.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
