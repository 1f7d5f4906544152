/*
 * Holds and binds one row of the bookmark list and forwards every click, long press and
 * drag-handle touch to the shared HistoryItemListener with the row's adapter position. bind stores
 * the bookmark in the public item field and resets every view on each call, because RecyclerView
 * reuses the holder for other rows.
 */
package holder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;

import java.util.regex.Pattern;

import app.ui.BrowserUiUtils;
import data.HistoryManager;
import listener.HistoryItemListener;
import theme.ThemeManager;

/**
 * One row of the bookmark list: a folder (type 1) or a bookmark with its address. In check mode a
 * check box shows instead of the more button; the drag handle shows when drag is allowed.
 */
public class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener {

    public BookmarkItem item;
    public final AppCompatCheckBox checkBox;
    private final AppCompatImageView icon;
    private final TextView title;
    private final TextView url;
    private final View more;
    private final View drag;
    private final HistoryItemListener listener;

    /**
     * The drag handle gets a touch listener and no click handling, which is the lint warning
     * suppressed here.
     */
    @SuppressLint("ClickableViewAccessibility")
    public BookmarkViewHolder(View itemView, HistoryItemListener listener) {
        super(itemView);
        this.listener = listener;
        checkBox = itemView.findViewById(R.id.item_check);
        icon = itemView.findViewById(R.id.item_icon);
        title = itemView.findViewById(R.id.item_title);
        url = itemView.findViewById(R.id.item_url);
        more = itemView.findViewById(R.id.item_menu_more);
        drag = itemView.findViewById(R.id.item_drag);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        more.setOnClickListener(this);
        // Touches on the handle go to onTouch, which passes the raw MotionEvent on to the
        // listener.
        drag.setOnTouchListener(this);
    }

    public void bind(BookmarkItem item, boolean checkMode, boolean checked, boolean draggable, String query) {
        this.item = item;
        // Folders hide the address line and use the folder icon; bookmarks use the web icon for
        // the current day or night mode.
        boolean folder = item.getType() == HistoryManager.TYPE_FOLDER;
        if (folder) {
            icon.setImageResource(R.drawable.vector_list_folder);
        } else {
            icon.setImageResource(ThemeManager.getInstance().isNightMode() ? R.drawable.ic_web_night : R.drawable.ic_web_day);
        }
        title.setText(highlight(item.getTitle(), query));
        url.setVisibility(folder ? View.GONE : View.VISIBLE);
        // The text is cleared for folders so a reused holder shows no address left over from a
        // bookmark.
        url.setText(folder ? "" : highlight(item.getUrl(), query));
        checkBox.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checked);
        more.setVisibility(checkMode ? View.GONE : View.VISIBLE);
        // The handle stays hidden in check mode even when dragging is allowed.
        drag.setVisibility(draggable && !checkMode ? View.VISIBLE : View.GONE);
        ThemeManager.getInstance().applyTheme(itemView);
        // Runs after applyTheme, so the address ends with the secondary colour whatever the theme
        // set.
        url.setTextColor(ThemeManager.getInstance().getSecondaryColor());
    }

    // Marks the query in the text, matched literally and ignoring case as the search does.
    private static CharSequence highlight(String text, String query) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(query)) {
            return text;
        }
        // Text and query are both HTML-escaped, so a query such as "a&b" is compared in the same
        // escaped form as the text it should mark.
        return BrowserUiUtils.highlightMatches(TextUtils.htmlEncode(text), "(?i)" + Pattern.quote(TextUtils.htmlEncode(query)));
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition can be NO_POSITION while the row is being removed; the listener
            // receives it as it is.
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return listener != null && listener.onItemLongClick(this, v, getAdapterPosition());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return listener != null && listener.onItemTouch(this, v, getAdapterPosition(), event);
    }
}
