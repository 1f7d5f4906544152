/*
 * Shows the common-history entries as a checkable list and, once a DeleteDialog is confirmed,
 * passes the URLs of the checked rows to Utils.UpdateNumToOne. Rows come from
 * MainActivity.generateCommonHistoryDate, which is read when the screen opens, again on each
 * delete click and twice more after each confirmed delete. The adapter reports check changes
 * through a CheckboxListener, which keeps the select-all box and the delete icon in step. The
 * select-all box calls the adapter's setAllCheck and redraws. finish notifies
 * MainActivity.title_bookmark_pop before closing, and onPause/onResume report to Umeng analytics.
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
import www.ijoysoft.browser.adapter.TitleFirstEditListAdapter;
import www.ijoysoft.browser.listener.CheckboxListener;
import www.ijoysoft.browser.utilities.Utils;

public class CommonHistoryActivity extends Activity{
	/**
	 * Set to this in onCreate so the anonymous listeners can hand the activity on where a Context
	 * is needed.
	 */
	private Context context;
	/**
	 * URLs gathered on a delete click and read by the dialog's confirm handler; each click
	 * replaces the list.
	 */
	private List<String> deleteList;
	/**
	 * Kept so the confirm handler can dismiss the dialog it belongs to.
	 */
	private DeleteDialog deleteDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view;
		// Night mode picks a separate layout; both must declare the title_back, title_layout,
		// ListView, all and delete ids looked up below.
		if(Utils.getNight()){
			view = LayoutInflater.from(this).inflate(R.layout.editor_common_history_popwindow_night, null);
		}else{
			view = LayoutInflater.from(this).inflate(R.layout.editot_common_history_popwindow, null);
		}
		setContentView(view);
		context = this;
		// Read only after context is set, because getCommonHistoryDateToList passes context to
		// MainActivity.
		List<String[]> list = getCommonHistoryDateToList();
		ImageView back = (ImageView)findViewById(R.id.title_back);
		RelativeLayout title_layout = (RelativeLayout)findViewById(R.id.title_layout);
		Utils.setStyle(title_layout);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView)findViewById(R.id.ListView);
		CheckBox all = (CheckBox)findViewById(R.id.all);
		Utils.ChangeCheckboxColor(this, all);
		ImageView delete = (ImageView)findViewById(R.id.delete);
		final TitleFirstEditListAdapter editListAdapter = new TitleFirstEditListAdapter(this, list, new CheckboxListener() {
			
			// allChecked drives the select-all box; anyChecked picks the plain delete icon when a row is
			// checked and the "_enable" variant when none is.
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
		// Select-all is disabled when there is nothing to check; the delete icon starts as the
		// "_enable" variant in both branches because nothing is checked yet.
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
				// The raw array is read again rather than the adapter's rows; for each checked
				// position i, column 0 of raw row i is collected.
				String[][] date = MainActivity.generateCommonHistoryDate(context);
				List<Boolean> list = editListAdapter.getCheckList();
				deleteList = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i)) {
						deleteList.add(date[i][0]);
					}
				}
				// With nothing checked, no dialog opens.
				if (deleteList.size() != 0) {
					deleteDialog = new DeleteDialog(
							context,getResources().getString(R.string.delete_common_history),new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Runs only on confirm, using the URLs gathered by the click
									// that opened this dialog.
									for (String url : deleteList) {
										Utils.UpdateNumToOne(context,url);
									}
									// This day icon is overridden just below by the night-aware
									// choice; select-all is unchecked because the rows are
									// replaced next.
									delete.setBackground(getResources().getDrawable(R.drawable.title_bookmark_delete_enable));
									all.setChecked(false);
									// No row is checked now: the "_enable" variant, by night mode.
									if(getCommonHistoryDateToList().size()>0){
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
									// The list is read a second time for the adapter, so the rows
									// reflect whatever UpdateNumToOne changed; the dialog is
									// dismissed last.
									editListAdapter.setList(getCommonHistoryDateToList());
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
	 * Builds three-slot rows from the raw array: raw rows whose column 0 is null are skipped,
	 * column 1 goes to slot 0, column 0 to slot 1, and slot 2 stays null. For example raw {u, t}
	 * becomes {t, u, null}; an empty array gives an empty list.
	 */
	public List<String[]> getCommonHistoryDateToList(){
		List<String[]> list = new ArrayList<String[]>();
		String[][] date_array = MainActivity.generateCommonHistoryDate(context);
		for (int i = 0; i < date_array.length; i++) {
			if(date_array[i][0]!=null){
				String[] row = new String[3];
				row[0]= date_array[i][1];
				row[1]= date_array[i][0];
				list.add(row);
			}	
		}
		return list;
	}
	
	
	@Override
	public void finish(){
		// Runs for the back image and for any other call to finish, telling title_bookmark_pop
		// before the activity closes.
		MainActivity.title_bookmark_pop.cl_common_history();
		super.finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to Umeng analytics, paired with the onResume call below.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
