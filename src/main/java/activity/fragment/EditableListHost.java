/*
 * Base for a list tab that owns edit mode. A long press or startEdit fills the shared selected
 * list, taps toggle items, and the edit bar's buttons select all, rename one item or delete the
 * selected items after a confirm dialog. Subclasses supply the items, map rows to items and do the
 * actual open, rename and delete. After each load they call onItemsLoaded so the selection drops
 * items that are gone. Deletes run on a worker thread and then call reloadData on the UI thread,
 * and a hosting DownloadActivity is told of every edit-mode, selection and menu change.
 */
package activity.fragment;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;
import com.prisario.browser.activity.DownloadActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.DialogHelper;
import app.ui.BrowserUtils;
import base.BaseFragment;
import listener.HistoryItemListener;
import theme.ThemeManager;
import util.ThreadUtils;

/**
 * A tab of DownloadActivity that lists items of type T (layout fragment_edit_list): a tap opens an
 * item, a long press starts edit mode, where taps select items and the bar below selects all,
 * renames one or deletes the selected ones after asking.
 */
public abstract class EditableListHost<T> extends BaseFragment implements HistoryItemListener, View.OnClickListener {

    /**
     * Final, so an adapter handed this list keeps reading the live selection; the list is only
     * cleared and refilled, never replaced.
     */
    protected final ArrayList<T> selected = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected View emptyView;
    /**
     * True between startEdit and exitEdit. While true, row taps select instead of open.
     */
    protected boolean editing;
    private View editBar;
    private View renameButton;
    private View deleteButton;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;

    // Every item of the list (not only those a search shows).
    protected abstract List<T> getItems();

    // The item a row shows, or null for a row of another kind.
    protected abstract T getItem(RecyclerView.ViewHolder holder);

    // Shows or hides the check boxes of the rows.
    protected abstract void setEditable(boolean editable);

    protected abstract void open(T item, int position);

    // Asks for the new name of the only selected item.
    protected abstract void rename(T item);

    // Runs on a worker thread.
    protected abstract void delete(T item);

    public abstract boolean isSearching();

    public abstract void closeSearch();

    /**
     * Every item may be renamed unless a subclass says otherwise.
     */
    protected boolean canRename(T item) {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_list;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, android.os.Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        emptyView = view.findViewById(R.id.list_empty);
        editBar = view.findViewById(R.id.edit_bar);
        view.findViewById(R.id.edit_select_all).setOnClickListener(this);
        selectAllIcon = view.findViewById(R.id.edit_select_all_icon);
        selectAllText = view.findViewById(R.id.edit_select_all_text);
        renameButton = view.findViewById(R.id.edit_rename);
        renameButton.setOnClickListener(this);
        deleteButton = view.findViewById(R.id.edit_delete);
        deleteButton.setOnClickListener(this);
    }

    public int getItemCount() {
        // Returns zero before initViews has run, so startEdit does nothing until the list exists.
        return recyclerView == null ? 0 : getItems().size();
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Enters edit mode with item (may be null) selected. An empty list has nothing to edit.
     */
    public void startEdit(T item) {
        if (getItemCount() == 0) {
            return;
        }
        // Search closes first, so edit mode works on the full item list.
        if (isSearching()) {
            closeSearch();
        }
        editing = true;
        selected.clear();
        // A null item enters edit mode with nothing selected.
        if (item != null) {
            selected.add(item);
        }
        editBar.setVisibility(View.VISIBLE);
        setEditable(true);
        // Every row rebinds so all check boxes appear together.
        recyclerView.getAdapter().notifyDataSetChanged();
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setEditMode(true);
        }
        updateSelection();
    }

    public void exitEdit() {
        // Repeated calls do nothing, so callers can end edit mode without checking first.
        if (!editing) {
            return;
        }
        editing = false;
        selected.clear();
        editBar.setVisibility(View.GONE);
        setEditable(false);
        recyclerView.getAdapter().notifyDataSetChanged();
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setEditMode(false);
        }
    }

    // Deleted items leave the selection; the bar follows.
    protected void onItemsLoaded() {
        // Items missing from the new list, matched by equals, leave the selection. A deleted or
        // renamed item then no longer counts toward the buttons.
        selected.retainAll(getItems());
        if (editing) {
            updateSelection();
        }
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).updateMenuVisibility();
        }
    }

    private void updateSelection() {
        int count = selected.size();
        // The count > 0 check keeps an empty list from showing as all selected.
        boolean allSelected = count > 0 && count == getItems().size();
        selectAllIcon.setImageResource(allSelected ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectAllText.setText(allSelected ? R.string.deselect_all : R.string.select_all);
        // Rename needs exactly one selected item that the subclass allows. For example, one
        // unfinished download keeps the button disabled.
        boolean canRename = count == 1 && canRename(selected.get(0));
        renameButton.setEnabled(canRename);
        ThemeManager.getInstance().applyEnabledTheme(renameButton, canRename);
        deleteButton.setEnabled(count > 0);
        ThemeManager.getInstance().applyEnabledTheme(deleteButton, count > 0);
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).updateSelectedTitle(count);
        }
    }

    /**
     * Leaves search, then edit mode; returns false when the page had neither open.
     */
    public boolean handleBackPressed() {
        // Returning true tells the caller the press was used. False lets the caller go on to its
        // own back handling.
        if (isSearching()) {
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
        T item = getItem(holder);
        if (item == null) {
            return;
        }
        if (editing) {
            // remove returns false when the item was not selected, so one tap toggles it in or
            // out.
            if (!selected.remove(item)) {
                selected.add(item);
            }
            // Only the tapped row redraws.
            recyclerView.getAdapter().notifyItemChanged(position);
            updateSelection();
        } else {
            open(item, position);
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        T item = getItem(holder);
        // A long press while already editing, or on a row without an item, changes nothing but is
        // still consumed.
        if (!editing && item != null) {
            startEdit(item);
        }
        return true;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent event) {
        // Returning false leaves touches to normal handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_select_all) {
            // Works as a toggle: with 2 of 3 selected, a press selects all 3, and a second press
            // clears them. An empty list counts as all selected and stays empty.
            boolean allSelected = selected.size() == getItems().size();
            selected.clear();
            if (!allSelected) {
                selected.addAll(getItems());
            }
            recyclerView.getAdapter().notifyDataSetChanged();
            updateSelection();
        } else if (id == R.id.edit_rename) {
            if (selected.size() == 1) {
                rename(selected.get(0));
            }
        } else if (id == R.id.edit_delete) {
            if (!selected.isEmpty()) {
                // Passes a copy, because exitEdit clears selected before the deletes run on the
                // worker thread.
                confirmDelete(new ArrayList<>(selected));
            }
        }
    }

    private void confirmDelete(final List<T> items) {
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(activity);
        params.title = activity.getString(R.string.delete);
        params.message = activity.getString(R.string.confirm_file_delete);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveText = activity.getString(R.string.confirm);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Edit mode ends on the UI thread before the worker starts, so the rows being
                // deleted can no longer be selected.
                exitEdit();
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        for (T item : items) {
                            delete(item);
                        }
                        // delete runs off the UI thread, so the reload is posted back to the UI
                        // thread after the last delete.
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
