/*
 * Lists open web view tabs from a list shared with the caller, one TabHolder per tab, and marks
 * the tab that the TabManager reports as current. The layout mode chooses between two row layouts
 * when holders are created.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.TabManager;
import com.explore.web.browser.R;

import util.CollectionUtils;

import holder.TabHolder;

import java.util.ArrayList;

import listener.HistoryItemListener;

public class TabListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 0 selects the list row layout and any other value the normal tab layout; it is read only in
     * onCreateViewHolder, so a change affects only holders created afterwards.
     */
    private int layoutMode = 0;
    /**
     * Kept by reference, so tabs the caller adds or removes appear after a notify.
     */
    private final ArrayList<CustomWebView> tabs;

    private final Activity activity;

    private final TabManager tabManager;

    private HistoryItemListener listener;

    public TabListAdapter(ArrayList<CustomWebView> tabs, Activity activity, TabManager tabManager) {
        this.tabs = tabs;
        this.activity = activity;
        this.tabManager = tabManager;
    }

    public void setListener(HistoryItemListener listener) {
        this.listener = listener;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(tabs);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips positions outside the current list size.
        if (position < 0 || position >= getItemCount()) {
            return;
        }

        // The current tab is matched by identity with the manager's web view.
        if (holder instanceof TabHolder) {
            ((TabHolder) holder).bind(tabs.get(position), tabs.get(position) == tabManager.getCurrentWebView());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(layoutMode == 0 ? R.layout.item_list_tab : R.layout.item_normal_tab, parent, false);
        return new TabHolder(view, listener);
    }
}
