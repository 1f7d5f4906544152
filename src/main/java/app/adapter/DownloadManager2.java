/*
 * Keeps two sets of lists for the downloads page. The loaded downloads are stored split into
 * unfinished and finished, and a separate shown list is what the RecyclerView draws. setData only
 * stores the two groups; setDownloads fills the shown list and redraws. Edit mode, the selection
 * and the query are read each time a row binds, so after changing them the caller has to notify.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import download.DownloadItem;
import holder.DownloadHolder;
import listener.HistoryItemListener;

/**
 * The download list of the downloads page (not the download engine, download.DownloadEngine).
 * It keeps the loaded downloads in two groups, unfinished and finished, and shows either those or
 * what the search put on display (setDownloads).
 */
public class DownloadManager2 extends RecyclerView.Adapter<DownloadHolder> {

    private final LayoutInflater inflater;
    private List<DownloadItem> unfinishedDownloads = new ArrayList<>();
    private List<DownloadItem> finishedDownloads = new ArrayList<>();
    /**
     * The only list the RecyclerView reads. It is filled by copying in setDownloads, so changes to
     * the group lists do not show until setDownloads runs again.
     */
    private final List<DownloadItem> shown = new ArrayList<>();
    private List<DownloadItem> selectedItems = new ArrayList<>();
    private boolean editMode;
    private String query;
    private HistoryItemListener itemListener;

    public DownloadManager2(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItemListener(HistoryItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    // Kept by reference: the caller's list is the selection.
    public void setSelectedItems(List<DownloadItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * The loaded downloads: unfinished ones and finished ones. Nothing changes on screen until
     * setDownloads.
     */
    public void setData(List<DownloadItem> unfinished, List<DownloadItem> finished) {
        // Stored by reference. The getters below return these same lists, so a caller that removes
        // from them changes what getDownloads and getDataCount report.
        unfinishedDownloads = unfinished;
        finishedDownloads = finished;
    }

    // Every loaded download.
    public List<DownloadItem> getDownloads() {
        // Builds a fresh list on each call, unfinished first, so changing the result leaves the
        // two groups untouched.
        List<DownloadItem> list = new ArrayList<>(unfinishedDownloads);
        list.addAll(finishedDownloads);
        return list;
    }

    public List<DownloadItem> getUnfinishedDownloads() {
        return unfinishedDownloads;
    }

    public List<DownloadItem> getFinishedDownloads() {
        return finishedDownloads;
    }

    /**
     * Counts loaded downloads, not rows on screen. After a search this can differ from
     * getItemCount.
     */
    public int getDataCount() {
        return unfinishedDownloads.size() + finishedDownloads.size();
    }

    /**
     * Shows the first group above the second.
     */
    public void setDownloads(List<DownloadItem> first, List<DownloadItem> second) {
        // Cleared and refilled rather than replaced, so a list obtained from getShownDownloads
        // keeps following what is on screen.
        shown.clear();
        if (first != null) {
            shown.addAll(first);
        }
        if (second != null) {
            shown.addAll(second);
        }
        notifyDataSetChanged();
    }

    // The downloads on screen, in order.
    public List<DownloadItem> getShownDownloads() {
        return shown;
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_download, parent, false);
        return new DownloadHolder(view, itemListener);
    }

    @Override
    public void onBindViewHolder(DownloadHolder holder, int position) {
        DownloadItem item = shown.get(position);
        // The selected state comes from contains, so it follows how DownloadItem defines equals.
        holder.bind(item, editMode, selectedItems.contains(item), query);
    }
}
