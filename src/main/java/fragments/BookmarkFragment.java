/*
 * Adapts BookmarkHistoryFragment to its activity's back handling by asking whichever page is
 * current what state it is in. Each check and action dispatches on the page type: the bookmark
 * page maps to check mode and action mode, and the history page to edit mode and its guide. Any
 * other page reports false and is left alone.
 */
package fragments;

import androidx.fragment.app.Fragment;

import activity.fragment.BookmarkHistoryFragment;
import activity.fragment.BookmarkStyleBFragment;
import activity.fragment.HistoryStyleBFragment;

/**
 * The style-A bookmark page: BookmarkHistoryFragment's bookmark and history pages, with the states
 * that BookmarkActivity's back press unwinds (edit, then search, then folder depth).
 */
public class BookmarkFragment extends BookmarkHistoryFragment {
    public static final String TAG = "BookmarkFragment";

    /**
     * Returns false for any page of neither type, so the back press moves on to the next state.
     */
    public boolean isEditing() {
        Fragment page = getCurrentFragment();
        if (page instanceof BookmarkStyleBFragment) {
            return ((BookmarkStyleBFragment) page).isCheckMode();
        }
        return page instanceof HistoryStyleBFragment && ((HistoryStyleBFragment) page).isEditMode();
    }

    public void cancelEditing() {
        Fragment page = getCurrentFragment();
        if (page instanceof BookmarkStyleBFragment) {
            ((BookmarkStyleBFragment) page).exitCheckMode();
        } else if (page instanceof HistoryStyleBFragment) {
            ((HistoryStyleBFragment) page).exitEditMode();
        }
    }

    /**
     * The bookmark page counts as searching while its action mode is active, and the history page
     * while its guide shows.
     */
    public boolean isSearching() {
        Fragment page = getCurrentFragment();
        if (page instanceof BookmarkStyleBFragment) {
            return ((BookmarkStyleBFragment) page).isActionModeActive();
        }
        return page instanceof HistoryStyleBFragment && ((HistoryStyleBFragment) page).isGuideShowing();
    }

    public void closeSearch() {
        Fragment page = getCurrentFragment();
        if (page instanceof BookmarkStyleBFragment) {
            ((BookmarkStyleBFragment) page).refreshEmptyState();
        } else if (page instanceof HistoryStyleBFragment) {
            ((HistoryStyleBFragment) page).updateEmptyView();
        }
    }

    // Goes up one bookmark folder.
    public void navigateUp() {
        ((BookmarkStyleBFragment) fragments.get(0)).onBackPressed();
    }
}
