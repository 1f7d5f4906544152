/*
 * Binds one tab of the tab list and forwards taps on the row or its close button to the shared
 * listener with the adapter position; the view passed tells the two apart.
 */
package holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.explore.web.browser.R;

import listener.HistoryItemListener;
import search.BrowserController;
import theme.ThemeManager;

/**
 * One tab of the tab list: its page title (the home page's name while it shows the home page) and
 * a close button. The current tab is drawn in the theme colour.
 */
public class TabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView title;
    private final HistoryItemListener listener;

    public TabHolder(View itemView, HistoryItemListener listener) {
        super(itemView);
        this.listener = listener;
        title = itemView.findViewById(R.id.tab_title);
        itemView.setOnClickListener(this);
        itemView.findViewById(R.id.tab_close).setOnClickListener(this);
    }

    public void bind(CustomWebView tab, boolean current) {
        String text = tab.getTitle();
        // The home check comes first, so a tab on the home page never shows its own title or URL;
        // an untitled tab falls back to its URL.
        if (BrowserController.getInstance().getWebController().isHomeShown(tab)) {
            text = itemView.getContext().getString(R.string.home);
        } else if (TextUtils.isEmpty(text)) {
            text = tab.getUrl();
        }
        title.setText(text);
        title.setTextColor(current ? ThemeManager.getInstance().getThemeColor() : ThemeManager.getInstance().getTextColor());
        // Set on every bind so a reused holder drops the selected state once its tab is no longer
        // current.
        itemView.setSelected(current);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }
}
