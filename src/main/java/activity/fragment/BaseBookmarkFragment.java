/*
 * A base screen for browsing bookmark folders, built on a RecyclerView whose adapter is filled by
 * loadInBackground and onLoadFinished with the children of the folder on top of folderStack. Taps
 * open a bookmark, enter a folder or toggle selection. A long press enters check mode, in which
 * selectedItems, the bottom bar buttons and the adapter are kept in step by updateSelectionUi and
 * refreshAdapter. Search runs through a BookmarkSearchBar held in actionMode, and backup and
 * import requests arrive as EventBus events. Subclasses supply the content view, the title and
 * selection-mode hooks.
 */
package activity.fragment;

import event.BookmarkImportEvent;
import event.BookmarkBackupEvent;
import event.CommandEvent;
import event.OpenBackgroundTabEvent;
import event.OpenIncognitoAction;
import event.OpenInNewTabAction;
import event.TextListEvent;
import event.UrlListBuilder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BookmarkAdapter;
import app.dialog.ActionMenu;
import app.dialog2.DialogHelper;
import app.ui.BrowserUtils;
import app.ui.DialogUtils;
import app.ui.DragCallback;
import app.ui.FragmentUtils;

import holder.BookmarkViewHolder;

import util.ClipboardUtils;
import tools.SharedCache;
import util.ThreadUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;

import listener.HistoryItemListener;

import util.CollectionUtils;
import util.PendingFlags;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;
import backup.BookmarkExporter;
import backup.BookmarkImporter;

import task.TaskExecutor;

import data.HistoryManager;

import search.BookmarkSearchBar;
import search.BrowserController;

import org.greenrobot.eventbus.EventBus;

import base.BaseFragment;

/**
 * Owns the shared selection state: checkMode gates every tap branch, and selectedItems is handed
 * to the adapter by reference, so each reassignment must be followed by refreshAdapter.
 */
