/*
 * Filters a host's download list by file name as the user types. refresh reads all downloads plus
 * the unfinished and finished groups from the host's DownloadManager2. Each text change joins the
 * two groups into matchedDownloads, removes entries whose name lacks the query, and gives the
 * result to the manager as the finished group beside an empty unfinished group. An empty query, or
 * leaving search, gives both groups back unchanged, and the keyboard is shown or hidden 200 ms
 * late on a Timer.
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

import com.explore.web.browser.R;

import activity.fragment.DownloadHost;
import app.adapter.DownloadManager2;
import download.DownloadItem;
import theme.ThemeManager;
import util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载搜索栏，对下载进行筛选。
 */
public class DownloadSearchBar implements View.OnClickListener, TextView.OnEditorActionListener {

    private final DownloadHost host;
    private final View root;
    private final View emptyParent;
    private FrameLayout inputLayout;
    private AppCompatEditText searchInput;
    private AppCompatImageView clearButton;
    private View emptyView;

    /**
     * downloads is the list checked by name. unfinishedDownloads and finishedDownloads are the two
     * groups restored when leaving search. matchedDownloads is both groups joined, then filtered.
     */
    private List<DownloadItem> downloads;
    private List<DownloadItem> unfinishedDownloads;
    private List<DownloadItem> finishedDownloads;
    public List<DownloadItem> matchedDownloads;

    private boolean searchMode = false;
    private boolean emptyShown = false;

    public DownloadSearchBar(DownloadHost host, View root, View emptyParent) {
        this.host = host;
        this.root = root;
        this.emptyParent = emptyParent;
        bindViews();
    }

    /**
     * Does nothing unless both groups are loaded. The result holds all of unfinishedDownloads
     * followed by all of finishedDownloads.
     */
    public void copyDownloads() {
        if (unfinishedDownloads == null || finishedDownloads == null) {
            return;
        }

        matchedDownloads = new ArrayList<>();
        matchedDownloads.addAll(unfinishedDownloads);
        matchedDownloads.addAll(finishedDownloads);
    }

    public void enterSearch() {
        if (searchMode) {
            return;
        }
        searchMode = true;
        // Unlike the way out, the text is not cleared here; restoreToolbar clears it when search
        // ends.
        root.findViewById(R.id.download_tb).setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        searchInput.setHint(R.string.search);
        searchInput.requestFocus();
        // A new Timer is made on each call and fires once after 200 ms, on the Timer's own thread
        // rather than the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(searchInput, host.activity);
            }
        }, 200);
    }

    public void exitSearch() {
        if (!searchMode) {
            return;
        }
        searchMode = false;
        // Only the keyboard waits 200 ms; the toolbar, list and empty view are restored at once
        // below.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(searchInput, host.activity);
            }
        }, 200);
        restoreToolbar();
        // Called directly because the watcher path, reached through restoreToolbar, returns early
        // when downloads is null or empty.
        showAllDownloads();
        if (emptyShown) {
            emptyView.setVisibility(View.GONE);
            emptyShown = false;
        }
    }

    public boolean isSearching() {
        return searchMode;
    }

    public void refresh() {
        if (host == null) {
            return;
        }

        // Nothing is reloaded until the host has a manager.
        DownloadManager2 downloadManager = host.getDownloadManager();
        if (downloadManager == null) {
            return;
        }

        // 从DownloadManager2读取最新的下载
        downloads = downloadManager.getDownloads();

        unfinishedDownloads = downloadManager.getUnfinishedDownloads();
        finishedDownloads = downloadManager.getFinishedDownloads();

        // 重新过滤下
        if (searchMode && searchInput != null) {
            // In search mode the current text is reapplied to the reloaded lists; otherwise only
            // the unfiltered copy is rebuilt.
            onQueryChanged(searchInput.getText().toString());
        } else {
            copyDownloads();
        }

        if (searchMode && matchedDownloads.size() == 0) {
            showEmptyView();
        }
    }

    public void updateBackground() {
        inputLayout.setBackgroundResource(ThemeManager.getInstance().isNightMode()
                ? R.drawable.find_input_bg_night : R.drawable.find_input_bg_day);
    }

    public void restoreToolbar() {
        root.findViewById(R.id.download_tb).setVisibility(View.VISIBLE);
        searchInput.setText("");
        inputLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_on_page_close:
                // The close button hands off to the host rather than calling exitSearch.
                host.closeSearch();
                break;
            case R.id.find_on_page_input_clear:
                searchInput.setText("");
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these five IME actions, or an Enter key event, hides the keyboard and consumes
        // the action; others return false for default handling.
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
                // Every edit runs the filter, including setText calls made by this class.
                onQueryChanged(s.toString());
            }
        });
        clearButton = root.findViewById(R.id.find_on_page_input_clear);
        clearButton.setOnClickListener(this);
    }

    private void showAllDownloads() {
        // Clears the manager's query and gives back both groups as they were read at the last
        // refresh.
        host.getDownloadManager().setQuery("");
        host.getDownloadManager().setDownloads(unfinishedDownloads, finishedDownloads);
    }

    private void onQueryChanged(String query) {
        // 当downloads并没有被加载时，返回
        if (downloads == null || downloads.size() == 0 || host == null) {
            return;
        }

        // 复制所有下载到matchedDownloads
        copyDownloads();

        if (!TextUtils.isEmpty(query)) {
            filter(query);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            showAllDownloads();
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
        // The lowercased query is also what setQuery receives below. For example, "PDF" becomes
        // "pdf"; with unfinished [a.mp4], finished [b.pdf, c.PDF] and downloads holding the same
        // three, matchedDownloads ends as [b.pdf, c.PDF].
        query = query.toLowerCase();
        for (int i = 0; i < downloads.size(); i++) {
            String name = downloads.get(i).fileName.toLowerCase();
            if (!name.contains(query)) {
                // Only entries of downloads are tested. remove drops the first equal entry from
                // the joined copy, and the manager's own group lists are left unchanged.
                matchedDownloads.remove(downloads.get(i));
            }
        }

        if (matchedDownloads.size() == 0) {
            showEmptyView();
        } else {
            if (emptyShown) {
                emptyView.setVisibility(View.GONE);
                emptyShown = false;
            }
        }

        host.getDownloadManager().setQuery(query);
        // All matches go in as the finished group, so the results no longer keep the
        // unfinished/finished split.
        host.getDownloadManager().setDownloads(new ArrayList<DownloadItem>(), matchedDownloads);
    }
}
