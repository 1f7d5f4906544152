package activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.adapter.OfflineAdapter;
import app.dialog2.DialogHelper;
import app.ui.AppPreferences;
import app.ui.BrowserUtils;
import app.ui.DialogUtils;
import base.BaseFragment;
import holder.OfflineHolder;
import listener.HistoryItemListener;
import theme.ThemeManager;
import util.KeyboardUtils;
import util.ThreadUtils;

/**
 * The offline pages tab of DownloadActivity: the web pages saved as .mht files in the web folder,
 * in the order chosen in the sort menu. A tap opens the page in the browser; a long press starts
 * edit mode (select, rename, delete); search filters the pages by name.
 */
public class OfflinePageHost extends BaseFragment implements HistoryItemListener, View.OnClickListener {

    private OfflineAdapter adapter;
    private View emptyView;
    private View searchEmptyView;
    private View editBar;
    private View renameButton;
    private View deleteButton;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;
    private List<File> allFiles = new ArrayList<>();
    private final ArrayList<File> selectedFiles = new ArrayList<>();
    private boolean editing;
    private boolean searching;
    private boolean watching;
    private String query;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_offline_page;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.offline_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new OfflineAdapter(activity);
        adapter.setCallback(this);
        adapter.setSelected(selectedFiles);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.offline_empty);
        searchEmptyView = view.findViewById(R.id.find_empty_view);
        editBar = view.findViewById(R.id.offline_edit_bar);
        view.findViewById(R.id.offline_select_all).setOnClickListener(this);
        selectAllIcon = view.findViewById(R.id.offline_select_all_icon);
        selectAllText = view.findViewById(R.id.offline_select_all_text);
        renameButton = view.findViewById(R.id.offline_rename);
        renameButton.setOnClickListener(this);
        deleteButton = view.findViewById(R.id.offline_delete);
        deleteButton.setOnClickListener(this);
        reloadData();
    }

    // The saved pages, sorted as the offline sort preference says.
    @Override
    protected Object loadInBackground() {
        List<File> files = new ArrayList<>();
        File[] list = new File(BrowserUtils.webFolderPath).listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".mht")) {
                    files.add(file);
                }
            }
        }
        final String sortBy = AppPreferences.getInstance().getString("prisario_offline_web_sort_by", "date");
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if ("fileName".equals(sortBy)) {
                    return a.getName().compareToIgnoreCase(b.getName());
                } else if ("totalSize".equals(sortBy)) {
                    return Long.compare(b.length(), a.length());
                }
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    @Override
    protected void onLoadFinished(Object data) {
        allFiles = (List<File>) data;
        selectedFiles.retainAll(allFiles);
        showFiles();
        emptyView.setVisibility(allFiles.isEmpty() && !searching ? View.VISIBLE : View.GONE);
        if (editing) {
            updateSelection();
        }
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).updateMenuVisibility();
        }
    }

    // Shows every page, or while searching those whose name holds the query.
    private void showFiles() {
        List<File> shown;
        if (searching && !TextUtils.isEmpty(query)) {
            shown = new ArrayList<>();
            String lowerQuery = query.toLowerCase();
            for (File file : allFiles) {
                if (file.getName().toLowerCase().contains(lowerQuery)) {
                    shown.add(file);
                }
            }
            searchEmptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            shown = allFiles;
            searchEmptyView.setVisibility(View.GONE);
        }
        adapter.setQuery(searching ? query : null);
        adapter.setFiles(shown);
        adapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        return allFiles.size();
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Enters edit mode with file (may be null) selected. An empty list has nothing to edit.
     */
    public void startEdit(File file) {
        if (allFiles.isEmpty()) {
            return;
        }
        if (searching) {
            closeSearch();
        }
        editing = true;
        selectedFiles.clear();
        if (file != null) {
            selectedFiles.add(file);
        }
        editBar.setVisibility(View.VISIBLE);
        adapter.setEditable(true);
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
        selectedFiles.clear();
        editBar.setVisibility(View.GONE);
        adapter.setEditable(false);
        adapter.notifyDataSetChanged();
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setEditMode(false);
        }
    }

    private void updateSelection() {
        int count = selectedFiles.size();
        boolean allSelected = count > 0 && count == allFiles.size();
        selectAllIcon.setImageResource(allSelected ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectAllText.setText(allSelected ? R.string.deselect_all : R.string.select_all);
        renameButton.setEnabled(count == 1);
        ThemeManager.getInstance().applyEnabledTheme(renameButton, count == 1);
        deleteButton.setEnabled(count > 0);
        ThemeManager.getInstance().applyEnabledTheme(deleteButton, count > 0);
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).updateSelectedTitle(count);
        }
    }

    /**
     * Shows the search field in place of the title bar (the field the downloads tab uses too).
     */
    public void startSearch() {
        exitEdit();
        View root = activity.findViewById(android.R.id.content);
        final EditText input = root.findViewById(R.id.find_on_page_input);
        root.findViewById(R.id.find_on_page_close).setOnClickListener(this);
        root.findViewById(R.id.find_on_page_input_clear).setOnClickListener(this);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                KeyboardUtils.hideKeyboard(input, activity);
                return true;
            }
        });
        if (!watching) {
            watching = true;
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (searching) {
                        query = s.toString();
                        View clear = activity.findViewById(R.id.find_on_page_input_clear);
                        clear.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);
                        showFiles();
                    }
                }
            });
        }
        searching = true;
        query = null;
        root.findViewById(R.id.download_tb).setVisibility(View.GONE);
        View inputLayout = root.findViewById(R.id.find_on_page_input_layout);
        inputLayout.setVisibility(View.VISIBLE);
        inputLayout.setBackgroundResource(ThemeManager.getInstance().isNightMode()
                ? R.drawable.find_input_bg_night : R.drawable.find_input_bg_day);
        input.setText("");
        input.setHint(R.string.search);
        input.requestFocus();
        KeyboardUtils.showKeyboard(input, activity);
        emptyView.setVisibility(View.GONE);
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setTabsAndScrollState(true);
        }
    }

    public void closeSearch() {
        if (!searching) {
            return;
        }
        searching = false;
        query = null;
        View root = activity.findViewById(android.R.id.content);
        EditText input = root.findViewById(R.id.find_on_page_input);
        KeyboardUtils.hideKeyboard(input, activity);
        input.setText("");
        root.findViewById(R.id.find_on_page_input_layout).setVisibility(View.GONE);
        root.findViewById(R.id.download_tb).setVisibility(View.VISIBLE);
        showFiles();
        emptyView.setVisibility(allFiles.isEmpty() ? View.VISIBLE : View.GONE);
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setTabsAndScrollState(false);
            ((DownloadActivity) activity).updateMenuVisibility();
        }
    }

    /**
     * Leaves search, then edit mode; returns false when the page had neither open.
     */
    public boolean handleBackPressed() {
        if (searching) {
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
        if (!(holder instanceof OfflineHolder)) {
            return;
        }
        File file = ((OfflineHolder) holder).file;
        if (editing) {
            if (selectedFiles.contains(file)) {
                selectedFiles.remove(file);
            } else {
                selectedFiles.add(file);
            }
            adapter.notifyItemChanged(position);
            updateSelection();
        } else {
            // The browser opens the page; it starts first when this screen was opened on its own.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), activity, MainActivity.class));
            activity.finish();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (!editing && holder instanceof OfflineHolder) {
            startEdit(((OfflineHolder) holder).file);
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
        if (id == R.id.find_on_page_close) {
            closeSearch();
        } else if (id == R.id.find_on_page_input_clear) {
            ((EditText) activity.findViewById(R.id.find_on_page_input)).setText("");
        } else if (id == R.id.offline_select_all) {
            boolean allSelected = selectedFiles.size() == allFiles.size();
            selectedFiles.clear();
            if (!allSelected) {
                selectedFiles.addAll(allFiles);
            }
            adapter.notifyDataSetChanged();
            updateSelection();
        } else if (id == R.id.offline_rename) {
            if (selectedFiles.size() == 1) {
                DialogUtils.showRenameFileDialog(activity, selectedFiles.get(0), new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm() {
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
        } else if (id == R.id.offline_delete) {
            if (!selectedFiles.isEmpty()) {
                confirmDelete(new ArrayList<>(selectedFiles));
            }
        }
    }

    private void confirmDelete(final List<File> files) {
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
                        for (File file : files) {
                            file.delete();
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
