/*
 * Keeps one item list and passes the three RecyclerView callbacks to abstract hooks that receive
 * the adapter position unchanged. Header and footer counts are zero unless overridden; they only
 * widen getItemCount, and getItem subtracts the header count to reach the list.
 */
package base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items. Adapter positions count the header rows first, so getItem takes
 * an adapter position. Subclasses create, bind and type their rows through the *Item* hooks.
 */
public abstract class BaseRecyclerAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    protected final Context context;
    private List<T> items = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list itself, not a copy; a null list counts as empty. Call notifyDataSetChanged
     * afterwards.
     */
    public void setItems(List<T> items) {
        // Null becomes an empty list, so getItemCount and getItem never see null.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        // Example: with one header row, position 3 maps to items.get(2); header and footer
        // positions fall outside the list and throw.
        return items.get(position - getHeaderCount());
    }

    public int getHeaderCount() {
        return 0;
    }

    public int getFooterCount() {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Example: one header, five items and no footer give 6 rows.
        return getHeaderCount() + items.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        onBindItemHolder(holder, position);
    }

    public abstract int getItemType(int position);

    public abstract H onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemHolder(H holder, int position);
}
