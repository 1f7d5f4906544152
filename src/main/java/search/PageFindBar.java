/*
 * Runs find-in-page for the WebView held by BrowserController. show swaps the URL bar and
 * navigation bar for the find layout, opens the keyboard, stops app bar scrolling and installs a
 * find listener. Each text change starts an asynchronous search, and the listener then updates the
 * match count, the previous and next buttons and a "no results" overlay. The overlay is a TextView
 * added straight to the WindowManager below the app bar and sized by onGlobalLayout to the area
 * above the keyboard. hide and resetFindBar undo show, and unregisterLayoutListener removes the
 * listener the constructor adds.
 */
package search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.explore.web.browser.R;
import com.prisario.browser.activity.MainActivity;

import theme.ThemeManager;
import util.DensityUtils;
import util.KeyboardUtils;
import util.ThemeStates;

/**
 * 页面内查找栏。
 */
public class PageFindBar implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        TextView.OnEditorActionListener {

    private final MainActivity activity;
    private final WindowManager windowManager;

    private LinearLayout findLayout;
    private View inputLayout;
    private AppCompatEditText input;
    private AppCompatImageView clearButton;
    private TextView countText;
    private AppCompatImageView prevButton;
    private AppCompatImageView nextButton;
    /**
     * True between show and hide; both methods return early when it already has the value they
     * would set.
     */
    private boolean searching = false;

    /**
     * popupParams is built once, for the first overlay. overlayHeight is kept current by
     * onGlobalLayout. noResultsShown tells whether noResultsView is attached to the window
     * manager.
     */
    private WindowManager.LayoutParams popupParams;
    private TextView noResultsView;
    private boolean noResultsShown = false;
    private int overlayHeight;

