/*
 * Owns the home page grid: it creates a RecyclerView in the parent, fills the HomeAdapter with
 * tiles from BookmarkDbManager, and shows or hides the whole grid as the browser enters or leaves
 * the home page. Taps and long presses come back through the ItemListener methods, which choose an
 * action by holder type. Weather updates arrive as EventBus events while the activity lives, and
 * the tile menu and icon picker hand their choice back through the public selectedUrl and
 * iconEditItem fields.
 */
package home;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WeatherActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.adapter.HomeAdapter;
import app.ui.BrowserUtils;
import app.ui.UnitConverter;
import base.ItemListener;
import browser.migrate.BookmarkDbManager;
import event.CommandEvent;
import model.WeatherInfo;
import privacy.NoTraceManager;
import search.BrowserController;
import weather.WeatherDataManager;
import weathericon.WeatherCodeHelper;

/**
 * The home page: a grid of tiles from BookmarkDbManager, shown in its parent while the current tab
 * is on the home page. A tap opens the tile's page, a long press opens the tile menu. The weather
 * card before the tiles shows the weather city's condition and temperature and opens WeatherActivity.
 */
public class HomeController implements ItemListener {
    public final MainActivity activity;
    public final HomeAdapter adapter;
    /**
     * URLs to open in tabs (see setItems).
     */
    public List<String> items = new ArrayList<>();
    /**
     * The URL the tile menu acts on.
     */
    public String selectedUrl;
    /**
     * The tile whose icon the icon picker is changing.
     */
    public HomeItem iconEditItem;

    private final ViewGroup parent;
    private final RecyclerView recyclerView;
    private final GridLayoutManager layoutManager;

