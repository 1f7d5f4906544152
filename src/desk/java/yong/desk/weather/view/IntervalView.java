/*
 * Offers refresh intervals of 1, 2, 3, 6 and 12 hours as rows of a check box and a label inflated
 * from a layout. It behaves as a single choice: the stored interval starts checked, and a tap
 * checks only that row. The chosen hours go to the listener, if one is set.
 */
package yong.desk.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.data.PrefStore;

import yong.desk.weather.R;

/**
 * Refresh interval view
 */
public class IntervalView extends LinearLayout{
	
	private Context context;
	private PrefStore prefs;
	
	private ViewGroup container;
	/**
	 * Entry i labels and belongs to the i-th child row of the container; checkBoxes is sized from
	 * this array.
	 */
	final int[] intervals={1, 2, 3, 6, 12};
	
	IntervalChangeListener listener;
	CheckBox[] checkBoxes=new CheckBox[intervals.length];
	/**
	 * -1 means no interval is selected and no box is checked.
	 */
	int selectedIndex;

	public IntervalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context=context;
		
		prefs=new PrefStore(context);
		// Turns the stored interval value into its position in intervals. If no entry matches,
		// selectedIndex stays -1, e.g. a stored 24 leaves every box unchecked.
		int interval=PrefStore.getRefreshInterval();
		selectedIndex=-1;
		for (int i=0;i<intervals.length;i++){
			if (intervals[i]==interval){
				selectedIndex=i;
				break;
			}
		}
		
		// Inflating must come before the lookups below, which read the inflated rows.
		inflate(context, R.layout.interval_rows, this);
		
		container=(ViewGroup)findViewById(R.id.intervalContainer);
		
		bindCheckBoxes();
	}
	
	public IntervalView(Context context) {
		super(context);
		
		this.context=context;
		
		prefs=new PrefStore(context);
		int interval=PrefStore.getRefreshInterval();
		selectedIndex=-1;
		for (int i=0;i<intervals.length;i++){
			if (intervals[i]==interval){
				selectedIndex=i;
				break;
			}
		}
		
		inflate(context, R.layout.interval_rows, this);
		
		container=(ViewGroup)findViewById(R.id.intervalContainer);
		
		bindCheckBoxes();
	}

	
	private void bindCheckBoxes(){
		for (int i=0;i<checkBoxes.length;i++){
			// The container needs at least five children, each holding intervalCheckBox and
			// intervalText.
			View group=container.getChildAt(i);
			checkBoxes[i]=(CheckBox) group.findViewById(R.id.intervalCheckBox);
			checkBoxes[i].setChecked(i==selectedIndex);
			checkBoxes[i].setOnClickListener(new IntervalClickListener(this, i));
			if (i<intervals.length){
				TextView textView=(TextView) group.findViewById(R.id.intervalText);
				// A label reads, e.g., "6 " followed by the unit string.
				textView.setText(intervals[i]+" "+context.getResources().getString(R.string.intervalUnit));
			}
		}
	}

	//Check only the box of the selected interval
	static void refreshCheckBoxes(IntervalView view){
		for (int i=0;i<view.checkBoxes.length;i++){
			view.checkBoxes[i].setChecked(i==view.selectedIndex);
		}
	}

	public final void setListener(IntervalChangeListener listener) {
		// May stay null; taps still update the check marks.
		this.listener = listener;
	}

	public interface IntervalChangeListener {
		void onIntervalChanged(int hours);
	}

	/** Checks the tapped interval's box and hands the interval on. */
	static class IntervalClickListener implements OnClickListener {
		private final IntervalView view;
		private final int index;

		IntervalClickListener(IntervalView view, int index) {
			this.view = view;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// A CheckBox toggles itself on click, so tapping the already-checked box unchecks it;
			// setting the index first and refreshing re-checks it.
			view.selectedIndex = index;
			refreshCheckBoxes(view);
			if (view.listener != null) {
				// Hands on hours, not the position, e.g. index 3 gives 6.
				view.listener.onIntervalChanged(view.intervals[index]);
			}
		}
	}
}
