/*
 * Shows two row types, chosen per item. A pinned item is a day header drawn from
 * item_history_header with only its title; any other item is a visit drawn by HistoryViewHolder.
 * The caller builds the display list with the headers mixed in, and also sets the flat list of
 * visits. The adapter only stores both and never redraws by itself. Edit mode and selection are
 * applied when a visit row binds.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;
import com.explore.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import holder.HistoryViewHolder;
import listener.HistoryItemListener;
import theme.ThemeManager;

/**
 * The history list grouped by day. The display list holds the day headers (pinned items) between
 * the visits; the flat list of all visits is kept alongside for selection.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final LayoutInflater inflater;
    private List<UserHistoryItem> displayItems = new ArrayList<>();
    /**
     * No drawing code reads this list. It only passes through setAllItems and getAllItems.
     */
    private List<UserHistoryItem> allItems = new ArrayList<>();
    private List<UserHistoryItem> selectedItems = new ArrayList<>();
    private boolean editMode;
    private HistoryItemListener itemListener;

    public HistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItemListener(HistoryItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    // Kept by reference: the caller's list is the selection.
    public void setSelectedItems(List<UserHistoryItem> selectedItems) {
        this.selectedItems = selectedItems == null ? new ArrayList<UserHistoryItem>() : selectedItems;
    }

    public void setDisplayItems(List<UserHistoryItem> displayItems) {
        this.displayItems = displayItems == null ? new ArrayList<UserHistoryItem>() : displayItems;
    }

    public void setAllItems(List<UserHistoryItem> allItems) {
        this.allItems = allItems == null ? new ArrayList<UserHistoryItem>() : allItems;
    }

    public List<UserHistoryItem> getAllItems() {
        return allItems;
    }

    /**
     * The displayed rows, day headers included.
     */
    public List<UserHistoryItem> getItems() {
        return displayItems;
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item whose isPinned is true is drawn as a header. That one flag is the only marker
        // that separates headers from visits.
        return displayItems.get(position).isPinned() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // A header needs no listener and no state, so an empty anonymous holder is enough. Its
            // title view is looked up on each bind.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_history_header, parent, false)) {
            };
        }
        View view = inflater.inflate(R.layout.item_history, parent, false);
        return new HistoryViewHolder(view, itemListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserHistoryItem item = displayItems.get(position);
        // The holder's class picks the branch here, not getItemViewType. Both follow from the same
        // pinned flag, so they agree.
        if (holder instanceof HistoryViewHolder) {
            ((HistoryViewHolder) holder).bind(item, editMode, selectedItems.contains(item));
        } else {
            TextView title = holder.itemView.findViewById(R.id.item_title);
            title.setText(item.getTitle());
            // The colour is set on every bind, so a recycled header picks up the current theme.
            title.setTextColor(ThemeManager.getInstance().getSecondaryColor());
        }
    }
}
