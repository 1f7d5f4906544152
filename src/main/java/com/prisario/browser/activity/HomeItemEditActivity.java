/*
 * Shows the stored home-page shortcuts in a vertical list where each row can be reordered by
 * dragging its handle, edited in a title-and-address dialog, or deleted after a confirmation.
 * Items are read from BookmarkDbManager on a worker thread and handed to ItemEditAdapter on the
 * main thread. From then on the adapter's list is the single copy that swaps, edits and deletes
 * change in place. Each change is also written back through BookmarkDbManager and sets the result
 * to RESULT_OK, so the calling screen can tell the home items changed. ItemViewHolder binds one
 * item and loads its icon, falling back to a colored initial when the load fails.
 */
package com.prisario.browser.activity;

import com.bumptech.glide.load.engine.GlideException;

import app.adapter.HomeAdapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.ClipboardUtils;
import util.ThreadUtils;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import browser.migrate.BookmarkDbManager;

import home.HomeItem;

import image.ImageLoader;

import util.KeyboardUtils;
import util.MainHandler;
import util.ToastUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import theme.ThemeManager;

import app.ui.BrowserUtils;
import app.ui.DragCallback;
import app.ui.DrawableHelper;
import app.ui.PositionChecker;

import app.dialog2.DialogHelper;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import v1.StatusBarUtil;

import com.bumptech.glide.load.DataSource;

