/*
 * A bookmark list that passes its title, selection, selected count and edit mode to a parent
 * BookmarkContainerFragment, and uses that parent's contentView as its own content view. Every
 * call checks the parent's type first, so under any other parent these calls do nothing and
 * getContentView returns null. Titles depend on the folder id at the top of
 * BaseFragment.folderStack, where -1 stands for the root.
 */
package activity.fragment;

import android.view.View;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;

import event.BookmarkBackupEvent;
import event.BookmarkImportEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import data.HistoryManager;
import base.BaseFragment;

import java.util.List;

/**
 * Bookmark list fragment using layout style B; forwards its state to the parent fragment.
 */
public class BookmarkStyleBFragment extends BaseBookmarkFragment {

    @Override
    public View getContentView() {
        if (getParentFragment() instanceof BookmarkContainerFragment) {
            return ((BookmarkContainerFragment) getParentFragment()).contentView;
        }
        return null;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
    }

    @Override
    protected void onSelectionChanged() {
        if (getParentFragment() instanceof BookmarkContainerFragment) {
            ((BookmarkContainerFragment) getParentFragment()).refreshSelection();
        }
    }

    @Override
    public void onSelectedCountChanged(int count) {
        if (getParentFragment() instanceof BookmarkContainerFragment) {
            ((BookmarkContainerFragment) getParentFragment()).setSelectedCount(count);
        }
    }

    @Override
    protected void refreshTitle() {
        if (getParentFragment() instanceof BookmarkContainerFragment) {
            // At the root an empty title is passed with the root flag set to true.
            boolean isRootDir = BaseFragment.folderStack.peek() == -1;
            if (isRootDir) {
                ((BookmarkContainerFragment) getParentFragment()).setTitle(true, "");
            } else {
                // In a subfolder the title comes from the first row returned for that folder id.
                List<BookmarkItem> items = HistoryManager.getInstance().queryById(BaseFragment.folderStack.peek());
                ((BookmarkContainerFragment) getParentFragment()).setTitle(false, items.get(0).getTitle());
            }
        }
    }

    @Override
    protected void setTitle(String title) {
        if (getParentFragment() instanceof BookmarkContainerFragment) {
            // The root flag is read again from the stack, and the title given by the caller is
            // passed through unchanged.
            boolean isRootDir = BaseFragment.folderStack.peek() == -1;
            ((BookmarkContainerFragment) getParentFragment()).setTitle(isRootDir, title);
        }
    }

    @Override
    protected void setSelectMode(boolean selectMode) {
        // Both branches pass the same flag on, each after its own parent check.
        if (selectMode) {
            if (getParentFragment() instanceof BookmarkContainerFragment) {
                ((BookmarkContainerFragment) getParentFragment()).setSelectMode(true);
            }
        } else {
            if (getParentFragment() instanceof BookmarkContainerFragment) {
                ((BookmarkContainerFragment) getParentFragment()).setSelectMode(false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark_style_b;
    }

    @Override
    public void refreshEmptyState() {
        super.refreshEmptyState();
        // After the base refresh, the container is always taken out of edit mode.
        if (getParentFragment() instanceof BookmarkContainerFragment) {
            ((BookmarkContainerFragment) getParentFragment()).setEditMode(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookmarkBackupEvent event) {
        super.onEvent(event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookmarkImportEvent event) {
        super.onEvent(event);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
    }
}
