/*
 * Privacy settings screen. Three checkboxes mirror stored flags in Utils (getCache/setCeche,
 * getPassWord/setPassWord, getCookies/setCookies) and write a flag back whenever its box changes.
 * Two rows trigger one-off actions. The cache row calls MainActivity.fillWindows and then
 * clearCache(true) on each non-null entry of MainActivity.main. The cookies row asks for
 * confirmation in an AlertDialog and then removes all cookies through CookieManager.
 */
package www.ijoysoft.browser.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.explore.web.browser.R;

import www.ijoysoft.browser.utilities.Utils;

public class PrivacyActivity extends Activity {
	private RelativeLayout clear_cookies;
	private CheckBox enable_cookies_cb, clear_cache, save_password;
	/**
	 * Kept for the listeners, which need a Context for toasts and CookieSyncManager.
	 */
	private Context context;
	private RelativeLayout title_layout;
	private ImageView back;
	private RelativeLayout cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts must declare the title_layout, back, clear_cb, save_password_cb, cookies,
		// cache and enable_cookies_cb ids used below.
		if(Utils.getNight()){
			setContentView(R.layout.privacy_night);
		}else{
			setContentView(R.layout.privacy);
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
		context = this;
		clear_cache = (CheckBox) findViewById(R.id.clear_cb);
		Utils.ChangeCheckboxColor(this, clear_cache);
		save_password = (CheckBox) findViewById(R.id.save_password_cb);
		Utils.ChangeCheckboxColor(this, save_password);
		clear_cookies = (RelativeLayout) findViewById(R.id.cookies);
		cache=(RelativeLayout)findViewById(R.id.cache);
		cache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// fillWindows runs before the loop, which skips null slots in MainActivity.main;
				// with four slots of which two are set, clearCache runs twice. The toast shows
				// even if every slot is null.
				MainActivity.fillWindows();
				for(int i =0;i<MainActivity.main.length; i++){
					if(MainActivity.main[i]!=null){
						MainActivity.main[i].clearCache(true);
					}
				}
				Toast.makeText(context, R.string.clear_cache, Toast.LENGTH_SHORT).show();
			}
		});
		// The stored state is set before the listener is attached, so loading it does not call
		// setCeche.
		clear_cache.setChecked(Utils.getCache());
		clear_cache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.setCeche(isChecked);
			}
		});
		save_password.setChecked(Utils.getPassWord());
		save_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.setPassWord(isChecked);
			}
		});
		clear_cookies.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder;
				// Night mode gives the dialog the dark holo theme.
				if (Utils.getNight()) {
					builder = new AlertDialog.Builder(PrivacyActivity.this, AlertDialog.THEME_HOLO_DARK);
					
				} else {
					builder = new AlertDialog.Builder(PrivacyActivity.this);
				}
				builder.setTitle(getResources().getString(R.string.set_clear_cookies));
				builder.setMessage(
						getResources().getString(R.string.set_cookies))
						.setPositiveButton(getResources().getString(R.string.ac_yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CookieManager cookieManager = CookieManager.getInstance();
								// A CookieSyncManager is created before removeAllCookie, as older
								// Android versions require before cookies are changed.
								CookieSyncManager.createInstance(context);
								cookieManager.removeAllCookie();
								Toast.makeText(context, R.string.clear_cookies, Toast.LENGTH_SHORT).show();
							}
						}).setNegativeButton(getResources().getString(R.string.ac_no), new DialogInterface.OnClickListener() {
							// Does nothing; the dialog closes on its own after either button.
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
			}
		});
		enable_cookies_cb = (CheckBox) findViewById(R.id.enable_cookies_cb);
		Utils.ChangeCheckboxColor(this, enable_cookies_cb);
		// Same order as the other boxes: the stored state first, then the listener that writes
		// changes through Utils.setCookies.
		enable_cookies_cb.setChecked(Utils.getCookies());
		enable_cookies_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.setCookies(isChecked);
			}
		});
	}
	
}