public class HomeItemEditActivity extends WebBaseActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ItemEditAdapter adapter;
    /**
     * Drives drag moves. It is created in initView and used in ItemViewHolder.onTouch, so a drag
     * can only start once initView has run.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Runs on the worker thread started by loadItems. Posting to the main handler keeps setItems
     * and its notifyDataSetChanged on the UI thread.
     */
    private void refreshAdapter(final List<HomeItem> items) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setItems(items);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_item_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarTransparent(true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ItemEditAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // Long-press dragging is switched off on the next line, so a drag can only begin from the
        // handle touch in ItemViewHolder.onTouch.
        DragCallback dragCallback = new DragCallback(null, false);
        dragCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Loading starts after the adapter is attached. Until refreshAdapter's post arrives, the
        // list shows the adapter's initial empty list.
        loadItems();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Called after super so the toolbar takes the colors of the theme that is now current.
        ThemeManager.getInstance().applyToolbar(toolbar);
    }


    public void loadItems() {
        // Read the items off the main thread, then hand them to the adapter
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                refreshAdapter(BookmarkDbManager.getInstance().getHomeItems());
            }
        });
    }

    /**
     * Opens a dialog prefilled with the item's title and address. On confirm, both fields must be
     * non-empty; then the item object itself is updated, saved and its row redrawn. The holder is
     * passed so the row is refreshed at its current adapter position, which can differ from where
     * it was bound if rows were dragged since.
     */
    @SuppressLint("InflateParams")
    public void showEditDialog(final ItemViewHolder holder, final HomeItem item) {
        DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(this);
        params.title = getString(R.string.edit);
        params.negativeText = getString(R.string.cancel);
        params.positiveText = getString(R.string.confirm);
        View view = getLayoutInflater().inflate(R.layout.dialog_update_item_title_url, null);
        params.customView = view;
        final AppCompatEditText titleEdit = (AppCompatEditText) view.findViewById(R.id.edit_title);
        final AppCompatEditText addressEdit = (AppCompatEditText) view.findViewById(R.id.edit_address);
        ViewUtils.applyEditTextStyle(titleEdit, DrawableHelper.createFocusDrawable(getResources()));
        ViewUtils.applyEditTextStyle(addressEdit, DrawableHelper.createFocusDrawable(getResources()));

        titleEdit.setText(item.getTitle());
        // Puts the cursor after the last character, e.g. at index 4 for the title "News".
        titleEdit.setSelection(item.getTitle().length());
        KeyboardUtils.showKeyboard(titleEdit, this);
        addressEdit.setText(item.getAddress());
        // The keyboard opened for the title field is hidden whenever the dialog goes away, whether
        // by cancel, confirm or back.
        params.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(titleEdit, HomeItemEditActivity.this);
            }
        };
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = ClipboardUtils.getText(titleEdit);
                // An empty title returns before dismiss and before any write, so the item is left
                // unchanged.
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.show(HomeItemEditActivity.this, R.string.title_invalid);
                    return;
                }
                String address = ClipboardUtils.getText(addressEdit);
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.show(HomeItemEditActivity.this, R.string.address_invalid);
                    return;
                }
                dialog.dismiss();
                // This is the same object held in the adapter's list, so the rebind below shows
                // the new values without reloading.
                item.setTitle(title);
                item.setAddress(address);
                BookmarkDbManager.getInstance().updateHomeItem(item);
                adapter.notifyItemChanged(holder.getAdapterPosition());
                // Tells the calling screen that the home items changed.
                setResult(RESULT_OK);
            }
        };
        ThemeManager.getInstance().applyViewTheme(params.customView);
        DialogHelper.show(this, params);
    }

    /**
     * Holds the items on screen. setItems stores the given list reference rather than a copy, so
     * the list from BookmarkDbManager is the one that canSwap and the delete handler change in
     * place.
     */
    private class ItemEditAdapter extends RecyclerView.Adapter<ItemViewHolder> implements PositionChecker {
        private final LayoutInflater inflater;
        private List<HomeItem> items;

        ItemEditAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.items = new ArrayList<>();
        }

        @Override
        public boolean canSwap(int fromPosition, int toPosition) {
            // Both positions must lie in 0..count-1, otherwise nothing is changed or saved.
            // Example: with A, B, C, swapping 0 and 2 gives C, B, A, and the loop then sets their
            // positions to 0, 1 and 2.
            if (items != null && fromPosition < getItemCount() && toPosition < getItemCount() && fromPosition > -1 && toPosition > -1) {
                Collections.swap(items, fromPosition, toPosition);
                // Store the new order on every item and persist it
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setPosition(i);
                }
                // The whole reordered list is passed on each swap, not only the two moved items.
                BookmarkDbManager.getInstance().updateHomeItemsOrder(items);
                setResult(RESULT_OK);
            }
            return true;
        }

        public List<HomeItem> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            holder.bindItem(items.get(position));
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = inflater.inflate(R.layout.home_item_edit_layout, group, false);
            // The theme is applied once, when the row view is created, and recycled rows keep it.
            ThemeManager.getInstance().applyViewTheme(view);
            return new ItemViewHolder(view);
        }

        public void setItems(List<HomeItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the list simply shows no rows.
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Binds one item to a row and handles its three controls: the drag handle starts a move, the
     * edit button opens showEditDialog, and the delete button asks before removing. It also
     * listens to its own icon load, so the row can switch between the loaded icon and the letter
     * fallback.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener, RequestListener<Drawable> {
        private final ImageView icon;
        private final TextView title;
        private final TextView simplifiedTitle;
        private final TextView description;
        /**
         * The item last bound. Clicks and icon callbacks act on it, and it changes when the holder
         * is recycled.
         */
        private HomeItem item;

        @SuppressLint("ClickableViewAccessibility")
        ItemViewHolder(View itemView) {
            super(itemView);
            View drag = itemView.findViewById(R.id.item_drag);
            icon = itemView.findViewById(R.id.item_icon);
            simplifiedTitle = itemView.findViewById(R.id.item_title_simplify);
            title = itemView.findViewById(R.id.item_title);
            description = itemView.findViewById(R.id.item_des);
            View edit = itemView.findViewById(R.id.item_edit);
            View delete = itemView.findViewById(R.id.item_delete);
            drag.setOnTouchListener(this);
            edit.setOnClickListener(this);
            delete.setOnClickListener(this);
        }


        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> imageTarget, boolean isFromMemory) {
            // No icon: show the first letter of the title on a color picked from the item's text
            simplifiedTitle.setText(item != null && !TextUtils.isEmpty(item.getTitle()) ? item.getTitle().substring(0, 1) : "");
            // The palette index is the combined length of title and icon URL, taken modulo the
            // palette size. For the title "News" and the URL "a.png" the length is 9, so with
            // eight colors the index is 1. A given item always gets the same color; a null icon
            // URL adds the four characters of "null" through string concatenation.
            int color = HomeAdapter.pageColors[(item.getTitle() + item.getIconUrl()).length() % HomeAdapter.pageColors.length];
            icon.setBackgroundColor(color);
            // Returning false lets Glide go on with its normal failure handling for the target.
            return false;
        }


        /**
         * The icon path is built from both the icon URL and the page address. This holder is
         * passed as the listener, so onResourceReady or onLoadFailed runs for this load.
         */
        public void bindItem(HomeItem item) {
            this.item = item;
            String url = ImageLoader.getIconPath(item.getIconUrl(), this.item.getAddress());
            ImageLoader.load(icon, url, this);
            title.setText(this.item.getTitle());
            description.setText(this.item.getAddress());
        }

        @Override
        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> imageTarget, DataSource dataSource, boolean isFromMemory) {
            // Holders are recycled, so a row that failed before may still show a letter and a
            // colored background. Both are cleared here.
            simplifiedTitle.setText("");
            icon.setBackgroundColor(Color.TRANSPARENT);
            // Returning false lets Glide still put the drawable into the image view.
            return false;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both buttons act on the item bound at the moment of the click.
            if (id == R.id.item_edit) {
                showEditDialog(this, item);
            } else if (id == R.id.item_delete) {
                DialogHelper.DialogParams params = BrowserUtils.createStyledDialog(HomeItemEditActivity.this);
                params.title = getString(R.string.delete);
                params.message = String.format(getString(R.string.delete_home_item), item.getTitle());
                params.negativeText = getString(R.string.cancel);
                params.positiveText = getString(R.string.confirm);
                // Captured now so the confirm handler deletes this item even if the holder is
                // rebound to another item before the user confirms.
                final HomeItem target = item;
                params.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The database delete runs on a worker thread while the list changes at
                        // once on the UI thread, so the row disappears without waiting for the
                        // write.
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                BookmarkDbManager.getInstance().deleteHomeItem(target);
                            }
                        });
                        adapter.getItems().remove(target);
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                        // Deleting the last item closes the screen, with RESULT_OK already set.
                        if (adapter.getItems().size() == 0) {
                            finish();
                        }
                    }
                };
                DialogHelper.show(HomeItemEditActivity.this, params);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on the first touch of the handle, and only while the list is
            // neither laying out nor animating, so it begins from a settled row. Returning true
            // consumes the touch so the handle does not also act as a click.
            if (!recyclerView.isComputingLayout() && (recyclerView.getItemAnimator() == null || !recyclerView.getItemAnimator().isRunning()) && event.getAction() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }
}
