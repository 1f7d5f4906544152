/*
 * Shows stored entries through two parallel lists: items holds the objects and titles their
 * display strings for the adapter. Both are rebuilt together in reload, so a row's position
 * indexes both. Subclasses change the source through load, titleOf, urlOf and delete; the base
 * reads bookmarks. A long press turns editing on, and only exitEditing turns it off again.
 */
package com.prisario.browser.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.explore.web.browser.R;
import com.prisario.browser.activity.ActivityMain;
import com.android.webviewlib.entity.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

import data.HistoryManager;

/**
 * The drawer's bookmarks page: a tap opens the address and closes the drawer. A long press starts
 * editing, where a tap deletes the entry, until editing is left.
 */
public class FragmentMenuPage extends Fragment {
    private final List<String> titles = new ArrayList<>();
    /**
     * Filled only by load during reload; the positions of the list rows index it directly.
     */
    protected final List<Object> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private boolean editing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (editing) {
                // Deleting and then reloading rebuilds both lists, so the rows after the deleted
                // one move up by one position.
                delete(items.get(position));
                reload();
            } else {
                ((ActivityMain) getActivity()).loadUrl(urlOf(items.get(position)));
                ((DrawerLayout) getActivity().findViewById(R.id.main_drawer_layout)).closeDrawer(GravityCompat.START);
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            // Returning true consumes the long press, so no item click follows it.
            editing = true;
            return true;
        });
        reload();
        return list;
    }

    public void reload() {
        // No adapter means onCreateView has not run yet, and it calls reload itself.
        if (adapter == null) {
            return;
        }
        // Both lists are cleared before load so that titles stays aligned with items.
        items.clear();
        titles.clear();
        load();
        for (Object item : items) {
            titles.add(titleOf(item));
        }
        adapter.notifyDataSetChanged();
    }

    protected void load() {
        items.addAll(HistoryManager.getInstance().getAllBookmarks());
    }

    protected String titleOf(Object item) {
        return ((BookmarkItem) item).getTitle();
    }

    protected String urlOf(Object item) {
        return ((BookmarkItem) item).getUrl();
    }

    protected void delete(Object item) {
        HistoryManager.getInstance().deleteBookmark((BookmarkItem) item);
    }

    public boolean isEditing() {
        return editing;
    }

    public void exitEditing() {
        editing = false;
    }
}
