/*
 * Base for a page that hosts the bookmark list as a child and lets that list drive its title bar,
 * edit mode and menu. setTitle, setSelectMode and refreshSelection each pass straight to one
 * abstract hook that a subclass fills in.
 */
package activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import base.BaseFragment;

/**
 * A page that holds the bookmark list (BookmarkStyleBFragment) as a child. The list forwards its
 * title, selection and edit state here; contentView holds the title bar and the search views the
 * list's search bar uses.
 */
public abstract class BookmarkContainerFragment extends BaseFragment {

    /**
     * Set in onViewCreated, so it is null until the view exists. Subclasses reach the title bar
     * and the search views through it.
     */
    public View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh page starts at the root folder, whatever folder was open when it last closed.
        if (savedInstanceState == null) {
            // This runs only when there is no saved state. A restored page keeps the folder stack
            // it had, and a new page holds the single root entry -1.
            folderStack.clear();
            folderStack.push(-1);
        }
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Assigned before the base call, so anything that call reaches already finds contentView
        // set.
        contentView = view;
        super.onViewCreated(view, inflater, savedInstanceState);
    }

    public abstract void setSelectedCount(int count);

    public abstract void setEditMode(boolean editMode);

    /**
     * Shows the tabs and the page title when showTabs is true (the root folder), otherwise the
     * title given (the open folder's name).
     */
    public abstract void updateTitleBar(boolean showTabs, String title);

    public abstract void updateMenu();

    public void setTitle(boolean isRoot, String title) {
        updateTitleBar(isRoot, title);
    }

    /**
     * The list entered or left its multi-select mode.
     */
    public void setSelectMode(boolean selectMode) {
        setEditMode(selectMode);
    }

    /**
     * The list's items or selection changed: the menu follows them.
     */
    public void refreshSelection() {
        updateMenu();
    }
}
