/*
 * Binds one download row from its DownloadItem and forwards row and action-button clicks and long
 * presses to the shared HistoryItemListener. bind chooses one of three layouts from the status:
 * finished shows size and date with no progress bar, waiting or loading shows bytes so far and a
 * pause button, and any other status shows a failed or paused note with a play button.
 */
package holder;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;

import java.util.regex.Pattern;

import app.ui.BrowserUiUtils;
import app.ui.DrawableHelper;
import download.DownloadExtra;
import download.DownloadItem;
import listener.HistoryItemListener;
import theme.ThemeManager;

/**
 * One download: file icon, name, and either its size and date (finished) or its progress with a
 * pause / resume button. In edit mode a check box shows instead of the button.
 */
public class DownloadHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public DownloadItem item;
    public final AppCompatCheckBox checkBox;
    private final AppCompatImageView icon;
    private final TextView name;
    private final TextView info;
    private final ProgressBar progress;
    private final AppCompatImageView action;
    private final HistoryItemListener listener;

    public DownloadHolder(View itemView, HistoryItemListener listener) {
        super(itemView);
        this.listener = listener;
        checkBox = itemView.findViewById(R.id.item_check);
        icon = itemView.findViewById(R.id.item_icon);
        name = itemView.findViewById(R.id.item_title);
        info = itemView.findViewById(R.id.item_info);
        progress = itemView.findViewById(R.id.item_progress);
        action = itemView.findViewById(R.id.item_action);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        action.setOnClickListener(this);
    }

    public void bind(DownloadItem item, boolean editMode, boolean checked, String query) {
        this.item = item;
        // The icon follows the MIME type from getMimeType, which is null for a name with no
        // extension.
        icon.setImageResource(DrawableHelper.getFileIconRes(getMimeType(item)));
        String fileName = item.fileName == null ? "" : item.fileName;
        if (TextUtils.isEmpty(query)) {
            name.setText(fileName);
        } else {
            // The query is quoted, so a name like "(1).zip" is matched character for character.
            name.setText(BrowserUiUtils.highlightMatches(TextUtils.htmlEncode(fileName),
                    "(?i)" + Pattern.quote(TextUtils.htmlEncode(query))));
        }
        boolean finished = item.status == DownloadItem.STATUS_FINISH;
        boolean running = item.status == DownloadItem.STATUS_WAITING || item.status == DownloadItem.STATUS_LOADING;
        if (finished) {
            // The size uses the locale's units and the date its short date format, with two spaces
            // between.
            info.setText(Formatter.formatFileSize(itemView.getContext(), item.totalLength) + "  "
                    + DateFormat.getDateFormat(itemView.getContext()).format(item.date));
        } else if (running) {
            // A total of 0 or less is unknown, so 3.2 MB of an unknown size shows as "3.2 MB / ?".
            String total = item.totalLength > 0 ? Formatter.formatFileSize(itemView.getContext(), item.totalLength) : "?";
            info.setText(Formatter.formatFileSize(itemView.getContext(), item.downloadedLength) + " / " + total);
        } else {
            // Only STATUS_ERROR reads as failed; every other status that is neither finished nor
            // running reads as paused.
            info.setText(item.status == DownloadItem.STATUS_ERROR ? R.string.download_failed : R.string.download_paused);
        }
        progress.setVisibility(finished ? View.GONE : View.VISIBLE);
        // An unknown length shows a moving bar.
        progress.setIndeterminate(running && item.totalLength <= 0);
        // item.progress is taken as a fraction on the default scale of 100, so 0.42 fills 42; it
        // has no visible effect while the bar is indeterminate.
        progress.setProgress((int) (item.progress * 100));
        action.setVisibility(finished || editMode ? View.GONE : View.VISIBLE);
        // Running downloads offer pause and all others play, so a failed download shows play too.
        action.setImageResource(running ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checked);
        ThemeManager.getInstance().applyTheme(itemView);
        info.setTextColor(ThemeManager.getInstance().getSecondaryColor());
    }

    // The type the download was saved with, else the one its name suggests.
    private static String getMimeType(DownloadItem item) {
        // The saved type wins when extra is a DownloadExtra carrying a non-empty type.
        if (item.extra instanceof DownloadExtra && !TextUtils.isEmpty(((DownloadExtra) item.extra).mMimeType)) {
            return ((DownloadExtra) item.extra).mMimeType;
        }
        String name = item.fileName == null ? "" : item.fileName;
        int dot = name.lastIndexOf('.');
        // The extension after the last dot is lower-cased before lookup, so "a.PDF" finds
        // application/pdf.
        return dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The row and the action button share this listener; the view passed tells them apart.
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return listener != null && listener.onItemLongClick(this, v, getAdapterPosition());
    }
}
