package www.ijoysoft.browser.View.draglistview;

import android.widget.ImageView;

/**
 * Holds an untyped payload and an image view, both public and unset by default.
 */
public class ItemInfo {
	public Object obj;
	public ImageView dragImgView;
}