    public HomeController(MainActivity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
        // The grid view is created in code and added to parent below, so release must remove it.
        recyclerView = new RecyclerView(activity);
        // One column to start; onConfigurationChanged below sets the real count.
        layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeAdapter(activity);
        adapter.setListener(this);
        // Tiles are loaded before the adapter is attached, so the first layout already has them.
        reloadItems();
        recyclerView.setAdapter(adapter);
        onConfigurationChanged(activity.getResources().getConfiguration());
        parent.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registered here and unregistered on the activity's ON_DESTROY, so events stop with the
        // activity; without that, the bus would keep holding the controller and its activity.
        EventBus.getDefault().register(this);
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    EventBus.getDefault().unregister(HomeController.this);
                }
            }
        });
        // The cached weather shows at once while refresh asks for newer data, which onEvent shows
        // when new weather is reported.
        bindWeather();
        WeatherDataManager.getInstance().refresh();
    }

    private void bindWeather() {
        WeatherInfo current = WeatherDataManager.getInstance().getCurrentWeather();
        // With no weather yet the adapter gets null for both texts.
        if (current == null) {
            adapter.setWeather(null, null);
        } else {
            // weatherCode is parsed as an int, so a missing or non-numeric value throws
            // NumberFormatException.
            adapter.setWeather(WeatherCodeHelper.getWeatherDescription(activity, Integer.parseInt(current.get("weatherCode"))),
                    UnitConverter.formatTemperatureWithUnit(current.get("tempC"), false));
        }
    }

    /**
     * 400: new weather came, 300: the temperature unit changed; 106: the location permission was
     * answered, so the weather follows the device's place when it may.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommandEvent event) {
        if (event.getCode() == 400 || event.getCode() == 300) {
            bindWeather();
        } else if (event.getCode() == 106) {
            WeatherDataManager.getInstance().locate(activity);
        }
    }

    public void onEnterHomePage() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void onLeaveHomePage() {
        recyclerView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return recyclerView.getVisibility() == View.VISIBLE;
    }

    /**
     * One column per 80dp of screen width, at least 4.
     */
    public void onConfigurationChanged(Configuration configuration) {
        // A 360 dp wide screen gives 4 columns and a 720 dp one 9, since 720 / 80 is 9.
        layoutManager.setSpanCount(Math.max(4, configuration.screenWidthDp / 80));
    }

    public void onPause() {
        // Stopping the scroll keeps a fling from running on while the activity is paused.
        recyclerView.stopScroll();
    }

    /**
     * Tiles may have changed on another screen.
     */
    public void onResume() {
        if (isShowing()) {
            notifyChanged();
        }
    }

    public void release() {
        // Detaching the adapter first makes RecyclerView remove and recycle its tile views before
        // the view leaves the parent.
        recyclerView.setAdapter(null);
        parent.removeView(recyclerView);
    }

    /**
     * Reads the tiles again; notifyChanged shows them.
     */
    public void reloadItems() {
        adapter.setItems(BookmarkDbManager.getInstance().getHomeItems());
    }

    public void notifyChanged() {
        reloadItems();
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        notifyChanged();
    }

    /**
     * The holders read the text size when they are created, so the adapter is set again to
     * create new ones.
     */
    public void reloadSettings() {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each tile applies the theme when it is bound.
     */
    public void applyTheme() {
        adapter.notifyDataSetChanged();
    }

    /**
     * An incognito tab turns the browser's no-trace mode on; a normal one leaves the mode as it is.
     */
    public void openInNewTab(boolean incognito, String url) {
        if (incognito) {
            // No-trace is switched on before the URL opens and is never switched off here.
            NoTraceManager.getInstance().setNoTrace(true);
        }
        BrowserController.getInstance().openUrlOrQuery(url, true);
    }

    /**
     * Opens the tile chosen in the tile menu.
     */
    public void openInNewTab(boolean incognito) {
        openInNewTab(incognito, selectedUrl);
    }

    public void openInBackground(boolean incognito, String url) {
        // Same no-trace rule as openInNewTab.
        if (incognito) {
            NoTraceManager.getInstance().setNoTrace(true);
        }
        BrowserController.getInstance().openInBackground(url);
    }

    /**
     * Opens each URL in a new tab, in list order.
     */
    public void setItems(List<String> urls, boolean incognito) {
        for (String url : urls) {
            // Each URL goes through openInNewTab, so incognito switches no-trace on before the
            // first one opens.
            openInNewTab(incognito, url);
        }
    }

    /**
     * Takes the tile off the grid; the caller deletes it from the database.
     */
    public void removeItem(int position, HomeItem item) {
        // The tile is removed by object from the adapter's own list, then only that one position
        // is reported, so position must be the tile's current adapter position.
        adapter.getItems().remove(item);
        adapter.notifyItemRemoved(position);
    }

    /**
     * Gives the tile picked in the tile menu the cropped image at path as its icon.
     */
    public void setHomeIcon(String path) {
        // Without a chosen tile the cropped image is ignored.
        if (iconEditItem == null) {
            return;
        }
        iconEditItem.setIcon(path);
        BookmarkDbManager.getInstance().updateHomeItem(iconEditItem);
        // Cleared after saving so a later crop result cannot change the same tile again.
        iconEditItem = null;
        // notifyChanged rereads the tiles from the database, which shows the saved icon.
        notifyChanged();
    }

    @Override
    public void onClick(View view) {
        // view is a child of the grid, so its holder tells which kind of cell was tapped.
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        int position = holder.getAdapterPosition();
        // A cell being removed or not yet laid out has no position and is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (holder instanceof HomeAdapter.PageHolder) {
            BrowserController.getInstance().openUrlOrQuery(adapter.getItem(position).getUrl(), false);
        } else if (holder instanceof HomeAdapter.AddPageHolder) {
            BrowserUtils.showAddHomeDialog(activity, this);
        } else if (holder instanceof HomeAdapter.WeatherHolder) {
            activity.startActivity(new Intent(activity, WeatherActivity.class));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        int position = holder.getAdapterPosition();
        // Only page tiles have a menu; returning false leaves the long press unhandled for the
        // weather card and the add tile.
        if (!(holder instanceof HomeAdapter.PageHolder) || position == RecyclerView.NO_POSITION) {
            return false;
        }
        BrowserUtils.showHomeItemMenu(this, (HomeAdapter.PageHolder) holder, position);
        return true;
    }
}
