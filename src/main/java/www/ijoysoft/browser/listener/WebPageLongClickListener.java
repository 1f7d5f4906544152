/*
 * Hands each long click to MainActivity.onLongClick, whose result tells whether the click was
 * consumed.
 */
package www.ijoysoft.browser.listener;

import android.view.View;

import www.ijoysoft.browser.activities.MainActivity;

public class WebPageLongClickListener implements View.OnLongClickListener{

	@Override
	public boolean onLongClick(View v) {
		return MainActivity.onLongClick();
		
	}

}
