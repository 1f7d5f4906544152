/*
 * Shows the browsing history as a date-grouped list and lets the user open, bookmark, share and
 * delete entries, one at a time from a per-row menu or several at once in an edit mode with
 * checkboxes. loadInBackground fetches the items from HistoryManager, and onLoadFinished hands
 * them to the adapter, refreshes the parent fragment's menu and any guide, and re-enters edit mode
 * when the flag is set. editMode and selectedItems are the shared state: refreshAdapter pushes
 * them into the adapter, and updateSelectionState mirrors them in the edit bar and the parent's
 * count. Across recreation, the edit flag goes into the Bundle and both lists go into
 * PendingFlags, to be read back in initViews and onLoadFinished. Bookmark toggles change the row
 * at once, and DelayHandler writes them to HistoryManager on a background thread after a 300 ms
 * delay.
 */
package activity.fragment;

import event.OpenBackgroundTabEvent;
import event.OpenIncognitoAction;
import event.OpenInNewTabAction;
import event.TextListEvent;
import event.UrlListBuilder;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HistoryAdapter;
import app.dialog.ActionMenu;
import app.ui.BrowserUiUtils;
import app.ui.DialogUtils;

import holder.HistoryViewHolder;

import util.ClipboardUtils;
import util.ThreadUtils;

import com.android.webviewlib.entity.UserHistoryItem;
import com.explore.web.browser.R;

import listener.HistoryItemListener;

import util.CollectionUtils;
import util.PendingFlags;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;
import data.HistoryManager;
import search.BrowserController;
import search.HistoryGuide;
import org.greenrobot.eventbus.EventBus;
import base.BaseFragment;

/**
 * BookmarkHistoryFragment的子项历史记录列表
 */
public class HistoryStyleBFragment extends BaseFragment implements View.OnClickListener, HistoryItemListener {


    /**
     * PendingFlags key for the full item list saved by onSaveInstanceState; initViews reads it
     * back with get(key, true).
     */
    private final String itemDataKey = "activity.fragment.HistoryStyleBFragment";
    /**
     * PendingFlags key for the saved selection, read back in onLoadFinished only when the edit
     * flag was restored as true.
     */
    private final String selectDataKey = "activity.fragment.HistoryStyleBFragment.SELECT_DATA_KEY";

    /**
     * Holds two views of the data: the date-grouped display rows, and the flat list returned by
     * getAllItems that select-all and the delete check compare against.
     */
    public HistoryAdapter adapter;
    private boolean editMode;//编辑模式
    /**
     * True when the selection size equals the number of all items; only updateSelectionState
     * recomputes it, and onClick uses it to decide whether select-all fills or empties the
     * selection.
     */
    private boolean allSelected;
    public ArrayList<UserHistoryItem> selectedItems;

    private View historyEmptyView;
    private AppCompatImageView emptyIcon;

    private View editLayout;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;
    private ViewGroup shareButton, deleteButton;

