/*
 * Adapts String[][] rows to TitleFirstEditListAdapter by keeping each row's first line. getView
 * tags each row with an ItemInfo holding its item and drag handle, which DragListView reads to
 * find where a drag starts.
 */
package www.ijoysoft.browser.View.draglistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.explore.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import www.ijoysoft.browser.adapter.TitleFirstEditListAdapter;
import www.ijoysoft.browser.listener.CheckboxListener;

/**
 * Checkable rows, each a 1x3 array whose first row is {title, url, ...}, with a handle that
 * DragListView drags them by.
 */
public class DragListAdapter extends TitleFirstEditListAdapter {

    public DragListAdapter(Context context, ArrayList<String[][]> list, CheckboxListener listener) {
        super(context, firstRows(list), listener);
    }

    private static List<String[]> firstRows(ArrayList<String[][]> list) {
        List<String[]> rows = new ArrayList<String[]>();
        for (String[][] row : list) {
            // Only the first line of each array is kept; later lines never reach the adapter.
            rows.add(row[0]);
        }
        return rows;
    }

    public void setList(ArrayList<String[][]> list) {
        // Goes to the inherited setList, which also clears every check.
        setList(firstRows(list));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ItemInfo info = new ItemInfo();
        info.item = getItem(position);
        info.dragImgView = (ImageView) view.findViewById(R.id.edit_drag);
        info.dragImgView.setVisibility(View.VISIBLE);
        // Replaces any earlier tag on a reused view, so the tag always matches the current
        // position.
        view.setTag(info);
        return view;
    }

    // Swaps two neighbouring rows.
    public void swap(int from, int to) {
        move(from, to);
        notifyDataSetChanged();
    }
}
