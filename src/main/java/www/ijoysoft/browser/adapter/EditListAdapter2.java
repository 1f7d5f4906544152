package www.ijoysoft.browser.adapter;

import android.content.Context;

import java.util.List;

import www.ijoysoft.browser.listener.CheckboxListener;

/**
 * EditListAdapter for rows of {title, url}.
 */
public class EditListAdapter2 extends EditListAdapter {

    public EditListAdapter2(Context context, List<String[]> list, CheckboxListener listener) {
        super(context, list, listener);
        titleColumn = 0;
    }
}