    /**
     * Stays null until initGuide creates it; onLoadFinished refreshes it and updateEmptyView hides
     * it.
     */
    public HistoryGuide guide;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_style_b;
    }

    @Override
    protected void initViews(@NonNull View rootView, @NonNull LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        selectedItems = new ArrayList<>();
        editMode = false;

        RecyclerView recyclerView = rootView.findViewById(R.id.history_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new HistoryAdapter(activity);
        adapter.setEditMode(editMode);
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);

        editLayout = rootView.findViewById(R.id.layout_edit);
        rootView.findViewById(R.id.select_all).setOnClickListener(this);
        selectAllIcon = rootView.findViewById(R.id.select_all_icon);
        selectAllText = rootView.findViewById(R.id.select_all_text);
        shareButton = rootView.findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        deleteButton = rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        rootView.findViewById(R.id.more).setOnClickListener(this);

        historyEmptyView = rootView.findViewById(R.id.history_empty);
        emptyIcon = rootView.findViewById(R.id.history_empty_icon);


        // Reads the item list onSaveInstanceState stored under itemDataKey. The fragment restores
        // from it only when it is being recreated and the list is present; otherwise it reloads
        // from HistoryManager.
        Object data = PendingFlags.get(itemDataKey, true);
        if (savedInstanceState != null && data != null) {
            // Restore the edit flag before onLoadFinished, so that onLoadFinished re-enters edit
            // mode and brings back the saved selection.
            editMode = savedInstanceState.getBoolean("IS_CHECK_MODULE", editMode);
            onLoadFinished(data);
        } else {
            reloadData();
        }
    }


    @Override
    protected Object loadInBackground() {
        return HistoryManager.getInstance().getHistoryItems();
    }

    @Override
    protected void onLoadFinished(Object data) {
        if (adapter != null) {
            // data is either the result of loadInBackground or the list restored from
            // PendingFlags, so both must be a List of UserHistoryItem.
            List<UserHistoryItem> items = (List<UserHistoryItem>) data;
            adapter.setDisplayItems(BrowserUiUtils.groupHistoryByDate(activity, items));
            adapter.setAllItems(items);
            refreshAdapter();
            if (getParentFragment() instanceof BookmarkHistoryFragment) {
                ((BookmarkHistoryFragment) getParentFragment()).updateMenu();
            }
            if (guide != null) {
                guide.refresh();
            }
            // In edit mode, a saved selection replaces the current one only when PendingFlags
            // still holds it, and enterEditMode then redraws the bar. This also runs on reloads
            // after a delete, when nothing is stored under the key.
            if (editMode) {
                ArrayList<UserHistoryItem> list = (ArrayList<UserHistoryItem>) PendingFlags.get(selectDataKey, true);
                if (list != null) {
                    selectedItems = list;
                }
                enterEditMode();
            }
            // Evaluated after the new rows are set, so the empty view follows the list just
            // loaded.
            historyEmptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 800 is the request code shareItems passes with the share chooser, so returning from a
        // share ends edit mode whatever the result code.
        if (requestCode == 800) {
            exitEditMode();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Always clears first and refills only when not all were selected, so the same button
        // toggles. Example: 5 items with 2 selected gives allSelected false, the selection becomes
        // all 5, and updateSelectionState then sets allSelected to true.
        if (id == R.id.select_all) {
            selectedItems.clear();
            if (!allSelected) {
                // 全部选中
                selectedItems.addAll(adapter.getAllItems());
            }
            updateSelectionState();
            refreshAdapter();
        } else if (id == R.id.share) {
            shareItems(selectedItems);
        } else if (id == R.id.btn_delete) {
            // An empty selection gets a toast instead of the confirmation dialog.
            if (selectedItems == null || selectedItems.size() == 0) {
                ToastUtils.show(activity, R.string.select_empty);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_history)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                HistoryManager.getInstance().deleteItems(selectedItems);
                                // Checked before reloadData, while the adapter still holds the
                                // list from before the delete. Example: 3 items, all 3 selected,
                                // so containsAll is true and edit mode ends (which also clears the
                                // selection).
                                if (selectedItems.containsAll(adapter.getAllItems())) {
                                    // 本次删除记录后没有剩余项，退出编辑模式
                                    exitEditMode();
                                }
                                reloadData();
                                selectedItems.clear();
                                updateSelectionState();
                            }
                        })
                        .show();
                // The dialog theme is applied to the dialog returned by show().
                DialogUtils.applyDialogTheme(dialog, activity);
            }
        } else if (id == R.id.more) {
            int[] actionArray;
            // Exactly one selected item gets four actions, including background tab and copy link,
            // which act only on the first item. Any other count, zero included, gets the two list
            // actions.
            if (CollectionUtils.size(selectedItems) == 1) {
                actionArray = new int[]{
                        R.string.open_in_new_tab,
                        R.string.open_in_background,
                        R.string.open_in_incognito_tab,
                        R.string.copy_link
                };
            } else {
                actionArray = new int[]{
                        R.string.open_in_new_tab,
                        R.string.open_in_incognito_tab
                };
            }
            ActionMenu actionMenu = new ActionMenu(activity, actionArray, true);
            actionMenu.setOnDismissListener(new ActionMenu.OnMenuDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            // The listener is chosen with the same count test as the action array, so each
            // position matches the label shown at that index.
            actionMenu.setOnItemSelectListener(CollectionUtils.size(selectedItems) == 1 ? new ActionMenu.OnMenuItemSelectListener() {
                @Override
                public void onSelect(int position) {
                    Object event = null;
                    // New tab (0) and incognito (2) post one event carrying every selected URL and
                    // then finish the activity; background tab posts and returns without
                    // finishing.
                    if (position == 0) {
                        TextListEvent textListEvent = new TextListEvent();
                        event = textListEvent;
                        for (UserHistoryItem item : selectedItems) {
                            textListEvent.add(item.getUrl());
                        }
                    } else if (position == 1) {
                        EventBus.getDefault().post(new OpenBackgroundTabEvent(selectedItems.get(0).getUrl()));
                        return;
                    } else if (position == 2) {
                        UrlListBuilder urlListBuilder = new UrlListBuilder();
                        event = urlListBuilder;
                        for (UserHistoryItem item : selectedItems) {
                            urlListBuilder.add(item.getUrl());
                        }
                    } else if (position == 3) {
                        ClipboardUtils.copyText(activity, selectedItems.get(0).getUrl());
                        ToastUtils.show(activity, R.string.menu_copy_succeed);
                        exitEditMode();
                        return;
                    } else {
                        return;
                    }
                    EventBus.getDefault().post(event);
                    activity.finish();
                }
            } : new ActionMenu.OnMenuItemSelectListener() {
                @Override
                public void onSelect(int position) {
                    Object event = null;
                    if (position == 0) {
                        TextListEvent textListEvent = new TextListEvent();
                        event = textListEvent;
                        for (UserHistoryItem item : selectedItems) {
                            textListEvent.add(item.getUrl());
                        }
                    } else if (position == 1) {
                        UrlListBuilder urlListBuilder = new UrlListBuilder();
                        event = urlListBuilder;
                        for (UserHistoryItem item : selectedItems) {
                            urlListBuilder.add(item.getUrl());
                        }
                    } else {
                        return;
                    }
                    EventBus.getDefault().post(event);
                    activity.finish();
                }
            });
            int[] point = new int[2];
            editLayout.getLocationOnScreen(point);
            // Places the menu above the edit bar by subtracting its height (item height times
            // action count) and 19 px more from the bar's top. Example: bar top 1800, item height
            // 48, 4 actions gives 1800 - 192 - 19 = 1589.
            actionMenu.show(view, Gravity.TOP | Gravity.END, 0, point[1] - getResources().getDimensionPixelSize(R.dimen.main_menu_item_height) * actionArray.length - 19);
        }
    }

    /**
     * Pushes the edit flag and the selection into the adapter and redraws every row; call it after
     * any change to either that the checkboxes must show.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setEditMode(editMode);
            adapter.setSelectedItems(selectedItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the count to the parent, recomputes allSelected, and enables share and delete only
     * when something is selected. With no items and no selection, 0 equals 0, so allSelected is
     * true and the button shows deselect.
     */
    private void updateSelectionState() {
        int size = CollectionUtils.size(selectedItems);
        if (getParentFragment() instanceof BookmarkHistoryFragment) {
            ((BookmarkHistoryFragment) getParentFragment()).setSelectedCount(size);
        }
        boolean enabled = size != 0;
        allSelected = size == adapter.getAllItems().size();
        selectAllIcon.setImageResource(allSelected ? R.drawable.ic_deselect_all : R.drawable.ic_select_all);
        selectAllText.setText(allSelected ? R.string.deselect_all : R.string.select_all);

        shareButton.setEnabled(enabled);
        ThemeManager.getInstance().applyEnabledTheme(shareButton, enabled);
        deleteButton.setEnabled(enabled);
        ThemeManager.getInstance().applyEnabledTheme(deleteButton, enabled);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_CHECK_MODULE", editMode);
        // Only the edit flag goes into the Bundle. The item list and the selection are kept in
        // PendingFlags and read back in initViews and onLoadFinished.
        PendingFlags.put(itemDataKey, adapter.getAllItems());
        // The selection is stored even outside edit mode, but onLoadFinished reads it back only
        // when the restored edit flag is true.
        PendingFlags.put(selectDataKey, selectedItems);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, final View view, int position) {
        if (holder instanceof HistoryViewHolder) {
            final HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
            int id = view.getId();
            if (id == R.id.bookmark_layout) {
                if (historyHolder.item != null) {
                    toggleBookmark(historyHolder);
                }
            } else if (id == R.id.item_menu_more) {
                // The count field serves as the bookmark flag here: toggleBookmark keeps it at 0
                // or 1, and 1 selects the menu with cancel_bookmark.
                showItemMenu(historyHolder, view, historyHolder.item.getCount() == 1);
            } else {
                if (editMode) {
                    toggleChecked(historyHolder);
                } else {
                    // Looks the item up by adapter position in getItems, the display list, not in
                    // the flat all-items list.
                    UserHistoryItem item = adapter.getItems().get(historyHolder.getAdapterPosition());
                    BrowserController.getInstance().loadUrl(item.getUrl(), false);
                    // A showing guide is hidden before the activity finishes.
                    if (isGuideShowing()) {
                        // 引导中，关闭引导
                        updateEmptyView();
                    }
                    activity.finish();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
            if (editMode) {
                toggleChecked(historyHolder);
            } else {
                selectedItems.add(historyHolder.item);
                enterEditMode();
                updateSelectionState();
            }
        }
        return true;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent motionEvent) {
        return false;
    }


    /**
     * Flips the holder's checkbox directly, without a full refreshAdapter, and adds or removes the
     * item to match.
     */
    private void toggleChecked(HistoryViewHolder historyHolder) {
        boolean checked = !historyHolder.checkBox.isChecked();
        historyHolder.checkBox.setChecked(checked);
        if (checked) {
            selectedItems.add(historyHolder.item);
        } else {
            selectedItems.remove(historyHolder.item);
        }
        updateSelectionState();
    }

    private void toggleBookmark(HistoryViewHolder historyHolder) {
        // Flips the flag between 0 and 1 and updates the icon at once; only the storage write is
        // delayed.
        historyHolder.item.setCount(historyHolder.item.getCount() == 0 ? 1 : 0);
        historyHolder.bookmarkIcon.setSelected(historyHolder.item.getCount() != 0);
        // Each row gets its own message code (layout position + 100), and removing a pending one
        // first merges taps within 300 ms into one write of the final state. Example: row 3 uses
        // code 103, so two quick taps leave a single write with the original value.
        int messageWhat = historyHolder.getLayoutPosition() + 100;
        delayHandler.removeMessages(messageWhat);
        Message msg = delayHandler.obtainMessage();
        msg.what = messageWhat;
        // arg1 100 marks the message as a bookmark write; handleMessage checks it together with
        // what >= 100.
        msg.arg1 = 100;
        msg.obj = historyHolder.item;
        delayHandler.sendMessageDelayed(msg, 300);
    }

    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * constructs the fragment.
     */
    private final DelayHandler delayHandler = new DelayHandler();

    @SuppressLint("HandlerLeak")
    public static class DelayHandler extends Handler {

        DelayHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what >= 100) {
                if (msg.arg1 == 100) {
                    final UserHistoryItem historyItem = (UserHistoryItem) msg.obj;
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // A count of 0 writes the URL with addToHistory, and any other count
                            // writes the whole item with updateHistory, both off the main thread.
                            if (historyItem.getCount() == 0) {
                                HistoryManager.getInstance().addToHistory(historyItem.getUrl());
                            } else {
                                HistoryManager.getInstance().updateHistory(historyItem);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds seven actions whose first label depends on isBookmark; positions follow the array
     * order. New tab and incognito post an event and finish the activity, while background, copy,
     * share and delete keep it open.
     */
    private void showItemMenu(final HistoryViewHolder holder, View anchor, boolean isBookmark) {
        int[] actionArray;
        if (isBookmark) {
            actionArray = new int[]{
                    R.string.cancel_bookmark,
                    R.string.open_in_new_tab,
                    R.string.open_in_background,
                    R.string.open_in_incognito_tab,
                    R.string.copy_link,
                    R.string.ac_share,
                    R.string.delete
            };
        } else {
            actionArray = new int[]{
                    R.string.add_to_bookmark,
                    R.string.open_in_new_tab,
                    R.string.open_in_background,
                    R.string.open_in_incognito_tab,
                    R.string.copy_link,
                    R.string.ac_share,
                    R.string.delete
            };
        }
        final ActionMenu actionMenu = new ActionMenu(activity, actionArray, true);
        actionMenu.setOnDismissListener(new ActionMenu.OnMenuDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        actionMenu.setOnItemSelectListener(new ActionMenu.OnMenuItemSelectListener() {
            @Override
            public void onSelect(int position) {
                Object event = null;
                if (position == 0) {
                    toggleBookmark(holder);
                    return;
                } else if (position == 1) {
                    event = new OpenInNewTabAction(holder.item.getUrl());
                } else if (position == 2) {
                    EventBus.getDefault().post(new OpenBackgroundTabEvent(holder.item.getUrl()));
                    return;
                } else if (position == 3) {
                    event = new OpenIncognitoAction(holder.item.getUrl());
                } else if (position == 4) {
                    ClipboardUtils.copyText(activity, holder.item.getUrl());
                    ToastUtils.show(activity, R.string.menu_copy_succeed);
                    return;
                } else if (position == 5) {
                    shareItem(holder.item);
                    return;
                } else if (position == 6) {
                    DialogUtils.showDeleteDialog(activity, new DialogUtils.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            // Runs only after the user confirms, and reloadData then rebuilds the
                            // list without the deleted row.
                            HistoryManager.getInstance().deleteItem(holder.item);
                            reloadData();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    }, getString(R.string.confirm_file_delete));
                    return;
                } else {
                    return;
                }
                EventBus.getDefault().post(event);
                activity.finish();
            }
        });
        int[] point = new int[2];
        anchor.getLocationOnScreen(point);
        // The menu is anchored at the tapped button's vertical position on screen.
        actionMenu.show(anchor, Gravity.TOP | Gravity.END, 0, point[1]);
    }

    /**
     * Wraps one item in a list so both share paths go through shareItems; clearing afterwards is
     * fine because the text is already held in the intent as a String.
     */
    private void shareItem(UserHistoryItem item) {
        List<UserHistoryItem> singleItem = new ArrayList<>();
        singleItem.add(item);
        shareItems(singleItem);
        singleItem.clear();
    }

    /**
     * Sends the titles and URLs as plain text through a system chooser started with request code
     * 800, which onActivityResult uses to leave edit mode.
     */
    private void shareItems(List<UserHistoryItem> items) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ac_share));
        String shareText = buildShareText(items);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooserIntent = Intent.createChooser(intent, activity.getString(R.string.ac_share));
        startActivityForResult(chooserIntent, 800);
    }

    /**
     * Writes each item as a title line followed by a URL line, then removes the final newline.
     * Example: items (A, a) and (B, b) give "A\na\nB\nb". An empty list makes lastIndexOf return
     * -1, and deleteCharAt throws StringIndexOutOfBoundsException for that index.
     */
    private String buildShareText(List<UserHistoryItem> items) {
        StringBuilder shareText = new StringBuilder();
        for (UserHistoryItem item : items) {
            shareText.append(item.getTitle()).append("\n").append(item.getUrl()).append("\n");
        }
        shareText.deleteCharAt(shareText.lastIndexOf("\n"));
        return shareText.toString();
    }

    public boolean isGuideShowing() {
        return guide != null && guide.isShowing();
    }

    @Override
    public void onEmpty() {
        // Keeps the base empty-state handling and then swaps in the history image.
        super.onEmpty();
        emptyIcon.setImageResource(R.drawable.no_data_history);
    }

    public void enterEditMode() {
        // Does nothing while there are no rows; otherwise it sets the flag, updates the bar and
        // the parent, shows the edit bar, redraws, and hides any showing guide.
        if (adapter.getItemCount() == 0) {
            return;
        }
        editMode = true;
        updateSelectionState();
        if (getParentFragment() instanceof BookmarkHistoryFragment) {
            ((BookmarkHistoryFragment) getParentFragment()).setEditMode(true);
        }
        editLayout.setVisibility(View.VISIBLE);
        refreshAdapter();
        if (isGuideShowing()) {
            updateEmptyView();
        }
    }

    public void initGuide() {
        // Leaves edit mode first so the guide starts from the normal list. The guide is created
        // only under BookmarkHistoryFragment, which supplies its root view and blocks clicks until
        // updateEmptyView releases them.
        if (editMode) {
            exitEditMode();
        }
        if (getParentFragment() instanceof BookmarkHistoryFragment) {
            ((BookmarkHistoryFragment) getParentFragment()).setInterceptClickable(true);
            guide = new HistoryGuide(this, ((BookmarkHistoryFragment) getParentFragment()).rootView, getView());
            guide.init();
            guide.show();
            guide.refresh();
            guide.bindListeners();
        }
    }

    public void exitEditMode() {
        // Acts only while in edit mode. The selection is cleared before updateSelectionState so
        // the parent and the bar both show zero.
        if (editMode) {
            editMode = false;
            selectedItems.clear();
            updateSelectionState();
            if (getParentFragment() instanceof BookmarkHistoryFragment) {
                ((BookmarkHistoryFragment) getParentFragment()).setEditMode(false);
            }
            editLayout.setVisibility(View.GONE);
            refreshAdapter();
        }
    }

    public void updateEmptyView() {
        // Hides the guide, releases the parent's click blocking, and shows the empty view when the
        // adapter has no rows.
        if (guide != null) {
            guide.hide();
        }
        if (getParentFragment() instanceof BookmarkHistoryFragment) {
            ((BookmarkHistoryFragment) getParentFragment()).setInterceptClickable(false);
        }
        historyEmptyView.setVisibility(adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public boolean isEditMode() {
        return editMode;
    }
}
