/*
 * Loads every download item, splits the items into unfinished and finished lists, sorts each list
 * by the current key and order, and hands both lists to the adapter. While any item is waiting or
 * loading and the page is resumed, onLoadFinished schedules another reloadData a second later, so
 * the list polls itself until the downloads stop; onPause cancels the pending poll. Taps, long
 * presses and the edit bar come through EditableListHost, which calls back into open, rename and
 * delete here.
 */
package activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;
import com.prisario.browser.activity.DownloadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.adapter.DownloadManager2;
import app.ui.AppPreferences;
import app.ui.BrowserUtils;
import app.ui.DialogUtils;
import download.DownloadItem;
import holder.DownloadHolder;
import search.DownloadSearchBar;
import storage.DownloadTask;

/**
 * The downloads tab of DownloadActivity: unfinished downloads above finished ones, each group in
 * the chosen order. A tap opens a finished file or pauses / resumes an unfinished download; a
 * long press starts edit mode (select, rename, delete). The list follows running downloads while
 * the page is shown.
 */
public class DownloadHost extends EditableListHost<DownloadItem> {

    // How often the list is read again while a download runs, in milliseconds.
    private static final long REFRESH_INTERVAL = 1000;

    private DownloadManager2 adapter;
    private DownloadSearchBar searchBar;
    /**
     * True between onResume and onPause. A load that finishes while the page is hidden starts no
     * new poll.
     */
    private boolean resumed;
    // "fileName", "totalSize", "date" or "type"
    private String sortKey = "date";
    /**
     * When false, the comparator's result is negated, so "date" gives newest first and "totalSize"
     * gives largest first.
     */
    private boolean ascending;
    // The download to scroll to once loaded (from a notification), then null.
    private String scrollToKey;

    /**
     * Uses the main looper, so refreshTask's reloadData runs on the UI thread. Keeping one
     * Runnable instance lets removeCallbacks cancel exactly the pending poll.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            reloadData();
        }
    };

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initViews(view, inflater, savedInstanceState);
        adapter = new DownloadManager2(activity);
        adapter.setItemListener(this);
        // Hands the adapter the same selected list the base class fills, so the rows read the
        // selection straight from it.
        adapter.setSelectedItems(selected);
        recyclerView.setAdapter(adapter);

        if (getArguments() != null) {
            // Set when the page is opened for one download. onLoadFinished scrolls to that
            // download once.
            scrollToKey = getArguments().getString("download_progress_tag");
        }
        String sortBy = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
        sortKey = sortBy;
        // Name and type sort A to Z, while date and size sort newest or largest first. For
        // example, a saved "totalSize" gives ascending false.
        ascending = "fileName".equals(sortBy) || "type".equals(sortBy);
        reloadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Reloading on every resume also restarts the polling that onPause stopped.
        reloadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Stops the poll. A load already in flight can still finish, but with resumed false it
        // posts no new poll.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    protected Object loadInBackground() {
        return download.DownloadEngine.getInstance().getAllItems();
    }

    @Override
    protected void onLoadFinished(Object data) {
        List<DownloadItem> unfinished = new ArrayList<>();
        List<DownloadItem> finished = new ArrayList<>();
        boolean running = false;
        for (DownloadItem item : (List<DownloadItem>) data) {
            if (item.status == DownloadItem.STATUS_FINISH) {
                finished.add(item);
            } else {
                unfinished.add(item);
                // Only waiting and loading count as running, so a list that holds only paused or
                // failed downloads stops polling after this load.
                running |= item.status == DownloadItem.STATUS_WAITING || item.status == DownloadItem.STATUS_LOADING;
            }
        }
        // Each group is sorted separately with the same comparator, so the order never mixes
        // unfinished items with finished ones.
        Comparator<DownloadItem> comparator = getComparator();
        Collections.sort(unfinished, comparator);
        Collections.sort(finished, comparator);
        adapter.setData(unfinished, finished);
        // While searching, the search bar rebuilds its shown subset from the new data and the
        // adapter redraws. Otherwise the full lists become what the adapter shows.
        if (searchBar != null && searchBar.isSearching()) {
            searchBar.refresh();
            adapter.notifyDataSetChanged();
        } else {
            adapter.setDownloads(unfinished, finished);
        }
        // getDataCount is read after the new data is set, so the empty view follows this load.
        emptyView.setVisibility(adapter.getDataCount() == 0 ? View.VISIBLE : View.GONE);
        // Lets the base class drop selected items that no longer exist and refresh the edit bar.
        onItemsLoaded();
        if (scrollToKey != null) {
            // The index is looked up in the list the adapter shows, so it matches the row
            // position. The key is cleared even when no item matches, so the scroll happens at
            // most once.
            List<DownloadItem> shown = adapter.getShownDownloads();
            for (int i = 0; i < shown.size(); i++) {
                if (scrollToKey.equals(shown.get(i).taskKey)) {
                    recyclerView.scrollToPosition(i);
                    break;
                }
            }
            scrollToKey = null;
        }
        // Removing first keeps at most one poll pending, even when reloadData was called again
        // before the last poll fired.
        handler.removeCallbacks(refreshTask);
        if (running && resumed) {
            handler.postDelayed(refreshTask, REFRESH_INTERVAL);
        }
    }

    private Comparator<DownloadItem> getComparator() {
        // The key and order are copied when the comparator is made, so one sort uses one rule
        // throughout.
        final String key = sortKey;
        final boolean asc = ascending;
        return new Comparator<DownloadItem>() {
            @Override
            public int compare(DownloadItem a, DownloadItem b) {
                int result;
                if ("fileName".equals(key)) {
                    result = name(a).compareToIgnoreCase(name(b));
                } else if ("totalSize".equals(key)) {
                    result = Long.compare(a.totalLength, b.totalLength);
                } else if ("type".equals(key)) {
                    // extension() lowercases both sides, and ties fall back to the name. For
                    // example, "b.pdf" and "A.PDF" both give "pdf", and then "A.PDF" comes first.
                    result = extension(a).compareTo(extension(b));
                    if (result == 0) {
                        result = name(a).compareToIgnoreCase(name(b));
                    }
                } else {
                    // Any key other than the three named ones, including "date", sorts by date.
                    result = Long.compare(a.date, b.date);
                }
                // For dates 100 and 200 the result is -1; descending turns it into 1, so the newer
                // item comes first.
                return asc ? result : -result;
            }
        };
    }

    private static String name(DownloadItem item) {
        // A null file name compares as empty, so such items sort first in ascending name order.
        return item.fileName == null ? "" : item.fileName;
    }

    private static String extension(DownloadItem item) {
        String name = name(item);
        int dot = name.lastIndexOf('.');
        // Only the part after the last dot is kept, lowercased: "a.tar.GZ" gives "gz", and a name
        // with no dot gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public DownloadManager2 getDownloadAdapter() {
        return adapter;
    }

    /**
     * Returns the same adapter as getDownloadAdapter, under a second name.
     */
    public DownloadManager2 getDownloadManager() {
        return adapter;
    }

