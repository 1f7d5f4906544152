/*
 * Lets the user pick one of eight search engines, stored as an index from 0 to 7 through
 * Utils.setSearchEngine. On start, the stored index checks the matching box. Each box's click
 * handler clears all eight with setAllCheckBox, re-checks itself and stores its index, so the
 * boxes act as a single-choice group.
 */
package www.ijoysoft.browser.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.explore.web.browser.R;

import www.ijoysoft.browser.utilities.Utils;

public class SearchEngineActivity extends Activity {
	private ImageView back;
	private RelativeLayout title_layout;
	/**
	 * Index order is google 0, bing 1, yahoo 2, startpage 3, duckduckgo 4, baidu 5, yandex 6,
	 * duckduckgolite 7, which differs from the order of this declaration.
	 */
	private CheckBox google, bing, yahoo, baidu, duckduckgo, startpage, yandex, duckduckgolite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts must declare title_layout, back and all eight checkbox ids used below.
		if (Utils.getNight()) {
			setContentView(R.layout.search_engine_setting_night);
		} else {
			setContentView(R.layout.search_engine_setting);
		}
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		Utils.setStyle(title_layout);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		google = (CheckBox) findViewById(R.id.google_cb);
		bing = (CheckBox) findViewById(R.id.bing_cb);
		yahoo = (CheckBox) findViewById(R.id.yahoo_cb);
		startpage = (CheckBox) findViewById(R.id.startpage_cb);
		duckduckgo = (CheckBox) findViewById(R.id.duckduckgo_cb);
		baidu = (CheckBox) findViewById(R.id.baidu_cb);
		yandex = (CheckBox) findViewById(R.id.yandex_cb);
		duckduckgolite = (CheckBox) findViewById(R.id.duckduckgolite_cb);
		Utils.ChangeCheckboxColor(this, google);
		Utils.ChangeCheckboxColor(this, bing);
		Utils.ChangeCheckboxColor(this, yahoo);
		Utils.ChangeCheckboxColor(this, startpage);
		Utils.ChangeCheckboxColor(this, duckduckgo);
		Utils.ChangeCheckboxColor(this, baidu);
		Utils.ChangeCheckboxColor(this, yandex);
		Utils.ChangeCheckboxColor(this, duckduckgolite);
		// setChecked here does not fire the click listeners attached below, so it only shows the
		// state. A stored value outside 0 to 7 matches no case and leaves every box unchecked
		// until the user picks one.
		switch (Utils.getSearchEngine()) {
		case 0:
			google.setChecked(true);
			break;
		case 1:
			bing.setChecked(true);
			break;
		case 2:
			yahoo.setChecked(true);
			break;
		case 3:
			startpage.setChecked(true);
			break;
		case 4:
			duckduckgo.setChecked(true);
			break;
		case 5:
			baidu.setChecked(true);
			break;
		case 6:
			yandex.setChecked(true);
			break;
		case 7:
			duckduckgolite.setChecked(true);
			break;
		}
		// The tap has already toggled the box when onClick runs; clearing all and re-checking this
		// one keeps it checked even if it was already the choice. Example: with bing stored,
		// tapping yahoo clears bing, checks yahoo and stores 2; tapping yahoo again toggles it
		// off, then re-checks it and stores 2 again.
		google.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllCheckBox();
				google.setChecked(true);
				Utils.setSearchEngine(0);
			}
		});
		bing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllCheckBox();
				bing.setChecked(true);
				Utils.setSearchEngine(1);
			}
		});
		yahoo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllCheckBox();
				yahoo.setChecked(true);
				Utils.setSearchEngine(2);
			}
		});
		startpage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllCheckBox();
				startpage.setChecked(true);
				Utils.setSearchEngine(3);
			}
		});
		duckduckgo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllCheckBox();
				duckduckgo.setChecked(true);
				Utils.setSearchEngine(4);
			}
		});
		baidu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllCheckBox();
				baidu.setChecked(true);
				Utils.setSearchEngine(5);
			}
		});
		yandex.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllCheckBox();
				yandex.setChecked(true);
				Utils.setSearchEngine(6);
			}
		});
		duckduckgolite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllCheckBox();
				duckduckgolite.setChecked(true);
				Utils.setSearchEngine(7);
			}
		});
	}
	
	/**
	 * Unchecks all eight boxes without touching the stored index; each caller re-checks the chosen
	 * box right after, or none would show as selected.
	 */
	public void setAllCheckBox(){
		google.setChecked(false);
		bing.setChecked(false);
		yahoo.setChecked(false);
		startpage.setChecked(false);
		duckduckgo.setChecked(false);
		baidu.setChecked(false);
		yandex.setChecked(false);
		duckduckgolite.setChecked(false);
	}
}
