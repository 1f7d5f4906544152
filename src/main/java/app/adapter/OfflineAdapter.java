/*
 * Shows a list of files with one OfflineHolder each, passing the current edit flag, selection list
 * and search query to every holder as it binds. The setters only store values and none of them
 * notifies the RecyclerView, so callers must refresh the list after changing them.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;

import holder.OfflineHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listener.HistoryItemListener;

public class OfflineAdapter extends RecyclerView.Adapter<OfflineHolder> {

    private HistoryItemListener callback;
    private List<File> files;
    private boolean editable = false;
    private String query;

    private final Activity activity;
    /**
     * Starts as null; the same list object is handed to every holder on bind.
     */
    private ArrayList<File> selected = null;
    private final LayoutInflater inflater;

    public OfflineAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    public List<File> getFiles() {
        return files;
    }

    @Override
    public void onBindViewHolder(OfflineHolder holder, int position) {
        holder.setEditable(editable);
        holder.setSelected(selected);
        holder.bind(files.get(position), query);
    }

    @Override
    public OfflineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_offline, parent, false);
        return new OfflineHolder(activity, view, callback);
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    @Override
    public int getItemCount() {
        // With no file list set yet, the list is empty instead of throwing.
        return files == null ? 0 : files.size();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setCallback(HistoryItemListener callback) {
        this.callback = callback;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setSelected(ArrayList<File> selected) {
        this.selected = selected;
    }
}