public abstract class BaseBookmarkFragment extends BaseFragment implements
        View.OnClickListener, HistoryItemListener {

    /**
     * Key under which onSaveInstanceState stores selectedItems and from which updateData and
     * onLoadFinished read it back while checkMode is set.
     */
    public final String SELECT_DATA_KEY = "com.android.fragment.BookmarkFragment.SELECT_DATA_KEY";
    /**
     * Key for the adapter's item list, saved in onSaveInstanceState and read by onViewCreated when
     * the view is rebuilt from saved state.
     */
    public final String ITEM_DATA_KEY = "com.android.fragment.BookmarkFragment";

    public RecyclerView recyclerView;
    /**
     * Set only by startActionMode; while it reports isSearching, onLoadFinished hides the empty
     * view and keeps the adapter's selection.
     */
    public BookmarkSearchBar actionMode;
    public BookmarkAdapter adapter;
    /**
     * The adapter holds this same list through setSelectedItems, so toggles here show up after
     * refreshAdapter; exitCheckMode clears it in place.
     */
    protected ArrayList<BookmarkItem> selectedItems = new ArrayList<>();
    /**
     * allSelected is recomputed by updateSelectionUi and decides whether the select-all button
     * fills or empties the selection.
     */
    protected boolean allSelected, checkMode;
    /**
     * Built over a DragCallback with long-press drag turned off, so drags start only from
     * onItemTouch on the drag handle.
     */
    protected ItemTouchHelper touchHelper;
    protected View emptyView, bottomBar;
    protected View shareButton, deleteButton, moveButton, moreButton;
    protected TextView selectAllText;
    protected AppCompatImageView selectAllIcon;

    public abstract View getContentView();

    /**
     * Each item gives two lines, title then URL. The trailing newline is then removed, so two items
     * produce four lines with no blank line at the end. The list must not be empty: with no
     * newline, lastIndexOf returns -1 and deleteCharAt throws. Both callers pass at least one
     * item.
     */
    public String buildShareText(List<BookmarkItem> items){
        StringBuilder shareBody = new StringBuilder();
        for (BookmarkItem item : items) {
            shareBody.append(item.getTitle()).append("\n")
                    .append(item.getUrl()).append("\n");
        }
        shareBody.deleteCharAt(shareBody.lastIndexOf("\n"));
        return String.valueOf(shareBody);
    }

    /**
     * Hook that runs in onViewCreated before the shared views are looked up; the base version does
     * nothing.
     */
    protected void initViews(View view) {
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    /**
     * False until startActionMode has created the search bar, then follows its searching state.
     */
    public boolean isActionModeActive() {
        return actionMode != null && actionMode.isSearching();
    }

    /**
     * Pushes the current checkMode and selection reference into the adapter and redraws every row;
     * it is skipped before onViewCreated has built the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.setCheckMode(checkMode);
            adapter.setSelectedItems(selectedItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used on the restore path with one flat list, where onLoadFinished would receive folders and
     * bookmarks separately. In check mode it swaps in the saved selection before enterCheckMode,
     * so the restored rows come back ticked.
     */
    protected void updateData(List<BookmarkItem> data) {
        if (adapter != null) {
            adapter.setData(data);
            if (actionMode != null) {
                actionMode.refresh();
            }
            if (checkMode) {
                ArrayList<BookmarkItem> saved =
                        (ArrayList<BookmarkItem>) SharedCache.get(SELECT_DATA_KEY, true);
                if (saved != null) selectedItems = saved;
                enterCheckMode();
            }
            // Unlike onLoadFinished, this shows the empty view whenever the list is empty, even
            // during a search.
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            onSelectionChanged();

            refreshAdapter();
        }
    }

    /**
     * Recomputes allSelected and the enabled and themed state of the four bottom bar buttons from
     * the selection size. Example: 3 rows with 3 selected sets allSelected and shows the deselect
     * icon; with 0 rows and 0 selected the counts are also equal, so allSelected is true.
     */
    private void updateSelectionUi() {
        int count = CollectionUtils.count(selectedItems);
        onSelectedCountChanged(count);

        allSelected = adapter != null && count == adapter.getItemCount();

        selectAllIcon.setImageResource(allSelected
                ? R.drawable.ic_deselect_all
                : R.drawable.ic_select_all);
        selectAllText.setText(allSelected
                ? R.string.deselect_all
                : R.string.select_all);

        // Move, delete and more need at least one selected row; share also needs the selection to
        // hold no folder.
        boolean hasSelection = count != 0;

        moveButton.setEnabled(hasSelection);
        ThemeManager.getInstance().applyViewTheme(moveButton, hasSelection);

        // Only plain bookmarks can be shared as text, so one selected folder disables share even
        // with other rows selected.
        shareButton.setEnabled(hasSelection && hasNoFolders());
        ThemeManager.getInstance().applyViewTheme(shareButton, hasSelection && hasNoFolders());

        deleteButton.setEnabled(hasSelection);
        ThemeManager.getInstance().applyViewTheme(deleteButton, hasSelection);

        moreButton.setEnabled(hasSelection);
        ThemeManager.getInstance().applyViewTheme(moreButton, hasSelection);
    }

    protected void setBottomBarVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // type 1 marks a folder
    private boolean hasNoFolders() {
        for (BookmarkItem item : selectedItems)
            if (item.getType() == 1)
                return false;
        return true;
    }

    /**
     * Called after every selection or mode change so subclasses can update their own views.
     */
    protected abstract void onSelectionChanged();

    // type 0 is a single bookmark, anything else is a folder whose children are collected
    private void collectUrls(UrlListBuilder builder) {
        for (BookmarkItem item : selectedItems) {
            if (item.getType() == 0) {
                builder.add(item.getUrl());
            } else {
                List<BookmarkItem> tempList = new ArrayList<>();
                // A folder adds the URLs of the children that collectChildren places into the
                // temporary list, not the folder's own URL.
                HistoryManager.getInstance().collectChildren(tempList, item.getId());
                for (BookmarkItem child : tempList)
                    builder.add(child.getUrl());
            }
        }
    }

    /**
     * Same walk as collectUrls, but it fills the TextListEvent that the more menu posts for
     * opening in new tabs.
     */
    private void collectLinks(TextListEvent event) {
        for (BookmarkItem item : selectedItems) {
            if (item.getType() == 0) {
                event.add(item.getUrl());
            } else {
                List<BookmarkItem> tempList = new ArrayList<>();
                HistoryManager.getInstance().collectChildren(tempList, item.getId());
                for (BookmarkItem child : tempList)
                    event.add(child.getUrl());
            }
        }
    }

    /**
     * Flips the row's checkbox first and then reads the new state, so the item is added on check
     * and removed on uncheck.
     */
    private void toggleItemSelection(BookmarkViewHolder holder) {
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
        if (holder.checkBox.isChecked()) {
            selectedItems.add(holder.item);
        } else {
            selectedItems.remove(holder.item);
        }
        onSelectionChanged();
        updateSelectionUi();
    }

    public abstract void onSelectedCountChanged(int count);

    protected abstract void refreshTitle();

    protected abstract void setTitle(String title);

    protected abstract void setSelectMode(boolean selectMode);

    /**
     * Wraps one item in a list for shareItems. The list can be cleared afterwards because the
     * share text is already built into the Intent as a String.
     */
    public void shareItem(BookmarkItem item) {
        List<BookmarkItem> items = new ArrayList<>();
        items.add(item);
        shareItems(items);
        items.clear();
    }

    /**
     * Sends the titles and URLs as plain text through the system chooser. Request code 700 lets
     * onActivityResult leave check mode when the chooser returns, whatever the result.
     */
    public void shareItems(List<BookmarkItem> items) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.ac_share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(items));
        startActivityForResult(Intent.createChooser(shareIntent,
                context.getString(R.string.ac_share)), 700);
    }

    /**
     * Used for folders from the row menu; a confirmed rename leaves check mode and reloads the
     * current folder, while cancel and dismiss change nothing.
     */
    public void renameItem(BookmarkItem item) {
        DialogUtils.showRenameBookmarkDialog(context, this, item,
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        exitCheckMode();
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

    /**
     * Used for bookmarks by the menu's rename entry; it follows the same confirm path as
     * renameItem.
     */
    public void editItem(BookmarkItem item) {
        DialogUtils.showEditBookmarkDialog(context, this, item, new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm() {
                exitCheckMode();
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

    /**
     * Three routes: the row's more button opens a menu, which differs for folders and bookmarks; a
     * folder tap enters the folder; a bookmark tap opens its URL. In check mode both of the last
     * two toggle selection instead.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int pos) {
        if (!(holder instanceof BookmarkViewHolder)) return;

        final BookmarkViewHolder bookmarkHolder = (BookmarkViewHolder) holder;

        if (view.getId() == R.id.item_menu_more) {
            ActionMenu menu;

            // Folders get three entries, so positions 0 to 2 below map to rename, move and delete
            // in that order.
            if (bookmarkHolder.item.getType() == 1) {
                menu = new ActionMenu(context, new int[]{
                        R.string.rename, R.string.move, R.string.delete}, true);

                menu.setOnDismissListener(new ActionMenu.OnMenuDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                menu.setOnMenuItemSelectListener(new ActionMenu.OnMenuItemSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        switch (position) {
                            case 0: // Rename
                                renameItem(bookmarkHolder.item);
                                break;
                            case 1: // Move
                                // Move passes a one-item list to the folder tree screen, which is
                                // added over this fragment with a slide animation.
                                List<BookmarkItem> folder = new ArrayList<>();
                                folder.add(bookmarkHolder.item);
                                FragmentUtils.addFragment(context,
                                        new BookmarkFolderTreeFragment(BaseBookmarkFragment.this, folder),
                                        "BookmarkFolderTreeFragment",
                                        R.anim.right_in, R.anim.right_out);
                                break;
                            case 2: // Delete
                                DialogUtils.showDeleteDialog(context, new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // The folder delete runs off the UI thread; the reload is
                                        // posted back to the UI thread, while postBookmarkChanged
                                        // is posted from the background thread.
                                        ThreadUtils.runInBackground(new Runnable() {
                                            @Override
                                            public void run() {
                                                HistoryManager.getInstance().deleteFolder(bookmarkHolder.item);
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        reloadData();
                                                    }
                                                });
                                                postBookmarkChanged();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onDismiss() {
                                    }
                                }, getString(R.string.confirm_file_delete));
                                break;
                        }
                    }
                });
            } else {
                // Bookmarks get eight entries; the switch cases below must stay in the same order
                // as this array.
                menu = new ActionMenu(context, new int[]{
                        R.string.open_in_new_tab,
                        R.string.open_in_background,
                        R.string.open_in_incognito_tab,
                        R.string.copy_link,
                        R.string.rename,
                        R.string.move,
                        R.string.ac_share,
                        R.string.delete
                }, true);

                menu.setOnDismissListener(new ActionMenu.OnMenuDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                menu.setOnMenuItemSelectListener(new ActionMenu.OnMenuItemSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        switch (position) {
                            case 0: // Open in new tab
                                EventBus.getDefault().post(new OpenInNewTabAction(bookmarkHolder.item.getUrl()));
                                // The open actions set the last visit time to now and pass the item
                                // to updateBookmark.
                                bookmarkHolder.item.setLastVisitTime(System.currentTimeMillis());
                                HistoryManager.getInstance().updateBookmark(bookmarkHolder.item);
                                // New tab and incognito close the activity so the opened page
                                // shows; the background tab keeps the bookmark screen open.
                                closeActivity();
                                break;
                            case 1: // Open in background
                                EventBus.getDefault().post(new OpenBackgroundTabEvent(bookmarkHolder.item.getUrl()));
                                bookmarkHolder.item.setLastVisitTime(System.currentTimeMillis());
                                HistoryManager.getInstance().updateBookmark(bookmarkHolder.item);
                                break;
                            case 2: // Open in incognito tab
                                EventBus.getDefault().post(new OpenIncognitoAction(bookmarkHolder.item.getUrl()));
                                bookmarkHolder.item.setLastVisitTime(System.currentTimeMillis());
                                HistoryManager.getInstance().updateBookmark(bookmarkHolder.item);
                                closeActivity();
                                break;
                            case 3: // Copy link
                                ClipboardUtils.copyText(context, bookmarkHolder.item.getUrl());
                                ToastUtils.showToast(context, R.string.menu_copy_succeed);
                                // Copying a link also leaves check mode, though the menu can be
                                // opened outside it.
                                exitCheckMode();
                                break;
                            case 4: // Rename
                                editItem(bookmarkHolder.item);
                                break;
                            case 5: // Move
                                List<BookmarkItem> items = new ArrayList<>();
                                items.add(bookmarkHolder.item);
                                FragmentUtils.addFragment(context,
                                        new BookmarkFolderTreeFragment(BaseBookmarkFragment.this, items),
                                        "BookmarkFolderTreeFragment",
                                        R.anim.right_in, R.anim.right_out);
                                break;
                            case 6: // Share
                                shareItem(bookmarkHolder.item);
                                break;
                            case 7: // Delete
                                DialogUtils.showDeleteDialog(context, new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        ThreadUtils.runInBackground(new Runnable() {
                                            @Override
                                            public void run() {
                                                HistoryManager.getInstance().deleteBookmark(bookmarkHolder.item);
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        reloadData();
                                                    }
                                                });
                                                postBookmarkChanged();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onDismiss() {
                                    }
                                }, getString(R.string.confirm_file_delete));
                                break;
                        }
                    }
                });
            }

            // The menu is anchored to the tapped button, with its vertical offset set to the
            // button's top on screen.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            menu.show(view, Gravity.TOP | Gravity.END, 0, location[1]);

        } else if (bookmarkHolder.item.getType() == 1) {
            // Entering a folder: any active search is ended first, then the folder id is pushed so
            // loadInBackground queries its children. The folder's visit time is then updated.
            if (!checkMode) {
                if (isActionModeActive()) {
                    refreshEmptyState();
                }
                folderStack.push(bookmarkHolder.item.getId());
                setTitle(bookmarkHolder.item.getTitle());
                reloadData();

                bookmarkHolder.item.setLastVisitTime(System.currentTimeMillis());
                HistoryManager.getInstance().updateBookmark(bookmarkHolder.item);
            } else {
                toggleItemSelection(bookmarkHolder);
            }
        } else {
            // The URL is read from the adapter list at the holder's current position, while the
            // visit time is written to the holder's own item.
            List<BookmarkItem> items = adapter.getItems();
            if (!checkMode) {
                BookmarkItem item = items.get(bookmarkHolder.getAdapterPosition());
                BrowserController.getInstance().openUrl(item.getUrl(), false);

                bookmarkHolder.item.setLastVisitTime(System.currentTimeMillis());
                HistoryManager.getInstance().updateBookmark(bookmarkHolder.item);

                if (isActionModeActive()) {
                    refreshEmptyState();
                }
                closeActivity();
            } else {
                toggleItemSelection(bookmarkHolder);
            }
        }
    }

    /**
     * Always returns true, so the long press is consumed even for holders of other types.
     */
    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int pos) {
        if (!(holder instanceof BookmarkViewHolder)) return true;

        final BookmarkViewHolder bookmarkHolder = (BookmarkViewHolder) holder;
        if (!checkMode) {
            // The pressed row is added before enterCheckMode, so updateSelectionUi inside it
            // already counts one selected item.
            selectedItems.add(bookmarkHolder.item);
            enterCheckMode();
        } else {
            toggleItemSelection(bookmarkHolder);
        }
        return true;
    }

    /**
     * Starts a drag only on ACTION_DOWN over the drag handle, and only when the RecyclerView is
     * neither laying out nor animating. Returning false leaves the touch to the normal click
     * handling.
     */
    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int pos, MotionEvent e) {
        if (view.getId() == R.id.item_drag &&
                !recyclerView.isComputingLayout() &&
                !recyclerView.getItemAnimator().isRunning() &&
                e.getAction() == MotionEvent.ACTION_DOWN) {
            touchHelper.startDrag(holder);
        }
        return false;
    }

    /**
     * Registers for events, builds the list, the drag helper and the bottom bar, and then loads
     * data. This order matters: updateData and onLoadFinished use emptyView and the buttons, so
     * they must be looked up before the load at the end.
     */
    @Override
    protected void onViewCreated(View view, LayoutInflater inflater,
                                 Bundle savedInstanceState) {
        super.onViewCreated(view, inflater, savedInstanceState);
        // Balanced by the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // Reset here so a rebuilt view starts outside check mode unless the saved state turns it
        // back on below.
        checkMode = false;

        initViews(view);

        recyclerView = view.findViewById(R.id.bookmark_recycler);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BookmarkAdapter(context);
        adapter.setCheckMode(checkMode);
        adapter.setSelectedItems(selectedItems);
        adapter.setItemListener(this);

        recyclerView.setAdapter(adapter);

        DragCallback callback = new DragCallback(adapter, false);
        // Long-press drag is off so that a long press enters check mode instead of moving the row.
        callback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        emptyView = view.findViewById(R.id.bookmark_empty);

        bottomBar = view.findViewById(R.id.bottom_bar_layout);

        view.findViewById(R.id.bookmark_btn_select_all).setOnClickListener(this);
        selectAllIcon = view.findViewById(R.id.bookmark_btn_select_all_icon);
        selectAllText = view.findViewById(R.id.bookmark_btn_select_all_text);

        shareButton = view.findViewById(R.id.bookmark_btn_share);
        shareButton.setOnClickListener(this);

        deleteButton = view.findViewById(R.id.bookmark_btn_delete);
        deleteButton.setOnClickListener(this);

        moveButton = view.findViewById(R.id.bookmark_btn_move);
        moveButton.setOnClickListener(this);

        moreButton = view.findViewById(R.id.bookmark_btn_more);
        moreButton.setOnClickListener(this);

        // A fresh view loads from the database. A restored view takes checkMode and the item list
        // saved by onSaveInstanceState. Any exception on that path, such as a failed cast, falls
        // back to a fresh reload.
        try {
            if (savedInstanceState == null) {
                reloadData();
            } else {
                checkMode = savedInstanceState.getBoolean("IS_CHECK_MODULE", checkMode);
                updateData((List<BookmarkItem>) SharedCache.get(ITEM_DATA_KEY, true));
            }
        } catch (Exception e) {
            reloadData();
        }
    }

    // folders (type 1) first, then bookmarks (type 0)
    @Override
    protected Object loadInBackground() {
        // Both queries read the same top of folderStack, so pushes and pops must happen before
        // reloadData starts this load.
        return new List[]{
                HistoryManager.getInstance().queryChildren(folderStack.peek(), 1),
                HistoryManager.getInstance().queryChildren(folderStack.peek(), 0)
        };
    }

    /**
     * Receives the two-element array from loadInBackground: index 0 holds the folders and index 1
     * the bookmarks, and setItems takes them in that order.
     */
    @Override
    protected void onLoadFinished(Object data) {
        List<BookmarkItem>[] result = (List<BookmarkItem>[]) data;

        if (adapter != null) {
            adapter.setItems(result[0], result[1]);
            if (actionMode != null) {
                actionMode.refresh();
            }

            if (checkMode) {
                ArrayList<BookmarkItem> saved =
                        (ArrayList<BookmarkItem>) SharedCache.get(SELECT_DATA_KEY, true);
                if (saved != null) selectedItems = saved;

                enterCheckMode();
            }

            // During a search the empty view stays hidden even for an empty folder; otherwise it
            // shows only when the adapter has no rows.
            emptyView.setVisibility(
                    isActionModeActive() ? View.GONE :
                            (adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE));

            onSelectionChanged();

            // While searching the selection and rows are left untouched; otherwise the adapter's
            // selection is cleared and the rows are redrawn.
            if (!isActionModeActive()) {
                adapter.clearSelection();
                refreshAdapter();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 700 is the request code used by shareItems, so returning from the share chooser ends the
        // selection.
        if (requestCode == 700) {
            exitCheckMode();
        }
    }

    /**
     * Handles the bottom bar. Select all toggles between everything and nothing, share and delete
     * need a non-empty selection, more opens a two-entry open menu, and move hands the selection
     * to the folder tree.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bookmark_btn_select_all) {
            selectedItems.clear();
            // If everything was selected, the clear leaves the selection empty, so the same button
            // deselects. Example: 5 of 5 selected gives 0; 2 of 5 gives 5.
            if (!allSelected) selectedItems.addAll(adapter.getItems());
            updateSelectionUi();
            refreshAdapter();
            onSelectionChanged();
        } else if (id == R.id.bookmark_btn_share) {
            if (selectedItems == null || selectedItems.size() == 0) {
                ToastUtils.showToast(context, R.string.select_empty);
            } else {
                shareItems(selectedItems);
            }
        } else if (id == R.id.bookmark_btn_delete) {
            if (selectedItems == null || selectedItems.size() == 0) {
                ToastUtils.showToast(context, R.string.select_empty);
            } else {
                DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(context);
                params.title = context.getString(R.string.delete);
                params.message = context.getString(R.string.clear_data_warning);
                params.negativeText = context.getString(R.string.cancel);
                params.positiveText = context.getString(R.string.confirm);
                params.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bulk delete runs in the background on a copy of the selection, which
                        // taps may change meanwhile. The reload, leaving check mode and the UI
                        // refresh run together on the UI thread once the delete returns.
                        final List<BookmarkItem> deleted = new ArrayList<>(selectedItems);
                        // Deletes the copied list on a background thread, then posts the follow-up
                        // steps to the UI thread.
                        ThreadUtils.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                HistoryManager.getInstance().deleteBookmarks(deleted);
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reload is started before exitCheckMode, so
                                        // exitCheckMode clears the selection and hides the bar
                                        // while the new load is still running.
                                        reloadData();
                                        exitCheckMode();
                                        updateSelectionUi();
                                        postBookmarkChanged();
                                    }
                                });
                            }
                        });
                        dialog.dismiss();
                    }
                };
                DialogHelper.show(context, params);
            }
        } else if (id == R.id.bookmark_btn_more) {
            // Both entries collect URLs from the selection, expanding folders into their children,
            // and post the result as an event before closing the activity.
            int[] menuId = new int[]{
                    R.string.open_in_new_tab,
                    R.string.open_in_incognito_tab};
            ActionMenu menu = new ActionMenu(context, menuId, true);
            menu.setOnDismissListener(new ActionMenu.OnMenuDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            menu.setOnMenuItemSelectListener(new ActionMenu.OnMenuItemSelectListener() {
                @Override
                public void onSelect(int position) {
                    Object event;
                    switch (position) {
                        case 0: //open in new tab
                            event = new TextListEvent();
                            collectLinks((TextListEvent) event);
                            break;
                        case 1: //open in incognito tab
                            event = new UrlListBuilder();
                            collectUrls((UrlListBuilder) event);
                            break;
                        // Any other position returns early, so nothing is posted and the activity
                        // stays open.
                        default:
                            return;
                    }
                    EventBus.getDefault().post(event);
                    closeActivity();
                }
            });

            int[] location = new int[2];
            bottomBar.getLocationOnScreen(location);
            // Lifts the menu above the bottom bar by two menu item heights plus 19 pixels.
            // Example: with a 48 px item height the offset is 115, so the menu sits at the bar's
            // top minus 115.
            int offsetY = getResources().getDimensionPixelSize(R.dimen.main_menu_item_height) * 2 + 19;

            menu.show(v, Gravity.TOP | Gravity.END, 0, location[1] - offsetY);
        } else if (id == R.id.bookmark_btn_move) {
            // The folder tree screen receives the selectedItems list itself.
            if (selectedItems.size() != 0) {
                FragmentUtils.addFragment(context,
                        new BookmarkFolderTreeFragment(this, selectedItems),
                        "BookmarkFolderTreeFragment", R.anim.right_in, R.anim.right_out);
            }
            // Runs whether or not anything was selected, so tapping move always ends check mode.
            exitCheckMode();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Exports the folder currently on top of folderStack to the path in the event, on the
     * TaskExecutor. Each callback returns early if the activity is already destroyed, so no toast
     * is shown on a dead context.
     */
    public void onEvent(BookmarkBackupEvent event) {
        BookmarkExporter exporter = new BookmarkExporter(event.getPath())
                .setParentId(folderStack.peek())
                .setCallback(new BookmarkExporter.ExportCallback() {
                    @Override
                    public void onFailure() {
                        if (context.isDestroyed()) return;
                        ToastUtils.showToast(context, R.string.bookmarks_exported_failed);
                    }

                    @Override
                    public void onSuccess() {
                        if (context.isDestroyed()) return;
                        ToastUtils.showToast(context, R.string.bookmarks_exported_successfully);
                    }
                });
        TaskExecutor.getInstance().execute(exporter);
    }

    /**
     * Imports from the event's path on the TaskExecutor. A successful import leaves check mode and
     * reloads, so new entries in the open folder appear.
     */
    public void onEvent(BookmarkImportEvent event) {
        BookmarkImporter importer = new BookmarkImporter(event.getPath())
                .setCallback(new BookmarkImporter.ImportCallback() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showToast(context, R.string.bookmarks_imported_failed);
                    }

                    @Override
                    public void onSuccess() {
                        if (context.isDestroyed()) return;
                        exitCheckMode();
                        reloadData();
                        ToastUtils.showToast(context, R.string.bookmarks_imported_successfully);
                    }
                });
        TaskExecutor.getInstance().execute(importer);
    }

    /**
     * Stores the flag that onViewCreated reads back, plus the item list and selection under the
     * two keys that the restore path reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_CHECK_MODULE", checkMode);

        if (adapter != null) {
            PendingFlags.save(ITEM_DATA_KEY, adapter.getItems());
        }

        PendingFlags.save(SELECT_DATA_KEY, selectedItems);
    }

    /**
     * Passes the theme refresh on to the search bar when one has been created.
     */
    @Override
    public void refreshBackground() {
        super.refreshBackground();
        if (actionMode != null) {
            actionMode.updateBackground();
        }
    }

    /**
     * Pops before reloading so the next query reads the parent folder's id; the title is refreshed
     * for that folder.
     */
    public void onBackPressed() {
        folderStack.pop();
        refreshTitle();
        reloadData();
    }

    /**
     * Has no effect while the adapter is missing or empty, so an empty folder never shows the
     * bottom bar. Otherwise it turns on selection mode, syncs the buttons and rows, and ends any
     * search.
     */
    public void enterCheckMode() {
        if (adapter != null) {
            if (adapter.getItemCount() != 0) {
                checkMode = true;
                setSelectMode(true);
                onSelectionChanged();
                updateSelectionUi();
                setBottomBarVisible(true);
                refreshAdapter();
                if (isActionModeActive()) {
                    refreshEmptyState();
                }
            }
        }
    }

    /**
     * Leaves check mode first, so selection and search are never active together, then builds a
     * new search bar over the content view and starts searching. It does nothing if the subclass
     * returns no content view.
     */
    public void startActionMode() {
        if (checkMode) {
            exitCheckMode();
        }

        View view = getContentView();
        if (view != null) {
            // When nested in a BookmarkHistoryFragment, the parent is told to intercept clicks
            // while the search is shown.
            if (getParentFragment() instanceof BookmarkHistoryFragment) {
                ((BookmarkHistoryFragment) getParentFragment()).setInterceptClickable(true);
            }

            actionMode = new BookmarkSearchBar(this, view, getView());
            actionMode.restoreToolbar();
            actionMode.updateBackground();
            actionMode.refresh();
            actionMode.enterSearch();
        }
    }

    /**
     * Does nothing when check mode is already off. Otherwise it clears the selection in place, so
     * the adapter's shared reference empties too, then hides the bottom bar and redraws.
     */
    public void exitCheckMode() {
        if (checkMode) {
            checkMode = false;
            selectedItems.clear();
            setSelectMode(false);
            onSelectionChanged();
            updateSelectionUi();
            setBottomBarVisible(false);
            refreshAdapter();
        }
    }

    /**
     * Ends any search and then shows the empty view only if the adapter exists and has no rows.
     */
    public void refreshEmptyState() {
        if (actionMode != null) {
            actionMode.exitSearch();
        }
        emptyView.setVisibility(
                adapter != null && adapter.getItemCount() == 0
                        ? View.VISIBLE : View.GONE);
    }

    /**
     * Finishes the host activity; used after opening a URL in the foreground so the browser page
     * shows.
     */
    public void closeActivity() {
        context.finish();
    }

    /**
     * Posts a CommandEvent initialised with null and 107. It can be called from a
     * background thread, as the delete paths do.
     */
    protected static void postBookmarkChanged() {
        CommandEvent event = new CommandEvent();
        event.init(null, 107);
        EventBus.getDefault().post(event);
    }
}
