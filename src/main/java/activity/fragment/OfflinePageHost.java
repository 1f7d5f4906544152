/*
 * Lists the .mht files in the web folder, sorted by the offline sort preference, and keeps the
 * full list in allFiles. showFiles gives the adapter either all of the files or only those
 * matching the search query. Search borrows the activity's find-on-page field: it rebinds the
 * field's buttons to this page each time search opens and adds one text watcher for the page's
 * lifetime, and searching and query decide whether that watcher acts. Edit mode, selection and
 * deletes come from EditableListHost, which calls back into open, rename and delete here.
 */
package activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import app.ui.AppPreferences;
import app.ui.BrowserUtils;
import app.ui.DialogUtils;
import holder.OfflineHolder;
import theme.ThemeManager;
import util.KeyboardUtils;

/**
 * The offline pages tab of DownloadActivity: the web pages saved as .mht files in the web folder,
 * in the order chosen in the sort menu. A tap opens the page in the browser; a long press starts
 * edit mode (select, rename, delete); search filters the pages by name.
 */
public class OfflinePageHost extends EditableListHost<File> {

    private OfflineAdapter adapter;
    /**
     * Shown instead of emptyView when a search matches nothing.
     */
    private View searchEmptyView;
    /**
     * Starts empty, so getItems does not return null before the first load.
     */
    private List<File> allFiles = new ArrayList<>();
    private boolean searching;
    /**
     * Keeps the text watcher from being added more than once; without it, each startSearch would
     * add another.
     */
    private boolean watching;
    /**
     * Null or empty means no filter.
     */
    private String query;

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initViews(view, inflater, savedInstanceState);
        adapter = new OfflineAdapter(activity);
        adapter.setCallback(this);
        adapter.setSelected(selected);
        recyclerView.setAdapter(adapter);
        searchEmptyView = view.findViewById(R.id.find_empty_view);
        reloadData();
    }

    // The saved pages, sorted as the offline sort preference says.
    @Override
    protected Object loadInBackground() {
        List<File> files = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, and the list then stays
        // empty.
        File[] list = new File(BrowserUtils.webFolderPath).listFiles();
        if (list != null) {
            for (File file : list) {
                // The extension is checked case-insensitively, so "page.MHT" counts; folders are
                // skipped.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".mht")) {
                    files.add(file);
                }
            }
        }
        // Read on every load, so a sort chosen in the menu takes effect with the next reloadData.
        final String sortBy = AppPreferences.getInstance().getString("prisario_offline_web_sort_by", "date");
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if ("fileName".equals(sortBy)) {
                    return a.getName().compareToIgnoreCase(b.getName());
                } else if ("totalSize".equals(sortBy)) {
                    // Comparing b before a puts the largest first, and the date line below puts
                    // the newest first the same way. Any other value, such as "type", falls back
                    // to date.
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
        showFiles();
        // While searching, this empty view stays hidden; searchEmptyView covers a search with no
        // match.
        emptyView.setVisibility(allFiles.isEmpty() && !searching ? View.VISIBLE : View.GONE);
        onItemsLoaded();
    }

    // Shows every page, or while searching those whose name holds the query.
    private void showFiles() {
        List<File> shown;
        // An empty query shows every page. Otherwise matching ignores case, so "news" shows
        // "News_today.mht".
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
            // When not filtering, the shown list is allFiles itself, not a copy.
            shown = allFiles;
            searchEmptyView.setVisibility(View.GONE);
        }
        // The adapter gets the query only while searching, and null otherwise.
        adapter.setQuery(searching ? query : null);
        adapter.setFiles(shown);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected List<File> getItems() {
        // Always returns the full list, so select all and the all-selected check count every page,
        // not only the matches. startEdit closes search before either one applies.
        return allFiles;
    }

    @Override
    protected File getItem(RecyclerView.ViewHolder holder) {
        return holder instanceof OfflineHolder ? ((OfflineHolder) holder).file : null;
    }

    @Override
    protected void setEditable(boolean editable) {
        adapter.setEditable(editable);
    }

    @Override
    public boolean isSearching() {
        return searching;
    }

    /**
     * Shows the search field in place of the title bar (the field the downloads tab uses too).
     */
    public void startSearch() {
        exitEdit();
        View root = activity.findViewById(android.R.id.content);
        final EditText input = root.findViewById(R.id.find_on_page_input);
        // These buttons are shared with the downloads tab, so the listeners are set again each
        // time search opens here.
        root.findViewById(R.id.find_on_page_close).setOnClickListener(this);
        root.findViewById(R.id.find_on_page_input_clear).setOnClickListener(this);
        // The keyboard's action key only hides the keyboard, since filtering already follows each
        // change.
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
                    // The watcher outlives the search and the field is shared, so text changes
                    // count only while this page is searching.
                    if (searching) {
                        query = s.toString();
                        View clear = activity.findViewById(R.id.find_on_page_input_clear);
                        clear.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);
                        showFiles();
                    }
                }
            });
        }
        // searching turns on before the setText("") below, so the watcher acts on it: query
        // becomes "", the clear button hides and every page shows.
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
        // Hidden while searching, in the same way onLoadFinished hides it.
        emptyView.setVisibility(View.GONE);
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setTabsAndScrollState(true);
        }
    }

    @Override
    public void closeSearch() {
        if (!searching) {
            return;
        }
        // Cleared before the setText("") below, so the watcher ignores that change.
        searching = false;
        query = null;
        View root = activity.findViewById(android.R.id.content);
        EditText input = root.findViewById(R.id.find_on_page_input);
        KeyboardUtils.hideKeyboard(input, activity);
        input.setText("");
        root.findViewById(R.id.find_on_page_input_layout).setVisibility(View.GONE);
        root.findViewById(R.id.download_tb).setVisibility(View.VISIBLE);
        showFiles();
        // The normal empty view comes back now that no search covers it.
        emptyView.setVisibility(allFiles.isEmpty() ? View.VISIBLE : View.GONE);
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setTabsAndScrollState(false);
            ((DownloadActivity) activity).updateMenuVisibility();
        }
    }

    // The browser opens the page; it starts first when this screen was opened on its own.
    @Override
    protected void open(File file, int position) {
        // Sends an explicit intent to MainActivity with the file's URI, and finish then closes
        // this screen behind it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), activity, MainActivity.class));
        activity.finish();
    }

    @Override
    protected void rename(File file) {
        DialogUtils.showRenameFileDialog(activity, file, new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm() {
                // Edit mode ends before the reload, so the list comes back without check boxes and
                // shows the new name.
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

    @Override
    protected void delete(File file) {
        // The base class calls this on a worker thread. A failed delete is ignored, and the file
        // then shows again on reload.
        file.delete();
    }

    // The search field's close and clear buttons, then the edit bar's.
    @Override
    public void onClick(View v) {
        // Any other id goes on to the edit bar's handling in the base class.
        int id = v.getId();
        if (id == R.id.find_on_page_close) {
            closeSearch();
        } else if (id == R.id.find_on_page_input_clear) {
            ((EditText) activity.findViewById(R.id.find_on_page_input)).setText("");
        } else {
            super.onClick(v);
        }
    }
}
