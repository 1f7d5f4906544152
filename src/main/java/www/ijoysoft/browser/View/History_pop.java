/*
 * A PopupWindow subclass that only passes its Context to PopupWindow.
 */
package www.ijoysoft.browser.View;

import android.content.Context;
import android.widget.PopupWindow;

public class History_pop extends PopupWindow {
    public History_pop(Context context){
        super(context);
    }
}
