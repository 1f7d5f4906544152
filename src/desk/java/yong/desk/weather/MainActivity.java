/*
 * Shows one weather page per stored city in a ViewPager, with a row of indicator dots and a title
 * that ThemeApplier sets to the shown city's name. On each start, onStart picks the selected
 * position from PrefStore or from the city list's result. It then either fetches missing forecasts
 * in LoadCityTask or calls setupPages directly. setupPages rebuilds the dots and pageViews from
 * CityDatabase's city count, installs a fresh CityPagerAdapter and posts PagesRunnable to match
 * the dot and title to the page shown. The shouldRefresh flag, cleared by onPause, some clicks and
 * sharing, decides whether that rebuild jumps to selectedPosition or keeps the current page.
 */
package yong.desk.weather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.AsyncTask;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;
import com.weather.data.CityDatabase;
import com.weather.data.DensityUtil;
import com.weather.data.PrefStore;
import com.weather.model.CityInfo;

import java.util.ArrayList;

import yong.desk.weather.view.InsideViewPager;
import yong.desk.weather.view.PageView;
import yong.desk.weather.view.ThemeApplier;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * The page a refreshing onStart shows; it comes from PrefStore or from the "position" extra of
	 * the city list's result.
	 */
	int selectedPosition;
	/**
	 * While true, onStart reloads selectedPosition from PrefStore. onActivityResult clears it so
	 * the city list's choice survives one onStart, which then sets it back to true.
	 */
	private boolean loadSavedPosition = true;
	/**
	 * Lets onGlobalLayout's body run once; onStart sets it again after each refreshing rebuild.
	 */
	private boolean firstLayout = true;
	
	public LinearLayout contentLayout;
	LinearLayout pagerLayout;
	LinearLayout emptyLayout;
	private FrameLayout frameLayout;
	private InsideViewPager viewPager;
	private ImageView[] indicatorDots;
	private ViewGroup indicatorContainer;
	private CityPagerAdapter pagerAdapter;
	/**
	 * PageView objects, one per city, where index i is city i; CityPagerAdapter and
	 * changeIndicator both read it.
	 */
	ArrayList pageViews;
	/**
	 * When true, onStart's rebuild jumps to selectedPosition and resets the title; when false, it
	 * keeps the current page.
	 */
	private boolean shouldRefresh = true;
	private ImageView addCityButton;
	private TextView cityText;
	private ImageView settingsButton;
	public Handler handler;

	public MainActivity() {
		// Built in the constructor, so it exists before onCreate; it runs on the main looper
		// whatever thread posts to it.
		handler = new MainHandler(this);
	}

	private void changeIndicator(int position) {
		// pageViews must be non-empty, or the modulo divides by zero. With 3 pages, position 4
		// fills dot 1.
		int realPosition = position % pageViews.size();
		for (int i = 0; i < indicatorDots.length; i++) {
			if (i == realPosition) {
				indicatorDots[i].setBackgroundResource(R.drawable.dot);
			} else {
				indicatorDots[i].setBackgroundResource(R.drawable.dott);
			}
		}
		// The title changes only when position is an index of a stored city.
		if (position <= pageViews.size() - 1) {
			ThemeApplier themeApplier = ThemeApplier.getInstance();
			CityDatabase.getInstance(this);
			CityInfo info = CityDatabase.getCity(position);
			themeApplier.setTitle(info.getName());
		}
	}

	private void setupPages(boolean isRefresh) {
		// Read before setAdapter, because a new adapter sends the pager back to its first page.
		int position = viewPager.getCurrentItem();
		CityDatabase.getInstance(this);
		// One dot per stored city; a count of zero leaves the row and pageViews empty.
		indicatorDots = new ImageView[CityDatabase.getCityCount()];
		indicatorContainer.removeAllViews();
		// The 3 dp square with 5 px side margins passed to addView is the size each dot gets.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(DensityUtil.dp2px(this, 3.0F), DensityUtil.dp2px(this, 3.0F)));
		params.leftMargin = 5;
		params.rightMargin = 5;

		for (int i = 0; i < indicatorDots.length; i++) {
			ImageView indicatorView = new ImageView(this);
			indicatorView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			indicatorDots[i] = indicatorView;
			// The first dot starts filled; PagesRunnable later moves the fill to the page actually
			// shown.
			if (i == 0) {
				indicatorDots[i].setBackgroundResource(R.drawable.dot);
			} else {
				indicatorDots[i].setBackgroundResource(R.drawable.dott);
			}
			indicatorContainer.addView(indicatorView, params);
		}

		pageViews.clear();
		for (int i = 0; i < indicatorDots.length; i++) {
			pageViews.add(new PageView(this, i));
		}

		pagerAdapter = new CityPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);
		pagerLayout.setVisibility(View.VISIBLE);
		// A refresh goes to selectedPosition; otherwise the page shown before the rebuild is kept.
		if(isRefresh) {
			position = selectedPosition;
		}
		viewPager.setCurrentItem(position);
		// Posted with no delay so it runs after this pass, once the pager holds its new current
		// item; PagesRunnable ignores isRefresh.
		indicatorContainer.postDelayed(new PagesRunnable(this, isRefresh), 0L);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the city list. RESULT_OK carries the position to show (0 if absent), while
		// result 255 only asks for a refreshing rebuild.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			selectedPosition = data.getIntExtra("position", 0);
			loadSavedPosition = false;
			shouldRefresh = true;
		} else if (requestCode == 1 && resultCode == 255) {
			shouldRefresh = true;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Both add buttons open the city list for request 1, but only btn_add_1 clears
		// shouldRefresh. Settings is started without a result, and any other view, such as the
		// title, does nothing.
		if(v.getId() == R.id.btn_add_1) {
			shouldRefresh = false;
			intent = new Intent(this, CityListActivity.class);
		} else if(v.getId() == R.id.btn_add_2) {
			intent = new Intent(this, CityListActivity.class);
		} else if(v.getId() == R.id.btn_setting){
			shouldRefresh = false;
			AndroidUtil.start(this, SettingActivity.class);
			return;
		} else{
			return;
		}	
		startActivityForResult(intent, 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SkinHelper.apply((ViewGroup) findViewById(R.id.pageLayout));
		contentLayout = (LinearLayout) findViewById(R.id.pageLayout);
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_no_city);
		pagerLayout = (LinearLayout) findViewById(R.id.frame_layout);
		frameLayout = (FrameLayout) findViewById(R.id.dock);
		addCityButton = (ImageView) findViewById(R.id.btn_add_1);
		addCityButton.setOnClickListener(this);
		cityText = (TextView) findViewById(R.id.tv_title);
		cityText.setOnClickListener(this);
		settingsButton = (ImageView) findViewById(R.id.btn_setting);
		settingsButton.setOnClickListener(this);
		viewPager = (InsideViewPager) findViewById(R.id.viewPager);
		indicatorContainer = (ViewGroup) findViewById(R.id.viewGroup);
		pageViews = new ArrayList();
		ThemeApplier.getInstance().attachDock(frameLayout);
		ThemeApplier.getInstance().attachTitleView(cityText);
		InitThread thread = new InitThread(this);
		thread.start();
		new PrefStore(this);
		if(PrefStore.isNotifyEnabled()) {
			CityDatabase.getInstance(this).enableNotification();
		}
	}

	@Override
	protected void onDestroy() {
		viewPager.removeOnPageChangeListener(this);
		super.onDestroy();
		// A saved position of -1 makes the next onStart fall back to PrefStore's default position.
		PrefStore.getInstance().setSelectedPosition(-1);
		SkinHelper.release();
	}

	@Override
	public void onGlobalLayout() {
		// Acts only on the first layout in which the page area is visible.
		if (contentLayout.getVisibility() == View.VISIBLE && firstLayout) {
			for (int i = 0; i < pageViews.size(); i++) {
				pageViews.get(i);
				contentLayout.getHeight();
			}
			firstLayout = false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shouldRefresh = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		shouldRefresh = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		CityDatabase.getInstance(this);
		String city = CityDatabase.getCurrentCity();
		// A null or blank current city hands the user to SetCityActivity, which locates at once
		// and whose back ends the app, and ends this activity; the rest of onStart still runs.
		if(city == null || city.trim().length() == 0) {
			startActivity(new Intent(this, SetCityActivity.class).putExtra("isFirst", true).putExtra("isNone", true));
			AndroidUtil.end(this);
		}
		// A saved position of -1, whether nothing was saved or onDestroy reset it, falls back to
		// the default position.
		if (loadSavedPosition) {
			PrefStore.getInstance();
			int savedPosition = PrefStore.getSelectedPosition();
			if (savedPosition == -1) {
				PrefStore.getInstance();
				selectedPosition = PrefStore.getDefaultPosition();
			} else {
				PrefStore.getInstance();
				selectedPosition = PrefStore.getSelectedPosition();
			}
		}
		loadSavedPosition = true;
		CityDatabase.getInstance(this);
		// With no cities the title is blanked and the pages are left untouched; the early return
		// also leaves shouldRefresh as it was.
		if(CityDatabase.getCityCount() == 0) {
			ThemeApplier.getInstance().setTitle("");
			return;
		} else {
			CityDatabase.getInstance(this);
			// When the selected city has no forecast, LoadCityTask fetches every missing one and
			// then does a refreshing rebuild. Returning here skips the rebuild below.
			if ((CityDatabase.getCity(selectedPosition)).getForecast() == null) {
				LoadCityTask task = new LoadCityTask(this);
				task.execute(new Void[0]);
				return;
			} else {
				PrefStore.getInstance();
				// A theme change rebuilds at once, and one of the branches below then rebuilds
				// again.
				if (PrefStore.isThemeChanged()) {
					setupPages(false);
				}
				if (shouldRefresh) {
					ThemeApplier themeApplier = ThemeApplier.getInstance();
					CityDatabase.getInstance(this);
					// The first city's name is shown until PagesRunnable sets the title of the
					// page actually selected.
					themeApplier.setTitle((CityDatabase.getCity(0)).getName());
					setupPages(true);
					firstLayout = true;
				} else {
					setupPages(false);
				}
			}
		}
		// Restored so the next onStart refreshes unless onPause or a click clears it first.
		shouldRefresh = true;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageSelected(int position) {
		changeIndicator(position);
	}

	public final void shareWeather(int position) {
		shouldRefresh = false;
		CityDatabase.getInstance(this);
		String weatherStr = CityDatabase.getShareText(position);
		// A null share text shows a toast and sends nothing.
		if(weatherStr == null) {
			ToastUtil.show(this, R.string.share_failed);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");	
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
		intent.putExtra(Intent.EXTRA_TEXT, weatherStr);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	static class MainHandler extends Handler {
		MainHandler(MainActivity activity) {
			super(Looper.getMainLooper());
		}
	}

	/** One page per city, from pageViews. */
	static class CityPagerAdapter extends PagerAdapter {
		private final MainActivity activity;

		CityPagerAdapter(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself is the key object, which is what isViewFromObject's identity
			// check expects.
			View page = (View) activity.pageViews.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/** Once the pages are built: title and dot of the page shown. */
	static class PagesRunnable implements Runnable {
		private final MainActivity activity;

		PagesRunnable(MainActivity activity, boolean isRefresh) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The empty check keeps changeIndicator's modulo from dividing by zero when there are
			// no cities.
			if (!activity.pageViews.isEmpty()) {
				activity.changeIndicator(activity.viewPager.getCurrentItem());
			}
		}
	}

	/** Reads the city store off the main thread. */
	static class InitThread extends Thread {
		private final MainActivity activity;

		InitThread(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			CityDatabase.getInstance(activity);
		}
	}

	/** Fetches the weather of the cities that have none, then builds the pages. */
	static class LoadCityTask extends AsyncTask<Void, Void, Void> {
		private final MainActivity activity;

		LoadCityTask(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			CityDatabase database = CityDatabase.getInstance(activity);
			// The count is read on every pass, and only cities still lacking a forecast are
			// refreshed, one after another on the background thread.
			for (int i = 0; i < CityDatabase.getCityCount(); i++) {
				if (CityDatabase.getCity(i).getForecast() == null) {
					database.refresh(CityDatabase.getCity(i));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The activity may have been destroyed while fetching, and the cities may all be gone;
			// in either case no pages are built.
			if (!activity.isDestroyed() && CityDatabase.getCityCount() > 0) {
				ThemeApplier.getInstance().setTitle(CityDatabase.getCity(0).getName());
				activity.setupPages(true);
			}
		}
	}
}
