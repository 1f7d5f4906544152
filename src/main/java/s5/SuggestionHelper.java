/*
 * Wires an AutoCompleteTextView into an address bar. The constructor installs this class as the
 * editor-action listener and a private adapter whose filter reads HistoryManager. Picking a
 * suggestion, the go key and enter all end in search, which hides the keyboard, drops focus and
 * passes the trimmed text to MainActivity.loadQuery. setUrl writes into the same field from
 * outside without triggering the filter.
 */
package s5;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;
import com.prisario.browser.activity.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import data.HistoryManager;
import util.KeyboardUtils;

/**
 * The address bar: the go key or enter opens what was typed, an address or a search; the bar
 * shows the current page's address, all of it selected when the bar is tapped. While typing, the
 * addresses of visited pages and bookmarks whose address or title holds the text are offered.
 */
public class SuggestionHelper implements TextView.OnEditorActionListener {
    private final MainActivity activity;
    private final AutoCompleteTextView urlInput;

    public SuggestionHelper(MainActivity activity, AutoCompleteTextView urlInput) {
        this.activity = activity;
        this.urlInput = urlInput;
        urlInput.setSelectAllOnFocus(true);
        urlInput.setOnEditorActionListener(this);
        // With a threshold of 1, the filter runs from the first typed character.
        urlInput.setThreshold(1);
        urlInput.setAdapter(new SuggestionAdapter());
        // The item at that position is an address string from the adapter's own list, so the cast
        // holds.
        urlInput.setOnItemClickListener((parent, view, position, id) -> search((String) parent.getItemAtPosition(position)));
    }

    /**
     * Hides the keyboard and opens text in the current tab. Empty text opens nothing.
     */
    public void search(String text) {
        // The keyboard and focus go even for empty text, so the bar always closes.
        KeyboardUtils.hideKeyboard(urlInput, activity);
        urlInput.clearFocus();
        if (text == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        activity.loadQuery(text.trim());
    }

    /**
     * Shows url in the bar; no completion list opens for it.
     */
    public void setUrl(String url) {
        urlInput.setText(url, false);
    }

    /**
     * A hardware enter reaches here twice, on key down and key up; only the key down searches,
     * both are consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                search(v.getText().toString());
            }
            return true;
        }
        // All these actions count as go. Returning true consumes them, so the editor does not, for
        // example, move focus on NEXT.
        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_NEXT) {
            search(v.getText().toString());
            return true;
        }
        // Other actions, such as an unspecified action with a null event, are left to the view.
        return false;
    }

    /**
     * History first (latest first), then bookmarks; each address once, at most MAX_SUGGESTIONS.
     */
    private class SuggestionAdapter extends ArrayAdapter<String> {
        private static final int MAX_SUGGESTIONS = 8;
        /**
         * The list the view reads through getCount and getItem. It changes only in publishResults;
         * the ArrayAdapter's own list stays empty.
         */
        private final List<String> items = new ArrayList<>();

        SuggestionAdapter() {
            super(activity, android.R.layout.simple_dropdown_item_1line);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A LinkedHashSet drops repeated addresses but keeps the first position, so an
                    // address found in both history and bookmarks stays where history put it.
                    Set<String> found = new LinkedHashSet<>();
                    // Locale.ROOT keeps lowercasing the same on every device locale, and matches
                    // lowercases the url and title the same way.
                    String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                    // Blank or null text gives an empty result, which clears the list.
                    if (!text.isEmpty()) {
                        for (UserHistoryItem item : HistoryManager.getInstance().getHistoryItems()) {
                            if (matches(text, item.getUrl(), item.getTitle())) {
                                found.add(item.getUrl());
                            }
                        }
                        for (BookmarkItem item : HistoryManager.getInstance().getAllBookmarks()) {
                            if (matches(text, item.getUrl(), item.getTitle())) {
                                found.add(item.getUrl());
                            }
                        }
                    }
                    List<String> list = new ArrayList<>(found);
                    FilterResults results = new FilterResults();
                    // The list is cut after duplicates are removed, so twelve distinct matches
                    // give the first 8 in order.
                    results.values = list.subList(0, Math.min(MAX_SUGGESTIONS, list.size()));
                    results.count = ((List<?>) results.values).size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread, unlike performFiltering, so replacing items here does
                    // not race with getCount or getItem.
                    items.clear();
                    if (results != null && results.values != null) {
                        items.addAll((List<String>) results.values);
                    }
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * True when either the address or the title holds the text. A null one is skipped rather
         * than matched.
         */
        private boolean matches(String text, String url, String title) {
            return (url != null && url.toLowerCase(Locale.ROOT).contains(text))
                    || (title != null && title.toLowerCase(Locale.ROOT).contains(text));
        }
    }
}
