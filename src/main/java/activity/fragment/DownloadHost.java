package activity.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;
import com.prisario.browser.activity.DownloadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.adapter.DownloadManager2;
import app.dialog2.DialogHelper;
import app.ui.AppPreferences;
import app.ui.BrowserUtils;
import app.ui.DialogUtils;
import base.BaseFragment;
import download.DownloadItem;
import holder.DownloadHolder;
import listener.HistoryItemListener;
import search.DownloadSearchBar;
import storage.DownloadTask;
import theme.ThemeManager;
import util.ThreadUtils;

/**
 * The downloads tab of DownloadActivity: unfinished downloads above finished ones, each group in
 * the chosen order. A tap opens a finished file or pauses / resumes an unfinished download; a
 * long press starts edit mode (select, rename, delete). The list follows running downloads while
 * the page is shown.
 */
public class DownloadHost extends BaseFragment implements HistoryItemListener, View.OnClickListener {

    // How often the list is read again while a download runs, in milliseconds.
    private static final long REFRESH_INTERVAL = 1000;

    private DownloadManager2 adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private View editBar;
    private View renameButton;
    private View deleteButton;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;
    private DownloadSearchBar searchBar;
    private final ArrayList<DownloadItem> selectedItems = new ArrayList<>();
    private boolean editing;
    private boolean resumed;
    // "fileName", "totalSize", "date" or "type"
    private String sortKey = "date";
    private boolean ascending;
    // The download to scroll to once loaded (from a notification), then null.
    private String scrollToKey;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            reloadData();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_list;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.download_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new DownloadManager2(activity);
        adapter.setItemListener(this);
        adapter.setSelectedItems(selectedItems);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.download_empty);
        editBar = view.findViewById(R.id.download_edit_bar);
        view.findViewById(R.id.download_select_all).setOnClickListener(this);
        selectAllIcon = view.findViewById(R.id.download_select_all_icon);
        selectAllText = view.findViewById(R.id.download_select_all_text);
        renameButton = view.findViewById(R.id.download_rename);
        renameButton.setOnClickListener(this);
        deleteButton = view.findViewById(R.id.download_delete);
        deleteButton.setOnClickListener(this);

        if (getArguments() != null) {
            scrollToKey = getArguments().getString("download_progress_tag");
        }
        String sortBy = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
        sortKey = sortBy;
        ascending = "fileName".equals(sortBy) || "type".equals(sortBy);
        reloadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        reloadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        handler.removeCallbacks(refreshTask);
    }

    @Override
    protected Object loadInBackground() {
        return download.DownloadManager2.getInstance().getAllItems();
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
                running |= item.status == DownloadItem.STATUS_WAITING || item.status == DownloadItem.STATUS_LOADING;
            }
        }
        Comparator<DownloadItem> comparator = getComparator();
        Collections.sort(unfinished, comparator);
        Collections.sort(finished, comparator);
        adapter.setData(unfinished, finished);
        // Deleted downloads leave the selection.
        selectedItems.retainAll(adapter.getDownloads());
        if (searchBar != null && searchBar.isSearching()) {
            searchBar.refresh();
            adapter.notifyDataSetChanged();
        } else {
            adapter.setDownloads(unfinished, finished);
        }
        emptyView.setVisibility(adapter.getDataCount() == 0 ? View.VISIBLE : View.GONE);
        if (editing) {
            updateSelection();
        }
        if (scrollToKey != null) {
            List<DownloadItem> shown = adapter.getShownDownloads();
            for (int i = 0; i < shown.size(); i++) {
                if (scrollToKey.equals(shown.get(i).taskKey)) {
                    recyclerView.scrollToPosition(i);
                    break;
                }
            }
            scrollToKey = null;
        }
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).updateMenuVisibility();
        }
        handler.removeCallbacks(refreshTask);
        if (running && resumed) {
            handler.postDelayed(refreshTask, REFRESH_INTERVAL);
        }
    }

    private Comparator<DownloadItem> getComparator() {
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
                    result = extension(a).compareTo(extension(b));
                    if (result == 0) {
                        result = name(a).compareToIgnoreCase(name(b));
                    }
                } else {
                    result = Long.compare(a.date, b.date);
                }
                return asc ? result : -result;
            }
        };
    }

    private static String name(DownloadItem item) {
        return item.fileName == null ? "" : item.fileName;
    }

    private static String extension(DownloadItem item) {
        String name = name(item);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public DownloadManager2 getDownloadAdapter() {
        return adapter;
    }

    public DownloadManager2 getDownloadManager() {
        return adapter;
    }

    public int getItemCount() {
        return adapter == null ? 0 : adapter.getDataCount();
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Orders the list by key ("fileName", "totalSize", "date" or "type"), ascending or not.
     */
    public void applySort(boolean ascending, String key) {
        this.ascending = ascending;
        this.sortKey = key;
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

    /**
     * Enters edit mode with item (may be null) selected. An empty list has nothing to edit.
     */
    public void startEdit(DownloadItem item) {
        if (adapter == null || adapter.getDataCount() == 0) {
            return;
        }
        if (searchBar != null && searchBar.isSearching()) {
            closeSearch();
        }
        editing = true;
        selectedItems.clear();
        if (item != null) {
            selectedItems.add(item);
        }
        editBar.setVisibility(View.VISIBLE);
        adapter.setEditMode(true);
        adapter.notifyDataSetChanged();
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setEditMode(true);
        }
        updateSelection();
    }

    public void exitEdit() {
        if (!editing) {
            return;
        }
        editing = false;
        selectedItems.clear();
        editBar.setVisibility(View.GONE);
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setEditMode(false);
        }
    }

    private void updateSelection() {
        int count = selectedItems.size();
        boolean allSelected = count > 0 && count == adapter.getDataCount();
        selectAllIcon.setImageResource(allSelected ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectAllText.setText(allSelected ? R.string.deselect_all : R.string.select_all);
        boolean canRename = count == 1 && selectedItems.get(0).status == DownloadItem.STATUS_FINISH;
        renameButton.setEnabled(canRename);
        ThemeManager.getInstance().applyEnabledTheme(renameButton, canRename);
        deleteButton.setEnabled(count > 0);
        ThemeManager.getInstance().applyEnabledTheme(deleteButton, count > 0);
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).updateSelectedTitle(count);
        }
    }

    /**
     * Shows the search field in place of the title bar; the list then shows the downloads whose
     * name holds the text typed.
     */
    public void startSearch() {
        exitEdit();
        View root = activity.findViewById(android.R.id.content);
        if (searchBar == null) {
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

    public void closeSearch() {
        if (searchBar == null || !searchBar.isSearching()) {
            return;
        }
        searchBar.exitSearch();
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setTabsAndScrollState(false);
            ((DownloadActivity) activity).updateMenuVisibility();
        }
    }

    /**
     * Leaves search, then edit mode; returns false when the page had neither open.
     */
    public boolean handleBackPressed() {
        if (searchBar != null && searchBar.isSearching()) {
            closeSearch();
            return true;
        }
        if (editing) {
            exitEdit();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (!(holder instanceof DownloadHolder)) {
            return;
        }
        DownloadItem item = ((DownloadHolder) holder).item;
        if (editing) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            adapter.notifyItemChanged(position);
            updateSelection();
        } else if (item.status == DownloadItem.STATUS_FINISH) {
            try {
                startActivity(BrowserUtils.openFile(activity, item));
            } catch (Exception e) {
                // No app opens this file, or it is gone.
                e.printStackTrace();
            }
        } else {
            DownloadTask task = download.DownloadManager2.getInstance().getTask(item.taskKey);
            if (task != null) {
                if (item.status == DownloadItem.STATUS_WAITING || item.status == DownloadItem.STATUS_LOADING) {
                    task.pause();
                } else {
                    task.resume();
                }
            }
            reloadData();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (!editing && holder instanceof DownloadHolder) {
            startEdit(((DownloadHolder) holder).item);
        }
        return true;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.download_select_all) {
            boolean allSelected = selectedItems.size() == adapter.getDataCount();
            selectedItems.clear();
            if (!allSelected) {
                selectedItems.addAll(adapter.getDownloads());
            }
            adapter.notifyDataSetChanged();
            updateSelection();
        } else if (id == R.id.download_rename) {
            if (selectedItems.size() == 1) {
                final DownloadItem item = selectedItems.get(0);
                DialogUtils.showRenameDownloadDialog(activity, item, new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        download.DownloadManager2.getInstance().update(item);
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
        } else if (id == R.id.download_delete) {
            if (!selectedItems.isEmpty()) {
                confirmDelete(new ArrayList<>(selectedItems));
            }
        }
    }

    // Takes the downloads off the list and deletes their files.
    private void confirmDelete(final List<DownloadItem> items) {
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.title = activity.getString(R.string.delete);
        params.message = activity.getString(R.string.confirm_file_delete);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(R.string.confirm);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitEdit();
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadItem item : items) {
                            download.DownloadManager2.getInstance().removeDownload(item);
                            if (!TextUtils.isEmpty(item.filePath)) {
                                new File(item.filePath).delete();
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadData();
                            }
                        });
                    }
                });
            }
        };
        DialogHelper.showDialog(activity, params);
    }
}
