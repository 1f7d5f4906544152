/*
 * Feeds a RecyclerView with bookmark rows through BookmarkViewHolder and reorders rows when
 * PositionChecker.canSwap is called during a drag. The list comes from setItems(folders,
 * bookmarks), which sorts copies of each group, or as given from setItems(list) and setData. Only
 * setData redraws, so after the other setters the caller must notify. Check mode, selection and
 * the search query are read at bind time, and a query also turns dragging off. A successful swap
 * renumbers every row's sort value and writes the changed rows from a background thread.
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
import java.util.Collections;
import java.util.List;

import app.ui.BookmarkSorter;
import app.ui.PositionChecker;
import data.HistoryManager;
import holder.BookmarkViewHolder;
import listener.HistoryItemListener;
import util.ThreadUtils;

/**
 * The bookmark list: folders first, then bookmarks, each group in the chosen sort order. Rows can
 * be dragged by their handle in the custom order (sort mode 3); a drag swaps neighbours of the
 * same type and saves their new sort values.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkViewHolder> implements PositionChecker {

    private final LayoutInflater inflater;
    /**
     * Shared with getItems, and after setItems(list) also with the caller, so changes made through
     * either side show up here. canSwap reorders it in place.
     */
    private List<BookmarkItem> items = new ArrayList<>();
    /**
     * Matched with contains at bind time, so the selected state depends on how BookmarkItem
     * defines equals.
     */
    private List<BookmarkItem> selectedItems = new ArrayList<>();
    private boolean checkMode;
    private String query;
    private HistoryItemListener itemListener;

    public BookmarkAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItemListener(HistoryItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    // Kept by reference: the caller's list is the selection.
    public void setSelectedItems(List<BookmarkItem> selectedItems) {
        this.selectedItems = selectedItems == null ? new ArrayList<BookmarkItem>() : selectedItems;
    }

    public void clearSelection() {
        // Replaced with a new list rather than cleared, so the list the caller passed to
        // setSelectedItems keeps its contents.
        selectedItems = new ArrayList<>();
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Sorts each group with the current sort mode and shows the folders above the bookmarks.
     */
    public void setItems(List<BookmarkItem> folders, List<BookmarkItem> bookmarks) {
        List<BookmarkItem> list = new ArrayList<>();
        if (folders != null) {
            // Sorting copies leaves the caller's lists in their own order.
            List<BookmarkItem> sorted = new ArrayList<>(folders);
            BookmarkSorter.sortSafely(sorted, BookmarkSorter.getInstance().getComparator());
            list.addAll(sorted);
        }
        if (bookmarks != null) {
            List<BookmarkItem> sorted = new ArrayList<>(bookmarks);
            BookmarkSorter.sortSafely(sorted, BookmarkSorter.getInstance().getComparator());
            list.addAll(sorted);
        }
        items = list;
    }

    /**
     * Shows the list as it is (a search result, or the list kept across a restart).
     */
    public void setItems(List<BookmarkItem> items) {
        this.items = items == null ? new ArrayList<BookmarkItem>() : items;
    }

    public void setData(List<BookmarkItem> data) {
        setItems(data);
        notifyDataSetChanged();
    }

    public List<BookmarkItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bookmark, parent, false);
        return new BookmarkViewHolder(view, itemListener);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        BookmarkItem item = items.get(position);
        // Dragging needs sort mode 3 and a null or empty query. The flag is worked out again on
        // every bind, so a mode change shows after the next redraw.
        boolean draggable = BookmarkSorter.getInstance().getSortMode() == 3 && (query == null || query.isEmpty());
        holder.bind(item, checkMode, selectedItems.contains(item), draggable, query);
    }

    /**
     * Swaps two neighbouring rows of the same type while one is dragged over the other, and saves
     * their order.
     */
    @Override
    public boolean canSwap(int fromPosition, int toPosition) {
        // Positions outside the list are refused rather than passed to get, which would throw.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= items.size() || toPosition >= items.size()) {
            return false;
        }
        final BookmarkItem from = items.get(fromPosition);
        final BookmarkItem to = items.get(toPosition);
        // A folder never swaps with a bookmark, which keeps every folder above every bookmark.
        if (from.getType() != to.getType()) {
            return false;
        }
        // Reorders the list the adapter draws from. No move notification is sent here; the caller
        // handles the visible move.
        Collections.swap(items, fromPosition, toPosition);
        // Every row takes its place from the bottom as its sort value (the custom order puts the
        // larger first); the changed ones are saved.
        final List<BookmarkItem> changed = new ArrayList<>();
        // Example with 4 rows: positions 0 to 3 get sort values 3, 2, 1, 0. If the values already
        // matched before a swap of rows 1 and 2, only those two rows now differ and only they are
        // saved.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSort() != items.size() - 1 - i) {
                items.get(i).setSort(items.size() - 1 - i);
                changed.add(items.get(i));
            }
        }
        // The database writes run off the main thread. The in-memory order and sort values are
        // already updated, so the list does not wait for the writes.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (BookmarkItem item : changed) {
                    HistoryManager.getInstance().updateSort(item);
                }
            }
        });
        // True tells the caller that the rows were swapped.
        return true;
    }
}
