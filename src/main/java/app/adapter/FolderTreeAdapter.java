/*
 * Draws one FolderViewHolder per BookmarkItem in the order given and passes the item listener to
 * every holder, so taps go straight to the caller. The list is kept by reference, and setItems
 * does not redraw, so the caller notifies after setting it. A null list becomes an empty one.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import holder.FolderViewHolder;
import listener.HistoryItemListener;

/**
 * The folders a bookmark can be moved to, in tree order.
 */
public class FolderTreeAdapter extends RecyclerView.Adapter<FolderViewHolder> {

    private final LayoutInflater inflater;
    private List<BookmarkItem> items = new ArrayList<>();
    private HistoryItemListener itemListener;

    public FolderTreeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Set this before the first rows are created. Holders keep the listener they were built with,
     * so a later change reaches only holders created afterwards.
     */
    public void setItemListener(HistoryItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setItems(List<BookmarkItem> items) {
        this.items = items == null ? new ArrayList<BookmarkItem>() : items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_folder_tree, parent, false);
        return new FolderViewHolder(view, itemListener);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        holder.bind(items.get(position));
    }
}
