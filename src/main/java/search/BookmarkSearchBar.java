/*
 * Filters the bookmark list shown by a host fragment's adapter as the user types. refresh reloads
 * bookmarks from HistoryManager and snapshots the adapter's items as allBookmarks. Each text
 * change recopies the bookmarks into matchedBookmarks, drops those that don't match, sorts the
 * rest and hands them to the adapter, while an empty query or leaving search puts allBookmarks
 * back. The empty view and clear button follow the results, and emptyShown stops the empty view
 * from being toggled twice.
 */
package search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;

import activity.fragment.BaseBookmarkFragment;
import data.HistoryManager;
import theme.ThemeManager;
import util.KeyboardUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 书签搜索栏，对书签进行筛选。
 */
public class BookmarkSearchBar implements View.OnClickListener, TextView.OnEditorActionListener {

    private final BaseBookmarkFragment host;
    private final View root;
    private final View emptyParent;
    private FrameLayout inputLayout;
    private AppCompatEditText searchInput;
    private AppCompatImageView clearButton;
    private View emptyView;

    /**
     * bookmarks is the source that filter tests. allBookmarks is what the adapter held at the last
     * refresh and is restored for an empty query. matchedBookmarks is a working copy of bookmarks
     * that filter removes from.
     */
    private List<BookmarkItem> bookmarks;
    public List<BookmarkItem> allBookmarks;
    public List<BookmarkItem> matchedBookmarks;

    private boolean searchMode = false;
    private boolean emptyShown = false;

    public BookmarkSearchBar(BaseBookmarkFragment host, View root, View emptyParent) {
        this.host = host;
        this.root = root;
        this.emptyParent = emptyParent;
        bindViews();
    }

    /**
     * Makes a fresh list each time, so removals in filter never touch bookmarks; before refresh
     * has loaded bookmarks it does nothing and any old copy stays.
     */
    public void copyBookmarks() {
        if (bookmarks == null) {
            return;
        }

        matchedBookmarks = new ArrayList<>();
        matchedBookmarks.addAll(bookmarks);
    }

    public void enterSearch() {
        if (searchMode) {
            return;
        }
        searchMode = true;
        inputLayout.setVisibility(View.VISIBLE);
        root.findViewById(R.id.bookmark_history_toolbar).setVisibility(View.GONE);
        // Clearing the text fires the watcher with an empty query after searchMode is already
        // true, so an empty bookmark list shows the empty view at once.
        searchInput.setText("");
        searchInput.setHint(R.string.search_bookmark);
        searchInput.requestFocus();

        KeyboardUtils.showKeyboard(searchInput, host.activity);
    }

    public void exitSearch() {
        if (!searchMode) {
            return;
        }
        searchMode = false;
        KeyboardUtils.hideKeyboard(searchInput, host.activity);
        // restoreToolbar clears the text, which already runs onQueryChanged with an empty query.
        // The direct showAllBookmarks call still matters when that path returns early because
        // bookmarks is null or empty.
        restoreToolbar();
        showAllBookmarks();
        if (emptyShown) {
            emptyView.setVisibility(View.GONE);
            emptyShown = false;
        }
    }

    public boolean isSearching() {
        return searchMode;
    }

    public void refresh() {
        if (host == null || host.adapter == null) {
            return;
        }

        // 从HistoryManager读取最新的书签
        bookmarks = HistoryManager.getInstance().getAllBookmarks();

        // 更新allBookmarks
        allBookmarks = host.adapter.getItems();

        // 重新过滤下
        if (searchMode && searchInput != null) {
            // In search mode the current text is reapplied to the reloaded data, so the list stays
            // filtered after a reload.
            onQueryChanged(searchInput.getText().toString());
        } else {
            copyBookmarks();
        }

        if (searchMode && matchedBookmarks.size() == 0) {
            showEmptyView();
        }
    }

    public void updateBackground() {
        inputLayout.setBackgroundResource(ThemeManager.getInstance().isNightMode()
                ? R.drawable.find_input_bg_night : R.drawable.find_input_bg_day);
    }

