/*
 * Keeps two parallel lists, the rows and their checks, which setList and move always keep the same
 * length and order. getView binds row views, and each view's click flips the check for its
 * position. Every flip and every setAllCheck is reported to the CheckboxListener through
 * notifyChecks.
 */
package www.ijoysoft.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.explore.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import www.ijoysoft.browser.listener.CheckboxListener;

/**
 * Rows of {url, title} with a check box each; a tap on a row checks or unchecks it. After each
 * change the listener hears whether all rows and whether any row are checked.
 */
public class EditListAdapter extends BaseAdapter {
    protected final Context context;
    private final CheckboxListener listener;
    private List<String[]> list;
    /**
     * One entry per row, all false after setList.
     */
    private final List<Boolean> checks = new ArrayList<Boolean>();
    // The column of each row that holds the title; the other of the first two holds the url.
    protected int titleColumn = 1;

    public EditListAdapter(Context context, List<String[]> list, CheckboxListener listener) {
        this.context = context;
        this.listener = listener;
        setList(list);
    }

    public void setList(List<String[]> list) {
        this.list = list;
        checks.clear();
        for (int i = 0; i < list.size(); i++) {
            checks.add(false);
        }
    }

    public List<Boolean> getCheckList() {
        // The live list: changes made by the caller show up when rows are next bound.
        return checks;
    }

    // Checks every row, or unchecks them all when all are checked.
    public void setAllCheck() {
        // With 2 of 3 rows checked a false remains, so all become checked; with all 3 checked, all
        // clear. An empty list reports nothing checked.
        boolean check = checks.contains(false);
        for (int i = 0; i < checks.size(); i++) {
            checks.set(i, check);
        }
        notifyChecks();
    }

    private void notifyChecks() {
        // An empty list never counts as all checked.
        listener.callback(!checks.isEmpty() && !checks.contains(false), checks.contains(true));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String[] getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.edit_list_item, parent, false);
        }
        String[] row = list.get(position);
        ((TextView) convertView.findViewById(R.id.edit_title)).setText(row[titleColumn]);
        ((TextView) convertView.findViewById(R.id.edit_url)).setText(row[1 - titleColumn]);
        ((CheckBox) convertView.findViewById(R.id.edit_check)).setChecked(checks.get(position));
        // A new handler on each bind, since a reused view may now show another position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws only this row's box; other rows are not redrawn.
                checks.set(position, !checks.get(position));
                ((CheckBox) v.findViewById(R.id.edit_check)).setChecked(checks.get(position));
                notifyChecks();
            }
        });
        return convertView;
    }

    // Moves the row and its check from one place to another.
    protected void move(int from, int to) {
        // Removes first, then inserts at to: move(1, 2) on [a, b, c] gives [a, c, b], and the
        // checks move the same way.
        list.add(to, list.remove(from));
        checks.add(to, checks.remove(from));
    }
}
