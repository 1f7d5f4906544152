/*
 * A RecyclerView holder that carries the ItemListener handed in at construction and exposes it
 * through getListener for the code that binds the row.
 */
package base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder that keeps the listener its item clicks go to.
 */
public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    private final ItemListener listener;

    public BaseRecyclerHolder(View itemView, ItemListener listener) {
        super(itemView);
        this.listener = listener;
    }

    public ItemListener getListener() {
        return listener;
    }
}