    /**
     * Orders the list by key ("fileName", "totalSize", "date" or "type"), ascending or not.
     */
    public void applySort(boolean ascending, String key) {
        this.ascending = ascending;
        this.sortKey = key;
        // Reloading re-sorts with the new rule. The key is not written back to the preference
        // here.
        reloadData();
    }

    // Largest or newest first.
    public void sortBy(String key) {
        applySort(false, key);
    }

    // By file extension, then name.
    public void sortByType() {
        applySort(true, "type");
    }

    @Override
    protected List<DownloadItem> getItems() {
        return adapter.getDownloads();
    }

    @Override
    protected DownloadItem getItem(RecyclerView.ViewHolder holder) {
        // Rows that are not a DownloadHolder give null, which the base class ignores.
        return holder instanceof DownloadHolder ? ((DownloadHolder) holder).item : null;
    }

    @Override
    protected void setEditable(boolean editable) {
        adapter.setEditMode(editable);
    }

    // Only a finished file is renamed.
    @Override
    protected boolean canRename(DownloadItem item) {
        return item.status == DownloadItem.STATUS_FINISH;
    }

    @Override
    public boolean isSearching() {
        return searchBar != null && searchBar.isSearching();
    }

    /**
     * Shows the search field in place of the title bar; the list then shows the downloads whose
     * name holds the text typed.
     */
    public void startSearch() {
        // Edit mode ends first, so selection and search never run together.
        exitEdit();
        View root = activity.findViewById(android.R.id.content);
        if (searchBar == null) {
            // Built once and kept; later searches reuse it and only rebind the shared views.
            searchBar = new DownloadSearchBar(this, root, getView());
        } else {
            // The offline page's search shares these views; take them back.
            root.findViewById(R.id.find_on_page_close).setOnClickListener(searchBar);
            root.findViewById(R.id.find_on_page_input_clear).setOnClickListener(searchBar);
            ((TextView) root.findViewById(R.id.find_on_page_input)).setOnEditorActionListener(searchBar);
        }
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setTabsAndScrollState(true);
        }
        searchBar.updateBackground();
        searchBar.refresh();
        searchBar.enterSearch();
    }

    @Override
    public void closeSearch() {
        // Returning early keeps a closed search from toggling the activity's tabs again.
        if (!isSearching()) {
            return;
        }
        searchBar.exitSearch();
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setTabsAndScrollState(false);
            ((DownloadActivity) activity).updateMenuVisibility();
        }
    }

    // A finished file opens in its viewer; an unfinished download pauses or resumes.
    @Override
    protected void open(DownloadItem item, int position) {
        if (item.status == DownloadItem.STATUS_FINISH) {
            try {
                startActivity(BrowserUtils.openFile(activity, item));
            } catch (Exception e) {
                // No app opens this file, or it is gone.
                e.printStackTrace();
            }
        } else {
            // A missing task leaves the item as it is, but the list still reloads.
            DownloadTask task = download.DownloadEngine.getInstance().getTask(item.taskKey);
            if (task != null) {
                // A waiting or loading download pauses. Any other unfinished status, such as
                // paused, resumes.
                if (item.status == DownloadItem.STATUS_WAITING || item.status == DownloadItem.STATUS_LOADING) {
                    task.pause();
                } else {
                    task.resume();
                }
            }
            // Reloads right away so the row shows the new status, and polling restarts if the
            // download now runs.
            reloadData();
        }
    }

    @Override
    protected void rename(final DownloadItem item) {
        DialogUtils.showRenameDownloadDialog(activity, item, new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm() {
                // On confirm, exitEdit comes before reloadData so the reloaded list is drawn
                // without check boxes.
                download.DownloadEngine.getInstance().update(item);
                exitEdit();
                reloadData();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    // Takes the download off the list and deletes its file.
    @Override
    protected void delete(DownloadItem item) {
        // The base class calls this on a worker thread. The entry is removed before the file, and
        // a failed File.delete is ignored; with no path there is no file to remove.
        download.DownloadEngine.getInstance().removeDownload(item);
        if (!TextUtils.isEmpty(item.filePath)) {
            new File(item.filePath).delete();
        }
    }
}