    public void restoreToolbar() {
        root.findViewById(R.id.bookmark_history_toolbar).setVisibility(View.VISIBLE);
        searchInput.setText("");
        inputLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button only asks the host to refresh its empty state; it does not call
            // exitSearch here.
            case R.id.find_on_page_close:
                host.refreshEmptyState();
                break;
            case R.id.find_on_page_input_clear:
                searchInput.setText("");
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these five IME actions, or an Enter key event, hides the keyboard and returns
        // true to consume the action; other actions fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            KeyboardUtils.hideKeyboard(searchInput, host.activity);
            return true;
        }
        return false;
    }

    private void bindViews() {
        // Without both views nothing is bound, and every view field stays null.
        if (root == null || emptyParent == null) {
            return;
        }
        inputLayout = root.findViewById(R.id.find_on_page_input_layout);
        root.findViewById(R.id.find_on_page_close).setOnClickListener(this);
        emptyView = emptyParent.findViewById(R.id.find_empty_view);

        searchInput = root.findViewById(R.id.find_on_page_input);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit runs the filter, including the setText calls this class makes itself.
                onQueryChanged(s.toString());
            }
        });
        clearButton = root.findViewById(R.id.find_on_page_input_clear);
        clearButton.setOnClickListener(this);
    }

    private void showAllBookmarks() {
        host.adapter.setQuery("");
        host.adapter.setItems(allBookmarks);
        host.adapter.notifyDataSetChanged();
    }

    public void onQueryChanged(String query) {
        // 当bookmarks并没有被加载时，返回
        if (bookmarks == null || host == null) {
            return;
        }

        // With no bookmarks at all, search mode shows the empty view and gives the adapter the
        // empty list; outside search mode nothing changes.
        if (bookmarks.size() == 0) {
            if (searchMode) {
                showEmptyView();
                host.adapter.setItems(bookmarks);
                host.adapter.notifyDataSetChanged();
            }
            return;
        }

        // 复制所有bookmarks到matchedBookmarks
        copyBookmarks();

        if (!TextUtils.isEmpty(query)) {
            filter(query);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            showAllBookmarks();
            clearButton.setVisibility(View.GONE);
            if (emptyShown) {
                emptyView.setVisibility(View.GONE);
                emptyShown = false;
            }
        }
    }

    private void showEmptyView() {
        if (!emptyShown) {
            emptyView.setVisibility(View.VISIBLE);
            emptyShown = true;
        }
    }

    private void filter(String query) {
        // The match is a case-insensitive substring test; for example, the query "Git" becomes
        // "git" and keeps a bookmark titled "GitHub".
        String lowerQuery = query.toLowerCase();
        for (int i = 0; i < bookmarks.size(); i++) {
            String title = bookmarks.get(i).getTitle().toLowerCase();
            String url = bookmarks.get(i).getUrl().toLowerCase();
            int type = bookmarks.get(i).getType();
            // Type 1 entries are tested by title only. Every other type matches on title or URL,
            // so a bookmark whose URL holds the query survives even when its title does not.
            if (type == 1) {
                if (!title.contains(lowerQuery)) {
                    // remove drops the first element equal to this bookmark. matchedBookmarks was
                    // copied from bookmarks just before, so each tested item is there to remove.
                    matchedBookmarks.remove(bookmarks.get(i));
                }
            } else {
                if (!title.contains(lowerQuery) && !url.contains(lowerQuery)) {
                    matchedBookmarks.remove(bookmarks.get(i));
                }
            }
        }

        if (matchedBookmarks.size() == 0) {
            showEmptyView();
        } else {
            if (emptyShown) {
                emptyView.setVisibility(View.GONE);
                emptyShown = false;
            }
        }

        // 按类型降序排列
        Collections.sort(matchedBookmarks, new Comparator<BookmarkItem>() {
            @Override
            public int compare(BookmarkItem lhs, BookmarkItem rhs) {
                // Higher types come first: with lhs type 0 and rhs type 1 the result is 1, so lhs
                // sorts after rhs. Collections.sort is stable, so items of equal type keep their
                // order.
                return rhs.getType() - lhs.getType();
            }
        });

        host.adapter.setQuery(query);
        host.adapter.setItems(matchedBookmarks);
        host.adapter.notifyDataSetChanged();
    }
}
