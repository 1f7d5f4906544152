/*
 * Binds one visited page and forwards taps on the row, the star area and the more button, plus
 * long presses on the row, to the shared HistoryItemListener with the adapter position; the view
 * passed tells the taps apart. bind resets every view on each call because the holder is reused.
 */
package holder;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;
import com.explore.web.browser.R;

import listener.HistoryItemListener;
import theme.ThemeManager;

/**
 * One visited page of the history list: title, address, a star (selected while the count is not
 * 0) and a more button; in edit mode a check box shows instead of the more button.
 */
public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public UserHistoryItem item;
    public final AppCompatCheckBox checkBox;
    /**
     * Public, so code holding this holder can reach the star directly.
     */
    public final AppCompatImageView bookmarkIcon;
    private final TextView title;
    private final TextView url;
    private final View more;
    private final HistoryItemListener listener;

    public HistoryViewHolder(View itemView, HistoryItemListener listener) {
        super(itemView);
        this.listener = listener;
        checkBox = itemView.findViewById(R.id.item_check);
        bookmarkIcon = itemView.findViewById(R.id.bookmark_icon);
        title = itemView.findViewById(R.id.item_title);
        url = itemView.findViewById(R.id.item_url);
        more = itemView.findViewById(R.id.item_menu_more);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // The click listener sits on the star's container, so the whole area around the star is
        // the tap target and the view passed is that container.
        itemView.findViewById(R.id.bookmark_layout).setOnClickListener(this);
        more.setOnClickListener(this);
    }

    public void bind(UserHistoryItem item, boolean editMode, boolean checked) {
        this.item = item;
        // A page with no title shows its address on both lines.
        title.setText(TextUtils.isEmpty(item.getTitle()) ? item.getUrl() : item.getTitle());
        url.setText(item.getUrl());
        // Any non-zero count selects the star, negative counts included.
        bookmarkIcon.setSelected(item.getCount() != 0);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checked);
        more.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // applyTheme runs before the tint below; in that tint list the selected state comes first
        // because the first matching entry wins, and the empty entry matches every other state, so
        // an unselected star gets the secondary colour.
        ThemeManager.getInstance().applyTheme(itemView);
        // The star takes the theme colour while selected.
        ImageViewCompat.setImageTintList(bookmarkIcon, new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{ThemeManager.getInstance().getThemeColor(), ThemeManager.getInstance().getSecondaryColor()}));
        url.setTextColor(ThemeManager.getInstance().getSecondaryColor());
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return listener != null && listener.onItemLongClick(this, v, getAdapterPosition());
    }
}
