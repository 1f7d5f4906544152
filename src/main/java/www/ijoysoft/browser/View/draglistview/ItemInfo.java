package www.ijoysoft.browser.View.draglistview;

import android.widget.ImageView;

/**
 * A dragged list row's item and its drag handle, both public and unset by default.
 */
public class ItemInfo {
	public Object item;
	public ImageView dragImgView;
}
