/*
 * A horizontal AppCompatSeekBar is measured, laid out and drawn as if turned a quarter turn, and
 * its touches are mapped to progress by hand. Measuring and size changes give the superclass width
 * and height swapped, and drawing rotates the canvas. onTouchEvent turns the touch's y position
 * into progress and passes it both to setProgress and to the extra listener.
 */
package com.prisario.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar standing on end: 0 at the top, max at the bottom. Dragging it reports the new
 * progress to the extra listener.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public interface OnSeekBarChangeExtraListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress);
    }

    private OnSeekBarChangeExtraListener extraListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeExtraListener(OnSeekBarChangeExtraListener listener) {
        this.extraListener = listener;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured lying down, so width and height change places.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays out its track lying down, so it gets the height as its width.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    /**
     * The view is rotated, so the thumb is placed again by a fresh layout of its size.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Turned a quarter clockwise: the start of the bar is at the top.
        canvas.rotate(90);
        // After the 90 degree turn the drawing would fall left of the view; shifting by the width
        // moves it back inside.
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over once the drag starts. There is no
                // break, so the down event also sets the progress.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // For example y 300 on a 600 px bar with max 100 gives 50.
                int progress = (int) (getMax() * event.getY() / getHeight());
                // Clamps touches beyond either end: on that 600 px bar, y -20 gives 0 and y 650
                // gives 100.
                progress = Math.max(0, Math.min(getMax(), progress));
                setProgress(progress);
                if (extraListener != null) {
                    extraListener.onProgressChanged(this, progress);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Every event is consumed, including cancel, which leaves the progress as it was; the
        // listener hears each down, move and up even when the value did not change.
        return true;
    }
}
