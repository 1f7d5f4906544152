/*
 * Hosts the bookmark screen as a single BookmarkFragment and decides what the back key closes.
 * Back first removes any open folder-tree or new-folder fragment. Then it ends editing, closes
 * search, or moves up one folder level, and only after all of these does it leave the activity.
 * Activity results go to both the bookmark backup handler and the bookmark import handler.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import base.BaseFragment;

import activity.fragment.BookmarkFolderTreeFragment;
import fragments.BookmarkFragment;
import activity.fragment.BookmarkNewFolderFragment;

import app.ui.DocumentIntents;
import app.ui.FragmentUtils;

public class BookmarkActivity extends WebBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BookmarkActivity.class);
        context.startActivity(intent);
    }

    private BookmarkFragment getBookmarkFragment() {
        return (BookmarkFragment) getSupportFragmentManager().findFragmentByTag(BookmarkFragment.TAG);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_manager;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Tagged with BookmarkFragment.TAG so getBookmarkFragment can find it. Using replace means
        // the container holds one copy even if initView runs again.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new BookmarkFragment(), BookmarkFragment.TAG).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handlers receive every result, after the superclass; nothing here filters by
        // requestCode first.
        DocumentIntents.onBackupBookmarksResult(this, requestCode, resultCode, data);
        DocumentIntents.onImportBookmarksResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (handleBackFragments()) {
            return;
        }
        BookmarkFragment fragment = getBookmarkFragment();
        if (fragment != null) {
            if (fragment.isEditing()) {
                fragment.cancelEditing();
                return;
            }
            if (fragment.isSearching()) {
                fragment.closeSearch();
                return;
            }
            // folderStack is reached through the BaseFragment class, so its state is shared. Any
            // top value other than -1 makes back call navigateUp instead of closing.
            if (BaseFragment.folderStack.peek() != -1) {
                fragment.navigateUp();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Checks three fragment tags in a fixed order and removes only the first fragment found, using
     * the right_in and right_out animations. Returning true tells onBackPressed the key was
     * consumed.
     */
    public boolean handleBackFragments() {
        BookmarkFolderTreeFragment newFolderTreeFragment = (BookmarkFolderTreeFragment) getSupportFragmentManager()
                .findFragmentByTag("BookmarkFolderTreeFragmentBookmarkNewFolderFragment");
        if (newFolderTreeFragment != null) {
            FragmentUtils.removeFragment(this, newFolderTreeFragment, R.anim.right_in, R.anim.right_out);
            return true;
        }
        BookmarkNewFolderFragment newFolderFragment = (BookmarkNewFolderFragment) getSupportFragmentManager()
                .findFragmentByTag("BookmarkNewFolderFragment");
        if (newFolderFragment != null) {
            FragmentUtils.removeFragment(this, newFolderFragment, R.anim.right_in, R.anim.right_out);
            return true;
        }

        BookmarkFolderTreeFragment folderTreeFragment = (BookmarkFolderTreeFragment) getSupportFragmentManager()
                .findFragmentByTag("BookmarkFolderTreeFragment");
        if (folderTreeFragment != null) {
            FragmentUtils.removeFragment(this, folderTreeFragment, R.anim.right_in, R.anim.right_out);
            return true;
        }
        return false;
    }
}
