/*
 * Opens the inherited bookmark and history pager on its second page, history, without that first
 * selection reaching the fragment's own page listener.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The style-A history page: the bookmark and history pages opened on the history.
 */
public class HistoryFragment extends BookmarkFragment {

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initViews(view, inflater, savedInstanceState);
        // Selected before the pages are attached, so the page listener is not told.
        viewPager.removeOnPageChangeListener(this);
        // Index 1 is the history page; false jumps there without the scroll animation.
        viewPager.setCurrentItem(1, false);
        viewPager.addOnPageChangeListener(this);
        updateTitleBar(true, null);
    }

    public void exitEditing() {
        cancelEditing();
    }
}
