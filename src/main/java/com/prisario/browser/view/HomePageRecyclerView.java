/*
 * A RecyclerView that reports a downward pull made while the list already sits at its top.
 * dispatchTouchEvent and onTouchEvent share touchStartY, where zero means no pull is armed. A
 * touch that begins at the top arms it. Moving down by at least scrollSlop pixels fires the
 * listener once and disarms it. The slop is 36 dp in landscape and 75 dp in portrait, and it is
 * recomputed when the configuration changes.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;
import util.ScreenUtils;

public class HomePageRecyclerView extends RecyclerView {

    private OnScrollTopListener scrollTopListener;
    private float touchStartY;
    private int scrollSlop;

    public HomePageRecyclerView(Context context) {
        this(context, null);
    }

    public HomePageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollSlop = DensityUtils.dp2px(context, ScreenUtils.isLandscape(context) ? 36.0f : 75.0f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down Y is recorded here after normal dispatch, so a pull is armed even when a child
        // consumes ACTION_DOWN and onTouchEvent never sees it.
        boolean result = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // canScrollVertically(-1) is false only when the list cannot scroll further up,
            // meaning it is at its top.
            if (!canScrollVertically(-1)) {
                touchStartY = ev.getY();
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScrollVertically(-1)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    touchStartY = 0;
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchStartY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    touchStartY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Zero also means unset, so a touch that starts exactly at y = 0 never arms a
                    // pull.
                    if (touchStartY != 0 && scrollTopListener != null) {
                        float curY = ev.getY();
                        // The move must go downward and reach the slop: with a start of 100 and a
                        // slop of 150, y = 260 gives 160 ≥ 150 and fires. The reset keeps later
                        // moves in the same gesture from firing again.
                        if (curY > touchStartY
                                && Math.abs(touchStartY - ev.getY()) >= scrollSlop) {
                            touchStartY = 0;
                            scrollTopListener.onScrollTop();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Normal RecyclerView touch handling always runs, so the pull check never blocks
        // scrolling.
        return super.onTouchEvent(ev);
    }

    public void setOnScrollTopListener(OnScrollTopListener scrollTopListener) {
        this.scrollTopListener = scrollTopListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The same dp values as the constructor, chosen by the new orientation instead of reading
        // the screen.
        scrollSlop = DensityUtils.dp2px(getContext(),
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 75.0f : 36.0f);
    }

    public interface OnScrollTopListener {
        void onScrollTop();
    }
}
