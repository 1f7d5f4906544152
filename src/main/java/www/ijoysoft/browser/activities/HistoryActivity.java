/*
 * Shows one time group of browsing history as a checkable list and, once a DeleteDialog is
 * confirmed, deletes the checked entries through Utils.deleteHistory. The group is either a list
 * handed over through the static setList before start or, when none is, the group from
 * MainActivity.generateTimeHistoryDate chosen by the static type. The adapter's CheckboxListener
 * keeps the select-all box and the delete icon in step with the checks. After a confirmed delete,
 * the group for type is read again and given to the adapter. onPause/onResume report to Umeng
 * analytics.
 */
package www.ijoysoft.browser.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.explore.web.browser.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import www.ijoysoft.browser.Dialog.DeleteDialog;
import www.ijoysoft.browser.adapter.EditListAdapter;
import www.ijoysoft.browser.listener.CheckboxListener;
import www.ijoysoft.browser.utilities.Utils;

/*
 * desc: 管理历史记录（查看，删除）的Activity
 */
public class HistoryActivity extends Activity{
	/**
	 * Set to this in onCreate for the anonymous listeners.
	 */
	private Context context;
	/**
	 * URLs of the checked rows, gathered on a delete click and read by the confirm handler.
	 */
	private List<String> deleteList;
	/**
	 * Kept so the confirm handler can dismiss its own dialog.
	 */
	private DeleteDialog deleteDialog;
	/**
	 * list and type are static and are set through setList and setType before the activity
	 * starts; started by its class with none handed over, it shows the first group (today) as
	 * it is then. A handed list is shown once: finish lets it go.
	 */
	public static List<String[]> list;
	/**
	 * A 1-based index into the groups from generateTimeHistoryDate. After a delete, the group at
	 * this index is re-read and shown, even when the first rows came from setList.
	 */
	public static int type;
	
	
	/**
	 * Read only in onCreate, so it must be called before the activity starts to take effect.
	 */
	public static void setList(List<String[]> list){
		HistoryActivity.list = list;
	}
	/**
	 * Read in onCreate when no list was handed over, and again after each confirmed delete.
	 */
	public static void setType(int type){
		HistoryActivity.type = type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (list == null) {
			// Math.max lifts the default 0 to 1 so the 1-based lookup reads index 0; a stored 3
			// stays 3 and reads index 2.
			type = Math.max(type, 1);
			list = getHistoryListForType(type);
		}
		View view;
		if(Utils.getNight()){
			view = LayoutInflater.from(this).inflate(R.layout.editor_history_popwindow_night, null);
		}else{
			view = LayoutInflater.from(this).inflate(R.layout.editor_history_popwindow, null);
		}
		setContentView(view);
		context = this;
		ImageView back = (ImageView)findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView)findViewById(R.id.ListView);
		final CheckBox all = (CheckBox)findViewById(R.id.all);
		Utils.ChangeCheckboxColor(this, all);
		final ImageView delete = (ImageView)findViewById(R.id.delete);
		RelativeLayout title_layout = (RelativeLayout)findViewById(R.id.title_layout);
		Utils.setStyle(title_layout);
		final EditListAdapter editListAdapter = new EditListAdapter(this, list, new CheckboxListener() {
			
			@Override
			public void callback(boolean allChecked, boolean anyChecked) {
				all.setChecked(allChecked);
				if (anyChecked) {
					if(Utils.getNight()){
						delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_night));
					}else{
						delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete));
					}
				}else{
					if(Utils.getNight()){
						delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
					}else{
						delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
					}
				}
			}
		});
		listView.setAdapter(editListAdapter);
		// Select-all is enabled only when the group has rows; the icon is the "_enable" variant
		// either way because nothing is checked yet.
		if(list.size()>0){
			all.setEnabled(true);
			if(Utils.getNight()){
				delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
			}else{
				delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
			}
		}else{
			all.setEnabled(false);
			if(Utils.getNight()){
				delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
			}else{
				delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
			}
		}
		all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editListAdapter.setAllCheck();
				editListAdapter.notifyDataSetChanged();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Check position i is row i of the group the adapter shows.
				List<Boolean> list = editListAdapter.getCheckList();
				deleteList = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i)) {
						// Column 0 of each checked adapter row is the value passed to
						// Utils.deleteHistory.
						deleteList.add(editListAdapter.getItem(i)[0]);
					}
				}
				// With nothing checked, no dialog opens.
				if (deleteList.size() != 0) {
					deleteDialog = new DeleteDialog(
							context,getResources().getString(R.string.delete_history),new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Runs only on confirm, with the deleteList from the click
									// that opened this dialog.
									for (String url : deleteList) {
										Utils.deleteHistory(context,url);
									}
									// Overridden just below by the night-aware choice; select-all
									// is unchecked because the rows are about to be replaced.
									delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
									all.setChecked(false);
									// The group for the current type is re-read after deleting to
									// choose the icon and select-all state, then read again below
									// for the adapter.
									// No row is checked now: the "_enable" variant either way.
									if(getHistoryListForType(HistoryActivity.type).size()>0){
										all.setEnabled(true);
										if(Utils.getNight()){
											delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
										}else{
											delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
										}
									}else{
										all.setEnabled(false);
										if(Utils.getNight()){
											delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable_night));
										}else{
											delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
										}
									}
									// The adapter gets the fresh group, while the static list
									// still refers to the earlier one until finish clears it.
									editListAdapter.setList(getHistoryListForType(HistoryActivity.type));
									editListAdapter.notifyDataSetChanged();
									if(deleteDialog != null){
										deleteDialog.dismiss();
									}
								}
							});
					deleteDialog.show();
				}
			}
		});
	}
	
	/**
	 * Group type-1 is returned, so 1 gives the first group; 0 or a value above the group count
	 * makes List.get throw IndexOutOfBoundsException. generateTimeHistoryDate runs again on each
	 * call.
	 */
	public List<String[]> getHistoryListForType(int type){
		List<List<String[]>> list = MainActivity.generateTimeHistoryDate(this);
		return list.get(type-1);
	}
	
	@Override
	public void finish(){
		list = null;
		// Notifies title_bookmark_pop before closing, whether finish came from the back image or
		// elsewhere.
		MainActivity.title_bookmark_pop.cl_history();
		super.finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics pause, paired with onResume below.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
}
