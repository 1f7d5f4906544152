/*
 * A ViewPager with only the layout-inflation constructor, used for the main screen's city pages.
 */
package yong.desk.weather.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager of city pages.
 */
public class InsideViewPager extends ViewPager {
    public InsideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
