/*
 * Swaps EditListAdapter's column order.
 */
package www.ijoysoft.browser.adapter;

import android.content.Context;

import java.util.List;

import www.ijoysoft.browser.listener.CheckboxListener;

/**
 * EditListAdapter for rows of {title, url}.
 */
public class TitleFirstEditListAdapter extends EditListAdapter {

    public TitleFirstEditListAdapter(Context context, List<String[]> list, CheckboxListener listener) {
        super(context, list, listener);
        // The parent constructor's setList does not read titleColumn, so the first getView already
        // uses column 0.
        titleColumn = 0;
    }
}
