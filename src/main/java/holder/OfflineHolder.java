/*
 * Binds one saved page file and forwards taps and long presses to the shared HistoryItemListener
 * with the adapter position. setEditable and setSelected must be called before bind, which reads
 * both to show and tick the check box; the selected list is held by reference, so later changes to
 * it show on the next bind.
 */
package holder;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.ui.BrowserUiUtils;
import listener.HistoryItemListener;
import theme.ThemeManager;

/**
 * One saved page: its name without the extension, size and date; in edit mode a check box shows
 * whether it is in the selected list.
 */
public class OfflineHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Public, so code holding the holder can read the file last bound.
     */
    public File file;
    public final AppCompatCheckBox checkBox;
    private final Activity activity;
    private final TextView title;
    private final TextView info;
    private final HistoryItemListener listener;
    private boolean editable;
    /**
     * Membership is tested with contains, so File.equals, which compares paths, decides whether a
     * row is ticked.
     */
    private ArrayList<File> selected;

    public OfflineHolder(Activity activity, View itemView, HistoryItemListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;
        checkBox = itemView.findViewById(R.id.item_check);
        title = itemView.findViewById(R.id.item_title);
        info = itemView.findViewById(R.id.item_info);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setSelected(ArrayList<File> selected) {
        this.selected = selected;
    }

    public void bind(File file, String query) {
        this.file = file;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot, so ".page" stays whole while "news.mht" shows as "news".
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        if (TextUtils.isEmpty(query)) {
            title.setText(name);
        } else {
            title.setText(BrowserUiUtils.highlightMatches(TextUtils.htmlEncode(name),
                    "(?i)" + Pattern.quote(TextUtils.htmlEncode(query))));
        }
        // Size and date are read from the file system on every bind; a file that no longer exists
        // reads as length 0.
        info.setText(Formatter.formatFileSize(activity, file.length()) + "  "
                + DateFormat.getDateFormat(activity).format(file.lastModified()));
        checkBox.setVisibility(editable ? View.VISIBLE : View.GONE);
        // A null list ticks nothing.
        checkBox.setChecked(selected != null && selected.contains(file));
        ThemeManager.getInstance().applyTheme(itemView);
        info.setTextColor(ThemeManager.getInstance().getSecondaryColor());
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
