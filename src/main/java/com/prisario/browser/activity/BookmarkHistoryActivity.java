/*
 * Hosts the bookmark and history pages inside one BookmarkHistoryFragment tagged FragmentMenuLeft,
 * and sends the back key through the fragments before closing. Back first removes an open
 * folder-tree or new-folder fragment. Next it lets the current page leave a special state. Then it
 * steps back through the bookmark folder stack shared in BaseFragment.folderStack. Only after all
 * of these does the activity go back. Results from other activities go to DocumentIntents for
 * bookmark backup and import.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import base.BaseFragment;

import activity.fragment.BookmarkFolderTreeFragment;
import activity.fragment.BookmarkHistoryFragment;
import activity.fragment.BookmarkNewFolderFragment;
import activity.fragment.BookmarkStyleBFragment;
import activity.fragment.HistoryStyleBFragment;

import java.util.Stack;

import app.ui.DocumentIntents;
import app.ui.FragmentUtils;

public class BookmarkHistoryActivity extends WebBaseActivity {
    /**
     * The intent has no extras and no FLAG_ACTIVITY_NEW_TASK, so callers pass an Activity context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, BookmarkHistoryActivity.class));
    }

    @Override
    protected int getLayoutId() {
        // Uses the tab manager layout, which provides the fragment_container filled in initView.
        return R.layout.activity_tab_manager;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The FragmentMenuLeft tag is how handleBackInFragments and onBackPressed find this
        // fragment again.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new BookmarkHistoryFragment(), "FragmentMenuLeft").commit();
    }

    /**
     * Returns true when the visible page used the back press. On the bookmark page it leaves check
     * mode, or refreshes the empty state if action mode is active. On the history page it leaves
     * edit mode, or updates the empty view if the guide is showing. A missing host, any other page
     * or a page in no special state gives false.
     */
    private boolean handleBackInFragments() {
        BookmarkHistoryFragment bookmarkHistoryFragment = (BookmarkHistoryFragment) getSupportFragmentManager().findFragmentByTag("FragmentMenuLeft");
        if (bookmarkHistoryFragment == null) {
            return false;
        }
        Fragment fragment = bookmarkHistoryFragment.getCurrentFragment();
        if (fragment instanceof BookmarkStyleBFragment) {
            BookmarkStyleBFragment bookmarkFragment = (BookmarkStyleBFragment) fragment;
            if (bookmarkFragment.isCheckMode()) {
                bookmarkFragment.exitCheckMode();
                return true;
            }
            if (bookmarkFragment.isActionModeActive()) {
                bookmarkFragment.refreshEmptyState();
                return true;
            }
            return false;
        }
        if (fragment instanceof HistoryStyleBFragment) {
            HistoryStyleBFragment historyFragment = (HistoryStyleBFragment) fragment;
            if (historyFragment.isEditMode()) {
                historyFragment.exitEditMode();
                return true;
            }
            if (historyFragment.isGuideShowing()) {
                historyFragment.updateEmptyView();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Each press removes at most one overlay, checked in this order with the combined tag
        // first. The overlays cover the pages, so they go before the pages' own states.
        BookmarkFolderTreeFragment bookmarkFolderTreeFragment = (BookmarkFolderTreeFragment) getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragmentBookmarkNewFolderFragment");
        if (bookmarkFolderTreeFragment != null) {
            FragmentUtils.removeFragment(this, bookmarkFolderTreeFragment, R.anim.right_in, R.anim.right_out);
            return;
        }
        BookmarkNewFolderFragment bookmarkNewFolderFragment = (BookmarkNewFolderFragment) getSupportFragmentManager().findFragmentByTag("BookmarkNewFolderFragment");
        if (bookmarkNewFolderFragment != null) {
            FragmentUtils.removeFragment(this, bookmarkNewFolderFragment, R.anim.right_in, R.anim.right_out);
            return;
        }
        BookmarkFolderTreeFragment folderTreeFragment = (BookmarkFolderTreeFragment) getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment");
        if (folderTreeFragment != null) {
            FragmentUtils.removeFragment(this, folderTreeFragment, R.anim.right_in, R.anim.right_out);
            return;
        }
        // Then the page: 先检查 Fragment 进入了特殊状态（确认、编辑模式等），消费掉返回键
        Fragment menuFragment = getSupportFragmentManager().findFragmentByTag("FragmentMenuLeft");
        if (menuFragment != null) {
            if (handleBackInFragments()) {
                return;
            }
            // folderStack is shared static state. When its top is anything other than -1 and the
            // first tab is showing, back goes to the bookmark page instead of leaving the
            // activity.
            Stack<Integer> backStack = BaseFragment.folderStack;
            if (backStack != null && backStack.peek() != -1) {
                BookmarkHistoryFragment bookmarkHistoryFragment = (BookmarkHistoryFragment) menuFragment;
                if (bookmarkHistoryFragment.viewPager.getCurrentItem() == 0) {
                    ((BookmarkStyleBFragment) bookmarkHistoryFragment.fragments.get(0)).onBackPressed();
                    return;
                }
            }
        }
        // Only when none of these used the press does the activity itself go back.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the backup and the import handler. Which one acts is up to
        // them.
        DocumentIntents.onBackupBookmarksResult(this, requestCode, resultCode, data);
        DocumentIntents.onImportBookmarksResult(this, requestCode, resultCode, data);
    }
}