    public PageFindBar(MainActivity mainActivity) {
        activity = mainActivity;
        windowManager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
        bindViews();
        input.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void bindViews() {
        findLayout = activity.findViewById(R.id.find_on_page_layout);
        inputLayout = activity.findViewById(R.id.find_on_page_input_layout);
        activity.findViewById(R.id.find_on_page_close).setOnClickListener(this);

        input = activity.findViewById(R.id.find_on_page_input);
        input.setOnEditorActionListener(this);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();

                // The WebView is looked up on each edit, so the search follows whichever page is
                // current; with none, the edit is ignored.
                WebView webView = BrowserController.getInstance().getWebView();
                if (webView == null) {
                    return;
                }

                if (!TextUtils.isEmpty(query)) {
                    // The results come back later through the FindListener set in show, which
                    // fills in the count and the buttons.
                    webView.findAllAsync(query);
                    clearButton.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.VISIBLE);
                } else {
                    webView.clearMatches();
                    clearButton.setVisibility(View.GONE);
                    countText.setVisibility(View.GONE);
                    // Removed only while attached, since removeViewImmediate throws for a view the
                    // window manager does not hold.
                    if (noResultsShown) {
                        windowManager.removeViewImmediate(noResultsView);
                        noResultsShown = false;
                    }

                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    updateNavButtons();
                }
            }
        });
        clearButton = activity.findViewById(R.id.find_on_page_input_clear);
        clearButton.setOnClickListener(this);
        countText = activity.findViewById(R.id.find_on_page_count);
        prevButton = activity.findViewById(R.id.find_on_page_pre);
        prevButton.setOnClickListener(this);
        nextButton = activity.findViewById(R.id.find_on_page_next);
        nextButton.setOnClickListener(this);
    }

    private void tintButton(AppCompatImageView button, boolean enabled) {
        int accent = ThemeManager.getInstance().getContentColor();
        // The tint is the accent ANDed with a mask: enabled keeps the accent, disabled cuts its
        // alpha byte to 0x4D. For example, 0xFF2196F3 stays the same when enabled and becomes
        // 0x4D2196F3 when disabled.
        int tintColor = enabled ? 0xFFFFFFFF : 0x4DFFFFFF;

        ImageViewCompat.setImageTintList(button, new ColorStateList(
                new int[][]{ThemeStates.defaultState},
                new int[]{accent & tintColor})
        );

    }

    private void updateNavButtons() {
        tintButton(prevButton, prevButton.isEnabled());
        tintButton(nextButton, nextButton.isEnabled());
    }

    private void showNoResults() {
        if (popupParams == null) {
            // Full width, overlayHeight tall and anchored at the top. It is pushed down by the app
            // bar height measured when it is first built; later changes to that height do not move
            // it.
            popupParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    overlayHeight,
                    0, 0,
                    PixelFormat.TRANSPARENT
            );

            popupParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            popupParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            popupParams.gravity = Gravity.TOP;
            popupParams.x = 0;
            popupParams.y = activity.appBarLayout.getHeight();
        }

        if (noResultsView == null) {
            noResultsView = new TextView(activity);
            noResultsView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // Being clickable, the overlay takes the taps on its area, so they do not reach the
            // page underneath.
            noResultsView.setClickable(true);
            noResultsView.setText(R.string.no_results_found);
            noResultsView.setTextSize(16);
            noResultsView.setGravity(Gravity.CENTER);
        }
        // The colours are set again on each call, so the overlay follows a theme switch made since
        // it was created; both backgrounds are mostly opaque.
        noResultsView.setTextColor(ThemeManager.getInstance().getContentColor());
        noResultsView.setBackgroundColor(
                ThemeManager.getInstance().isNightMode() ? 0xD9333333 : 0xD9FFFFFF);

        if (!noResultsShown) {
            windowManager.addView(noResultsView, popupParams);
            noResultsShown = true;
        }
    }

    /**
     * 显示输入法键盘，获得输入焦点，并且禁止Toolbar的scroll
     */
    public void show() {
        if (searching) {
            return;
        }

        searching = true;
        activity.findViewById(R.id.main_title_url_parent).setVisibility(View.GONE);
        findLayout.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.layout_navigation_bar).setVisibility(View.GONE);
        input.requestFocus();
        KeyboardUtils.showKeyboard(input, activity);
        activity.disableAppBarScroll();

        if (BrowserController.getInstance().getWebView() != null) {
            // A new listener replaces any earlier one each time the bar is shown.
            BrowserController.getInstance().getWebView().setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    // Only final counts are used; callbacks sent while counting is still going on
                    // are ignored.
                    if (!isDoneCounting) {
                        return;
                    }

                    if (numberOfMatches == 0) {
                        showNoResults();
                        // With no matches the count is formatted with 0 and 0. The early return
                        // skips retinting when the buttons are already disabled.
                        countText.setText(String.format(
                                activity.getString(R.string.find_on_page_count), 0, 0));
                        if (!prevButton.isEnabled()) {
                            return;
                        }
                        prevButton.setEnabled(false);
                        nextButton.setEnabled(false);
                    } else {
                        if (noResultsShown) {
                            windowManager.removeViewImmediate(noResultsView);
                            noResultsShown = false;
                        }
                        // activeMatchOrdinal is zero-based, so the first of five matches is shown
                        // as 1 and 5.
                        countText.setText(String.format(
                                activity.getString(R.string.find_on_page_count),
                                activeMatchOrdinal + 1,
                                numberOfMatches));
                        // Buttons are enabled and retinted only on the change from no matches;
                        // later results just update the count.
                        if (prevButton.isEnabled()) {
                            return;
                        }
                        prevButton.setEnabled(true);
                        nextButton.setEnabled(true);
                    }
                    updateNavButtons();
                }
            });
        }
    }

    /**
     * 隐藏输入法键盘，恢复Toolbar的scroll
     */
    public void hide() {
        if (!searching) {
            return;
        }

        searching = false;
        // resetFindBar clears the input, and that runs the watcher with an empty query, which
        // clears the matches and disables the buttons.
        resetFindBar();
        if (noResultsShown) {
            windowManager.removeViewImmediate(noResultsView);
            noResultsShown = false;
        }
        KeyboardUtils.hideKeyboard(input, activity);
    }

    public boolean isShowing() {
        return searching;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_on_page_close:
                hide();
                break;
            case R.id.find_on_page_input_clear:
                input.setText("");
                break;
            case R.id.find_on_page_pre:
                KeyboardUtils.hideKeyboard(input, activity);
                BrowserController.getInstance().findNext(false);
                break;
            case R.id.find_on_page_next:
                KeyboardUtils.hideKeyboard(input, activity);
                BrowserController.getInstance().findNext(true);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these five IME actions, or an Enter key event, hides the keyboard and consumes
        // the action; others return false for default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            KeyboardUtils.hideKeyboard(input, activity);
            return true;
        }
        return false;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        // r will be populated with the coordinates of your view that aren't covered by the keyboard
        input.getWindowVisibleDisplayFrame(r);

        // The visible bottom edge minus the app bar height. For example, a bottom of 1600 px and a
        // 160 px app bar give 1440; a keyboard that raises the bottom to 900 gives 740.
        overlayHeight = r.bottom - activity.appBarLayout.getHeight();
        // The height is stored even while no overlay shows, so the first showNoResults builds its
        // params with the current value.
        if (!noResultsShown || noResultsView == null || popupParams == null) {
            return;
        }
        popupParams.height = overlayHeight;
        windowManager.updateViewLayout(noResultsView, popupParams);
    }

    public void unregisterLayoutListener() {
        if (input == null) {
            return;
        }
        // Undoes the registration made in the constructor.
        input.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void updateBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeManager.getInstance().isNightMode()
                ? activity.getResources().getColor(R.color.search_color) : Color.WHITE);
        // Rounded 8 dp corners, turned into pixels for the current density.
        background.setCornerRadius(DensityUtils.dpToPx(activity, 8.0f));
        inputLayout.setBackground(background);
    }

    public void resetFindBar() {
        activity.findViewById(R.id.main_title_url_parent).setVisibility(View.VISIBLE);
        input.setText("");
        countText.setText(String.format(activity.getString(R.string.find_on_page_count), 0, 0));
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        findLayout.setVisibility(View.GONE);
        activity.findViewById(R.id.layout_navigation_bar).setVisibility(View.VISIBLE);
        // Counterpart to the disableAppBarScroll call in show.
        activity.updateAppBarScroll();
        // Retints after the buttons are disabled, so they take the dimmed tint.
        updateNavButtons();
    }
}
