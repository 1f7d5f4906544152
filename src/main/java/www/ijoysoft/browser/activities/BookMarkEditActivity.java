/*
 * Shows the bookmarks in a drag-sortable, checkable list and edits MainActivity's bookmark data in
 * place. Rows come from MainActivity.goBookmarksDate(): rows whose column 0 is null are skipped,
 * and columns 0 and 1 are swapped into a 1×3 array. Dragging a row reports two positions, which
 * are applied through MainActivity.changeBookmaekPosition. The adapter's check callback keeps the
 * select-all box and the delete icon in step. Deleting collects the checked URLs, confirms with a
 * DeleteDialog, removes the URLs through MainActivity and reloads the adapter, and finish notifies
 * MainActivity.title_bookmark_pop.
 */
package www.ijoysoft.browser.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.explore.web.browser.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import www.ijoysoft.browser.Dialog.DeleteDialog;
import www.ijoysoft.browser.View.PositionChangeListener;
import www.ijoysoft.browser.View.draglistview.DragListAdapter;
import www.ijoysoft.browser.View.draglistview.DragListView;
import www.ijoysoft.browser.listener.CheckboxListener;
import www.ijoysoft.browser.utilities.Utils;

public class BookMarkEditActivity extends Activity {
    private DeleteDialog deleteDialog;
    /**
     * Filled on each delete tap and read later by the dialog's confirm listener, so it has to
     * outlive the click handler.
     */
    private List<String> deleteList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View popView;
        // Night mode picks the night layout; the code below looks up the same view ids in either
        // one.
        if(Utils.getNight()){
            popView = LayoutInflater.from(this).inflate(R.layout.editor_bookmark_popwindow_night, null);
        }else {
            popView = LayoutInflater.from(this).inflate(R.layout.editor_bookmark_popwindow, null);
        }
        setContentView(popView);
        ArrayList<String[][]> list = new ArrayList<String[][]>();
        String[][] bookmarks=MainActivity.goBookmarksDate();

        // Same row shape as getBookMarkDateToList: for example, a source row {A, B} becomes {{B,
        // A, null}}.
        for(int i=0;i<bookmarks.length;i++){
            if(bookmarks[i][0]==null) continue;
            String[][] row = new String[1][3];
            row[0][0]=bookmarks[i][1];
            row[0][1]=bookmarks[i][0];
            list.add(row);
        }

        ImageView title_back = (ImageView) findViewById(R.id.title_back);
        final CheckBox all = (CheckBox) findViewById(R.id.all);
        final ImageView delete = (ImageView) findViewById(R.id.delete);
        RelativeLayout title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        Utils.setStyle(title_layout);
        Utils.ChangeCheckboxColor(this,all);

        final DragListView listView = (DragListView) findViewById(R.id.DragListView);
        listView.setListener(new PositionChangeListener() {
            @Override
            public void OnPositionChangeListener(int previousIndex,int newIndex ) {
                Log.i("OnPositionChangeListener", previousIndex+"");
                Log.i("OnPositionChangeListener", newIndex + "");
                // The positions are used as indexes into MainActivity.bUrl and bTitle, so the
                // adapter rows must share their order; the URL and title at both positions are
                // passed on.
                MainActivity.changeBookmaekPosition(MainActivity.bUrl[previousIndex], MainActivity.bTitle[previousIndex], MainActivity.bUrl[newIndex], MainActivity.bTitle[newIndex]);
            }
        });
        final DragListAdapter adapter = new DragListAdapter(this, list,new CheckboxListener() {
            @Override
            public void callback(boolean allChecked,boolean anyChecked) {
                all.setChecked(allChecked);
                if (anyChecked==true) {
                    if(Utils.getNight()){
                        delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_night));
                    }else {
                        delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete));
                    }
                } else {
                    if(Utils.getNight()){
                        delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
                    }else {
                        delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        // Only the enabled state of the select-all box depends on whether any bookmarks exist; the
        // icon starts as the _enable variant either way.
        if(list.size()>0){
            all.setEnabled(true);
            if(Utils.getNight()) {
                delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
            }else{
                delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
            }
        }else{
            all.setEnabled(false);
            if(Utils.getNight()) {
                delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
            }else{
                delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
            }
        }

        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check state lives in the adapter, and notifyDataSetChanged redraws the rows so
                // their boxes match it.
                adapter.setAllCheck();
                adapter.notifyDataSetChanged();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check position i is mapped to MainActivity.bUrl[i], so the checks must line up
                // with bUrl order. An empty selection opens no dialog.
                List<Boolean> list=adapter.getCheckList();

                deleteList= new ArrayList<String>();
                for(int i = 0; i < list.size(); i++){
                    if(list.get(i)){
                        deleteList.add(MainActivity.bUrl[i]);
                    }
                }
                if(deleteList.size()!=0){
                    deleteDialog = new DeleteDialog(BookMarkEditActivity.this, getResources().getString(R.string.delete_bookmark), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removal happens only on confirm; if the dialog is cancelled, the
                            // next delete tap replaces deleteList.
                            for (String url : deleteList) {
                                MainActivity.deleteBookmark(url);
                            }

                            delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
                            all.setChecked(false);
                            // This reload only decides the enabled state; the adapter gets its own
                            // fresh reload below.
                            ArrayList<String[][]> list = getBookMarkDateToList();
                            // No row is checked now: the "_enable" variant either way.
                            if (list.size() > 0) {
                                all.setEnabled(true);
                                if (Utils.getNight()) {
                                    delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
                                } else {
                                    delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
                                }
                            } else {
                                all.setEnabled(false);
                                if (Utils.getNight()) {
                                    delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
                                } else {
                                    delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
                                }
                            }

                            // The adapter's rows are replaced with the bookmarks that remain after
                            // deletion, then redrawn.
                            adapter.setList(getBookMarkDateToList());
                            adapter.notifyDataSetChanged();
                            if (deleteDialog != null) {
                                deleteDialog.dismiss();
                            }
                        }
                    });
                    deleteDialog.show();
                }
            }
        });

        title_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rebuilds the rows from MainActivity's current data, skipping rows whose column 0 is null;
     * returns an empty list when none remain.
     */
    public ArrayList<String[][]> getBookMarkDateToList(){
        ArrayList<String[][]> list = new ArrayList<String[][]>();
        String[][] bookmarks=MainActivity.goBookmarksDate();

        for(int i=0;i<bookmarks.length;i++){
            if(bookmarks[i][0]==null) continue;
            String[][] row = new String[1][3];
            row[0][0]=bookmarks[i][1];
            row[0][1]=bookmarks[i][0];
            list.add(row);
        }
        return list;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics session is paused and resumed in step with the activity lifecycle.
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void finish() {
        // Runs on every exit through finish, including the title back arrow, before the activity
        // is finished.
        MainActivity.title_bookmark_pop.cl_bookmark();
        super.finish();
    }
}
