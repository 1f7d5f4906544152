/*
 * Screen for finding a city by name for the weather feature. A search starts from the search icon
 * or from an editor action on the text field. It shows a modal "searching" dialog and passes the
 * query to WeatherApi. The activity handles SearchResultEvent and SearchErrorEvent from the
 * EventBus on the main thread. It registers on the bus at launch and unregisters in onDestroy, so
 * those handlers run only while it is alive. Results fill a list adapter. An empty result shows a
 * hint, which is hidden again as soon as the text changes.
 */
package com.prisario.browser.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.CityAdapter;

import app.alert.AlertDialogs;
import app.alert.AlertDialogs.AlertDialogParams;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import com.android.ijoysoftlib.view.avi.AVLoadingIndicatorView;
import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import util.KeyboardUtils;
import util.ToastUtils;

import app.dialog2.BaseDialog;

import event.SearchErrorEvent;
import event.SearchResultEvent;

import theme.ThemeManager;

import util.ClipboardUtils;

import app.weather.WeatherApi;

import window.WindowHelper;

public class AddCityActivity extends WebBaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    private Toolbar toolbar;
    private View searchLayout;
    private AppCompatEditText searchText;
    private AVLoadingIndicatorView loadingView;
    private RecyclerView searchResultList;
    /**
     * Adapter created with mode 1 for the single-column popular-city grid.
     */
    private CityAdapter popularAdapter;
    /**
     * Adapter created with mode 2 that holds search results. It is cleared in onDestroy.
     */
    private CityAdapter searchAdapter;
    /**
     * Shown only after a search returns no cities. It is hidden again on any text change or on a
     * search error.
     */
    private View emptyHint;

    /**
     * Ignores null or empty text, so no dialog opens for a blank field. The dialog opens first,
     * then the query goes to WeatherApi.searchCities. The dialog stays up until one of the onEvent
     * handlers closes every BaseDialog.
     */
    private void searchCity(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        AlertDialogParams params = AlertDialogParams.create(this);
        params.keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                // Acts only when the back key is released, so one press dismisses once.
                // Returning false leaves the key to the dialog's normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    BaseDialog.dismissAll();
                }
                return false;
            }
        };
        params.message = getResources().getString(R.string.searching);
        AlertDialogs.show(this, params);
        WeatherApi.searchCities(query);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_city;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        WindowHelper.setImmersive(true);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCityActivity.this.onBackPressed();
            }
        });
        this.searchLayout = findViewById(R.id.search_layout);
        this.searchText = (AppCompatEditText) findViewById(R.id.search_text);
        this.searchText.setOnEditorActionListener(this);
        this.searchText.addTextChangedListener(this);
        findViewById(R.id.search_icon).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.popular_city);
        this.loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading_anim);
        this.loadingView.setIndicatorColor(ThemeManager.getInstance().getThemeColor());
        // A grid with a span count of 1 lays out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        this.popularAdapter = new CityAdapter(this, 1);
        recyclerView.setAdapter(this.popularAdapter);
        this.searchResultList = (RecyclerView) findViewById(R.id.search_city_list);
        this.searchResultList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.searchAdapter = new CityAdapter(this, 2);
        this.searchResultList.setAdapter(this.searchAdapter);
        this.emptyHint = findViewById(R.id.empty_hint);
        KeyboardUtils.bindEditText(this.searchText, this);
    }

    /**
     * Subscribes to the bus at launch so the onEvent handlers can receive search outcomes.
     * onDestroy undoes this.
     */
    @Override
    public boolean interceptLaunch() {
        EventBus.getDefault().register(this);
        return super.interceptLaunch();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Reapplies the toolbar colours and switches the search field's background between the night
     * and day drawables.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
        this.searchLayout.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.find_input_bg_night : R.drawable.find_input_bg_day);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BaseDialog.dismissAll();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_icon) {
            // Reads the field's current text through ClipboardUtils.getText. searchCity drops an
            // empty value.
            searchCity(ClipboardUtils.getText(this.searchText));
        }
    }

    @Override
    protected void onDestroy() {
        // Closes dialogs, empties the search list and leaves the bus before the activity goes
        // away, so no later event reaches a destroyed screen.
        BaseDialog.dismissAll();
        if (this.searchAdapter != null) {
            this.searchAdapter.clear();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Searches on the Go, Search, Send, Next and Done editor actions. Any other action falls
        // through to the key event check: an Enter key's press (not its release).
        if (actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT
                && actionId != EditorInfo.IME_ACTION_SEND && actionId != EditorInfo.IME_ACTION_SEARCH
                && (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER || keyEvent.getAction() != KeyEvent.ACTION_DOWN)) {
            return false;
        }
        searchCity(ClipboardUtils.getText(this.searchText));
        // Returning true marks the action as handled by this listener.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchErrorEvent searchErrorEvent) {
        // The server gave no answer: the searching dialog closes and the error shows.
        BaseDialog.dismissAll();
        // The hint is hidden because a failed request is not the same as finding no cities.
        this.emptyHint.setVisibility(View.GONE);
        ToastUtils.show(this, R.string.weather_network_error);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchResultEvent searchResultEvent) {
        // Both outcomes close the searching dialog first. A null or empty list shows the hint and
        // leaves the adapter's earlier results as they were. Otherwise the adapter takes the new
        // list.
        BaseDialog.dismissAll();
        if (searchResultEvent.getCities() == null || searchResultEvent.getCities().size() == 0) {
            this.emptyHint.setVisibility(View.VISIBLE);
            return;
        }
        this.emptyHint.setVisibility(View.GONE);
        this.searchAdapter.setData(searchResultEvent.getCities());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit hides the no-results hint left by the last search.
        this.emptyHint.setVisibility(View.GONE);
    }
}
