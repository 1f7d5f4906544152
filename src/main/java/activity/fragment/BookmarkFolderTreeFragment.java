/*
 * Lists the bookmark folders below a root entry with id -1 that is added in code, and acts on the
 * tapped folder in one of two modes. When built with a BookmarkNewFolderFragment it only passes
 * the chosen folder back to that fragment. Otherwise it moves the given bookmarks into the tapped
 * folder, refusing if one of them is a folder whose title matches a folder already there, and then
 * asks the callback fragment to reload. Folder rows come from loadInBackground and reach the
 * adapter in onLoadFinished; onViewCreated calls reloadData once the adapter is attached. Any tap
 * that is not refused closes the fragment.
 */
package activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;

import app.adapter.FolderTreeAdapter;
import app.ui.FragmentUtils;
import holder.FolderViewHolder;
import listener.HistoryItemListener;
import util.ToastUtils;
import theme.ThemeManager;
import data.HistoryManager;
import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFolderTreeFragment extends BaseFragment implements HistoryItemListener, View.OnClickListener {

    private final BaseFragment callback;
    private final List<BookmarkItem> bookmarks;
    /**
     * Set only by the pick-mode constructor, so it stays null in move mode.
     */
    private BookmarkNewFolderFragment folderSelectListener;
    public Toolbar toolbar;
    private TextView titleView;
    private FolderTreeAdapter folderAdapter;
    // "BookmarkNewFolderFragment" when opened only to pick a parent folder
    private String callerTag = "";

    /**
     * Pick-mode constructor: it keeps the caller's list itself, while the other constructor builds
     * its own list.
     */
    public BookmarkFolderTreeFragment(BaseFragment callback, BookmarkNewFolderFragment folderSelectListener, List<BookmarkItem> bookmarks) {
        this.callback = callback;
        this.folderSelectListener = folderSelectListener;
        this.bookmarks = bookmarks;
        callerTag = "BookmarkNewFolderFragment";
    }

    /**
     * Move-mode constructor: it copies the bookmarks into a new list, and a null argument leaves
     * that list empty.
     */
    public BookmarkFolderTreeFragment(BaseFragment callback, List<BookmarkItem> bookmarks) {
        this.callback = callback;
        this.bookmarks = new ArrayList();
        if (bookmarks != null) {
            this.bookmarks.addAll(bookmarks);
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        int parentId;
        if (!(viewHolder instanceof FolderViewHolder)) return;
        FolderViewHolder holder = (FolderViewHolder) viewHolder;
        parentId = holder.item.getId();
        // Moved bookmarks take the sort values that follow the tapped folder's sort, so a folder
        // with sort 4 and three bookmarks gives them 5, 6 and 7.
        int sort = holder.item.getSort();
        // An empty bookmark list falls to the else branch. In move mode the listener there is
        // null, so the tap only closes the fragment.
        if (!"BookmarkNewFolderFragment".equals(callerTag) && bookmarks != null && !bookmarks.isEmpty()) {
            // Fetches the tapped folder's children of type 1, which is the type the new-folder
            // screen gives to folders.
            List<BookmarkItem> folders = HistoryManager.getInstance().queryByParent(parentId, 1);
            for (BookmarkItem b : bookmarks) {
                for (BookmarkItem folder : folders) {
                    // Only moved items of type 1 are checked, so plain bookmarks with a matching
                    // title still move. A single clash stops the move before any row is updated.
                    if (b.getType() == 1 && b.getTitle().equals(folder.getTitle())) {
                        ToastUtils.show(activity, R.string.file_same_name_exist);
                        return;
                    }
                }
            }
            for (BookmarkItem b : bookmarks) {
                b.setParentId(parentId);
                b.setSort(++sort);
                // Parent and sort are stored by two separate calls for each bookmark.
                HistoryManager.getInstance().updateParent(b);
                HistoryManager.getInstance().updateSort(b);
            }
            if (callback != null) {
                callback.reloadData();
            }
        } else {
            if (folderSelectListener != null) {
                folderSelectListener.setParentFolder(holder.item);
            }
        }
        // Both modes reach this line, so the tree closes after every tap that is not refused.
        FragmentUtils.removeFragment(activity, this, R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        return false;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder viewHolder, View view, int position, MotionEvent e) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark_folder_tree;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.onViewCreated(rootView, inflater, savedInstanceState);
        toolbar = rootView.findViewById(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        titleView = rootView.findViewById(R.id.tool_bar_title);
        LinearLayout addFolder = rootView.findViewById(R.id.create_new_folder);
        addFolder.setOnClickListener(this);
        if ("BookmarkNewFolderFragment".equals(callerTag)) {
            rootView.findViewById(R.id.bottom_bar_layout).setVisibility(View.GONE);
            addFolder.setVisibility(View.GONE);
            titleView.setText(R.string.choose_folder);
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.bookmark_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        folderAdapter = new FolderTreeAdapter(activity);
        folderAdapter.setItemListener(this);
        recyclerView.setAdapter(folderAdapter);
        reloadData();
    }

    @Override
    protected Object loadInBackground() {
        List<BookmarkItem> folders = new ArrayList<BookmarkItem>();
        // Folders are collected starting from root id -1, and the bookmarks being moved are passed
        // along with that id.
        HistoryManager.getInstance().collectFolders(folders, -1, bookmarks);
        return folders;
    }

    @Override
    protected void onLoadFinished(Object data) {
        List<BookmarkItem> folders = (List<BookmarkItem>) data;
        if (folders != null) {
            // This root row is built here rather than read from storage; its sort of -1 means
            // bookmarks moved into it get sorts 0, 1, 2 and so on.
            BookmarkItem rootFolder = new BookmarkItem();
            rootFolder.setId(-1);
            rootFolder.setSort(-1);
            rootFolder.setTitle(activity.getString(R.string.root_directory));
            folders.add(0, rootFolder);
        }
        // The guard skips the update when the adapter has not been created yet.
        if (folderAdapter != null) {
            folderAdapter.setItems(folders);
            folderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_new_folder) {
            // Passes the same callback and bookmarks on, so the new folder can receive the
            // bookmarks once it is saved.
            FragmentUtils.addFragment(activity, new BookmarkNewFolderFragment(this.callback, this.bookmarks), "BookmarkNewFolderFragment", R.anim.right_in, R.anim.right_out);
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        titleView.setTextColor(ThemeManager.getInstance().getTextColor());
    }

}
