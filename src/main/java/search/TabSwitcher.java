/*
 * A dialog that lists the open tabs from BrowserController's WebController through a
 * TabListAdapter. The constructor inflates the view and wires the three header buttons, then calls
 * onConfirm once to build the adapter and layout manager before show. onConfirm is also the
 * ViewAsDialog callback, so picking a new mode rebuilds both from the stored choice. Item taps
 * come back through onItemClick: the close button closes that tab and redraws the list, and any
 * other tap dismisses the dialog and selects the tab. The new-tab buttons dismiss the dialog, set
 * the incognito state and then add a tab.
 */
package search;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.WebController;
import com.explore.web.browser.R;
import com.prisario.browser.activity.MainActivity;

import app.adapter.TabListAdapter;
import app.dialog.ViewAsDialog;
import app.ui.AppPreferences;
import config.PrefKeys;
import listener.HistoryItemListener;
import privacy.NoTraceManager;

/**
 * The tab switcher the tab count opens: the tabs as a list, a stack or a grid (the view-as
 * choice), a tap switches to a tab, its close button closes it; new tab and new incognito tab.
 */
public class TabSwitcher implements HistoryItemListener, View.OnClickListener, ViewAsDialog.ConfirmListener {
    private final MainActivity activity;
    private final AlertDialog dialog;
    private final RecyclerView list;
    /**
     * Not final, because each onConfirm replaces it to match the current tabs and view-as mode.
     */
    private TabListAdapter adapter;

    @SuppressLint("InflateParams")
    public TabSwitcher(MainActivity activity) {
        this.activity = activity;
        // The null parent is filled in by the AlertDialog, which is why the lint warning is
        // suppressed.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_tabs, null);
        list = view.findViewById(R.id.tab_list);
        view.findViewById(R.id.tab_view_as).setOnClickListener(this);
        view.findViewById(R.id.tab_new).setOnClickListener(this);
        view.findViewById(R.id.tab_new_incognito).setOnClickListener(this);
        dialog = new AlertDialog.Builder(activity).setView(view).create();
        // Without this call the list would have no adapter or layout manager when the dialog first
        // shows.
        onConfirm();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Lays the tabs out as the stored view-as choice says: list (0), stack (1) or grid (2).
     */
    @Override
    public void onConfirm() {
        int mode = AppPreferences.getInstance().getInt("key_tab_view_as", PrefKeys.defaultTabViewAs);
        WebController controller = BrowserController.getInstance().getWebController();
        // The adapter takes the controller's tab list as it is at this moment.
        adapter = new TabListAdapter(controller.getTabs(), activity, controller);
        adapter.setLayoutMode(mode);
        adapter.setListener(this);
        // Only mode 2 gives a two-column grid; every other value, including unexpected ones, gives
        // a vertical list.
        if (mode == 2) {
            list.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(activity);
            // In mode 1 the list fills from the bottom, so the last tabs sit at the bottom edge
            // and the list opens scrolled there.
            manager.setStackFromEnd(mode == 1);
            list.setLayoutManager(manager);
        }
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_view_as) {
            new ViewAsDialog(activity, this).show();
            return;
        }
        // Only the two new-tab buttons get here, because the view-as button returned above.
        dialog.dismiss();
        // The incognito flag is set before addNewTab so the new tab is made in that mode; a plain
        // new tab sets it to false.
        NoTraceManager.getInstance().setNoTrace(v.getId() == R.id.tab_new_incognito);
        BrowserController.getInstance().addNewTab(false);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (view.getId() == R.id.tab_close) {
            // The dialog stays open after a close, so several tabs can be closed one after
            // another.
            BrowserController.getInstance().closeTab(position);
            // A full refresh is used because removing a tab shifts the positions of every tab
            // after it.
            adapter.notifyDataSetChanged();
        } else {
            dialog.dismiss();
            BrowserController.getInstance().selectTab(position);
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        // Long presses and touches are not consumed here.
        return false;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent event) {
        return false;
    }
}
