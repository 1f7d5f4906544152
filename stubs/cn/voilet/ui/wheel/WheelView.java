/*
 * Stand-in for the wheel widget library's WheelView (cn.voilet.ui.wheel, not served): a scrolling
 * picker of its adapter's items, on Android's NumberPicker.
 */
package cn.voilet.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class WheelView extends NumberPicker {
    private ArrayWheelAdapter adapter;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
    }

    /** Takes the adapter's items as the wheel's choices. */
    public void prepare() {
        String[] labels = new String[adapter.items.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(adapter.items[i]);
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void refresh() {
        invalidate();
    }
}
