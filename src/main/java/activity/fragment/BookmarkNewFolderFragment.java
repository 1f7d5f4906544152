/*
 * Lets the user name a new bookmark folder, choose its parent, save it, and move the given
 * bookmarks into it. The parent starts as the folder whose id is on top of
 * BaseFragment.folderStack, or as a root entry with id -1 built here when that id does not match
 * exactly one row. Tapping the parent row opens BookmarkFolderTreeFragment in pick mode, and that
 * fragment calls setParentFolder back. Saving inserts the folder under a key taken from the
 * current time and reads it back by that key to get its stored id. It then reparents the
 * bookmarks, reloads the callback, and closes this screen along with any tree fragment that was
 * added under the plain tag.
 */
package activity.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;

import app.ui.FragmentUtils;
import util.KeyboardUtils;
import util.ToastUtils;
import theme.ThemeManager;
import data.HistoryManager;
import base.BaseFragment;

import java.util.List;

public class BookmarkNewFolderFragment extends BaseFragment implements View.OnClickListener {

    private final BaseFragment callback;
    private final List<BookmarkItem> bookmarks;
    public Toolbar toolbar;
    private TextView titleView;
    private EditText nameInput;
    private AppCompatImageView saveButton;
    private TextView parentFolderView;
    /**
     * Assigned in onViewCreated on both branches, and save reads it without a null check.
     */
    private BookmarkItem parentFolder;

    public BookmarkNewFolderFragment(BaseFragment callback, List<BookmarkItem> bookmarks) {
        this.callback = callback;
        this.bookmarks = bookmarks;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark_new_folder;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.onViewCreated(rootView, inflater, savedInstanceState);
        toolbar = rootView.findViewById(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(nameInput, activity);
                activity.onBackPressed();
            }
        });
        titleView = rootView.findViewById(R.id.tool_bar_title);
        nameInput = rootView.findViewById(R.id.edit_folder_name);
        saveButton = rootView.findViewById(R.id.save_image);
        saveButton.setOnClickListener(this);
        parentFolderView = rootView.findViewById(R.id.select_parent_folder);
        parentFolderView.setOnClickListener(this);
        List<BookmarkItem> folders = HistoryManager.getInstance().queryById(BaseFragment.folderStack.peek());
        // Any count other than one, whether the id has no row or several, falls back to the root
        // entry.
        if (folders.size() != 1) {
            parentFolder = new BookmarkItem();
            parentFolder.setId(-1);
            parentFolder.setSort(-1);
            parentFolder.setTitle(activity.getString(R.string.root_directory));
            parentFolderView.setText(R.string.root_directory);
        } else {
            parentFolder = folders.get(0);
            parentFolderView.setText(folders.get(0).getTitle());
        }
    }

    @Override
    protected Object loadInBackground() {
        return super.loadInBackground();
    }

    @Override
    protected void onLoadFinished(Object data) {
        super.onLoadFinished(data);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.select_parent_folder) {
            KeyboardUtils.hideSoftInput(nameInput, activity);
            // Passes itself as the listener, which opens the tree in pick mode under its own
            // longer tag.
            FragmentUtils.addFragment(activity, new BookmarkFolderTreeFragment(this.callback, this, this.bookmarks), "BookmarkFolderTreeFragmentBookmarkNewFolderFragment", R.anim.right_in, R.anim.right_out);
        } else if (viewId == R.id.save_image) {
            KeyboardUtils.hideSoftInput(nameInput, activity);
            String folderName = nameInput.getText().toString();
            // Names made only of whitespace are rejected, but a name that passes is stored with
            // its original spacing.
            if (TextUtils.isEmpty(folderName.trim())) {
                ToastUtils.showMessage(activity, R.string.title_invalid);
                return;
            }
            BookmarkItem folder = new BookmarkItem();
            folder.setTitle(folderName);
            // This millisecond key is the handle used at the queryByKey call below to find the
            // stored row and its id.
            folder.setKey(String.valueOf(System.currentTimeMillis()));
            folder.setType(1);
            folder.setParentId(parentFolder.getId());
            folder.setCreateTime(System.currentTimeMillis());
            // The folder sorts one above its parent, so under the root, whose sort is -1, it gets
            // 0.
            folder.setSort(parentFolder.getSort() + 1);
            int result = HistoryManager.getInstance().addFolder(folder);
            // The int returned by addFolder is shown directly as the toast message.
            ToastUtils.showMessage(activity, result);
            List<BookmarkItem> addFolders = HistoryManager.getInstance().queryByKey(folder.getKey());
            // If the new row cannot be read back, no bookmark moves and this screen stays open.
            if (addFolders.size() == 0) {
                return;
            }
            // Every moved bookmark gets the same sort, one above the new folder: a folder with
            // sort 0 gives each bookmark 1.
            for (BookmarkItem bookmark : bookmarks) {
                bookmark.setParentId(addFolders.get(0).getId());
                bookmark.setSort(addFolders.get(0).getSort() + 1);
                HistoryManager.getInstance().updateParent(bookmark);
                HistoryManager.getInstance().updateSort(bookmark);
            }
            if (callback != null) {
                callback.reloadData();
            }
            FragmentUtils.removeFragment(activity, this, R.anim.right_in, R.anim.right_out);
            // The pick-mode tree was added under a longer tag, so this lookup closes only a tree
            // added under exactly this tag.
            BookmarkFolderTreeFragment choose = (BookmarkFolderTreeFragment) activity.getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment");
            if (choose != null) {
                FragmentUtils.removeFragment(activity, choose, R.anim.right_in, R.anim.right_out);
            }
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        titleView.setTextColor(ThemeManager.getInstance().getTextColor());
        // The default theme uses a fixed grey tint on the save icon; other themes use the theme's
        // text colour.
        if (ThemeManager.getInstance().isDefaultTheme()) {
            saveButton.setColorFilter(0xFF4C525C, PorterDuff.Mode.SRC_IN);
        } else {
            saveButton.setColorFilter(ThemeManager.getInstance().getTextColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Called back by the pick-mode tree. A null folder is ignored, and the call needs
     * onViewCreated to have run, since it writes to parentFolderView.
     */
    public void setParentFolder(BookmarkItem folder) {
        if (folder != null) {
            this.parentFolder = folder;
            parentFolderView.setText(folder.getTitle());
        }
    }

}
