/*
 * Turns part of a history screen into a live filter over the history list. The host fragment calls
 * init to find the views, bindListeners to wire them, and refresh to load entries. show and hide
 * swap the search bar with the toolbar. Every text change runs filter, which pushes the matching
 * entries, grouped by date, into the fragment's adapter. Nothing is filtered until refresh has
 * loaded items.
 */
package search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.webviewlib.entity.UserHistoryItem;
import com.explore.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import activity.fragment.HistoryStyleBFragment;
import app.ui.BrowserUiUtils;
import data.HistoryManager;
import theme.ThemeManager;
import util.KeyboardUtils;

/**
 * 历史搜索栏，对历史记录进行筛选。 The bar takes the toolbar's place in root; the history list shows
 * only the entries whose title or address holds the text.
 */
public class HistoryGuide implements View.OnClickListener, TextView.OnEditorActionListener {
    private final HistoryStyleBFragment host;
    private final View root;
    private final View emptyParent;
    private View inputLayout;
    private AppCompatEditText searchInput;
    private View clearButton;
    private View emptyView;
    private List<UserHistoryItem> items;
    /**
     * Guards show and hide against running twice, and tells filter whether the empty view may
     * appear.
     */
    private boolean showing;

    /**
     * root holds the toolbar and the search input, emptyParent the view shown when nothing
     * matches (find_empty_view).
     */
    public HistoryGuide(HistoryStyleBFragment host, View root, View emptyParent) {
        this.host = host;
        this.root = root;
        this.emptyParent = emptyParent;
    }

    /**
     * Must run before bindListeners, show or hide, which use the views found here without null
     * checks.
     */
    public void init() {
        inputLayout = root.findViewById(R.id.find_on_page_input_layout);
        searchInput = root.findViewById(R.id.find_on_page_input);
        clearButton = root.findViewById(R.id.find_on_page_input_clear);
        emptyView = emptyParent.findViewById(R.id.find_empty_view);
    }

    public void bindListeners() {
        root.findViewById(R.id.find_on_page_close).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every change, including the setText("") calls in show and hide.
                filter(s.toString());
            }
        });
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        root.findViewById(R.id.bookmark_history_toolbar).setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputLayout.setBackgroundResource(ThemeManager.getInstance().isNightMode()
                ? R.drawable.find_input_bg_night : R.drawable.find_input_bg_day);
        // Clearing the text fires the watcher, so the list starts from all entries each time the
        // bar opens.
        searchInput.setText("");
        searchInput.setHint(R.string.search_history);
        searchInput.requestFocus();
        KeyboardUtils.showKeyboard(searchInput, host.activity);
    }

    /**
     * Reloads the history and applies the current text again, e.g. after entries were deleted.
     */
    public void refresh() {
        items = HistoryManager.getInstance().getHistoryItems();
        if (showing) {
            // Filters only while the bar shows; when it is hidden, the list is not touched here.
            filter(searchInput.getText().toString());
        }
    }

    /**
     * Puts the toolbar back; clearing the text gives the list all entries again.
     */
    public void hide() {
        if (!showing) {
            return;
        }
        // Set before the text is cleared, so the filter that clearing triggers restores all
        // entries and keeps the empty view hidden.
        showing = false;
        KeyboardUtils.hideKeyboard(searchInput, host.activity);
        searchInput.setText("");
        inputLayout.setVisibility(View.GONE);
        root.findViewById(R.id.bookmark_history_toolbar).setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.find_on_page_close) {
            // The fragment hides the bar and gives back its click interception.
            host.updateEmptyView();
        } else if (v.getId() == R.id.find_on_page_input_clear) {
            searchInput.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so the enter key counts only when an event is present.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Only the keyboard closes, because the list is already filtered from typing.
            KeyboardUtils.hideKeyboard(searchInput, host.activity);
            return true;
        }
        return false;
    }

    /**
     * Case-insensitive: "news" keeps a title "Daily News" or an address with "news" in it. Empty
     * text keeps every entry.
     */
    private void filter(String query) {
        // Typing changes nothing before refresh has run or before the fragment has its adapter.
        if (items == null || host.adapter == null) {
            return;
        }
        List<UserHistoryItem> matched = new ArrayList<>();
        String lowerQuery = query.toLowerCase();
        for (UserHistoryItem item : items) {
            // A null title or address counts as empty, so it matches only empty text.
            String title = item.getTitle() == null ? "" : item.getTitle().toLowerCase();
            String url = item.getUrl() == null ? "" : item.getUrl().toLowerCase();
            if (title.contains(lowerQuery) || url.contains(lowerQuery)) {
                matched.add(item);
            }
        }
        clearButton.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);
        // With the bar hidden, an empty match list does not show the empty view.
        emptyView.setVisibility(showing && matched.isEmpty() ? View.VISIBLE : View.GONE);
        // Both the grouped display list and the flat list are replaced before a single notify.
        host.adapter.setDisplayItems(BrowserUiUtils.groupHistoryByDate(host.activity, matched));
        host.adapter.setAllItems(matched);
        host.adapter.notifyDataSetChanged();
    }
}
