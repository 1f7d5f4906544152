/*
 * Binds one folder of the folder tree, indenting it by depth, and passes taps to the shared
 * listener with the row's adapter position.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;

import data.HistoryManager;
import listener.HistoryItemListener;
import theme.ThemeManager;

/**
 * One folder of the folder tree, indented by its depth; the root entry (id -1) is not indented.
 */
public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public BookmarkItem item;
    private final TextView title;
    private final HistoryItemListener listener;

    public FolderViewHolder(View itemView, HistoryItemListener listener) {
        super(itemView);
        this.listener = listener;
        title = itemView.findViewById(R.id.item_title);
        itemView.setOnClickListener(this);
    }

    public void bind(BookmarkItem item) {
        this.item = item;
        title.setText(item.getTitle());
        // The root gets depth 0 and any other folder its level plus 1, so a level-0 folder has
        // depth 1.
        int depth = item.getId() == HistoryManager.ROOT_ID ? 0 : item.getLevel() + 1;
        // 16 dp a level
        int indent = (int) (16 * itemView.getResources().getDisplayMetrics().density);
        // Start padding is the indent times depth plus one: at density 2 the indent is 32 px, so
        // the root starts 32 px in and a level-0 folder 64 px.
        itemView.setPaddingRelative(indent * (depth + 1), itemView.getPaddingTop(), itemView.getPaddingEnd(), itemView.getPaddingBottom());
        title.setTextColor(ThemeManager.getInstance().getTextColor());
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }
}
