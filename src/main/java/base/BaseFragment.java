/*
 * Gives each page a fixed set-up order: the layout is inflated, then the initViews hook runs, then
 * onEmpty, then the theme is applied. Data loads are split across threads: reloadData calls
 * loadInBackground on a worker and hands the result to onLoadFinished on the UI thread through the
 * activity saved in onAttach. A static folder stack, shared by all pages, records which bookmark
 * folder is open.
 */
package base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Stack;

import data.HistoryManager;
import theme.ThemeManager;
import util.ThreadUtils;

/**
 * Base of the bookmark, history and download pages. It inflates getLayoutId(), hands the view to
 * onViewCreated/initViews, applies the theme, and loads data off the main thread: reloadData()
 * runs loadInBackground() on a worker and passes its result to onLoadFinished() on the main
 * thread.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Ids of the bookmark folders entered, the one shown on top. The root (-1) stays at the bottom.
     */
    public static final Stack<Integer> folderStack = new Stack<>();

    static {
        // Runs once per process when the class loads, so the root is pushed only once however many
        // pages are created.
        folderStack.push(HistoryManager.ROOT_ID);
    }

    // The host activity, under the two names the pages use; set when attached and kept after.
    public AppCompatActivity activity;
    protected AppCompatActivity context;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context host) {
        super.onAttach(host);
        // The cast means the page can only be hosted by an AppCompatActivity; any other host
        // throws here.
        activity = (AppCompatActivity) host;
        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view, getLayoutInflater(), savedInstanceState);
        // onEmpty runs before the theme pass, so an empty picture set up there is coloured with
        // the rest of the page.
        onEmpty();
        onThemeChanged();
    }

    /**
     * Called once the layout is inflated; by default it calls initViews.
     */
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        initViews(view, inflater, savedInstanceState);
    }

    /**
     * Finds and sets up the views of the page. The page has none to set up by default.
     */
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    /**
     * Runs on a worker thread; the result goes to onLoadFinished. Loads nothing by default.
     */
    protected Object loadInBackground() {
        return null;
    }

    /**
     * Gets the result of loadInBackground on the main thread, only while the page's view exists.
     */
    protected void onLoadFinished(Object data) {
    }

    /**
     * Loads the page's data again: loadInBackground on a worker, then onLoadFinished.
     */
    public void reloadData() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Object data = loadInBackground();
                // Uses the activity kept from onAttach, so reloadData relies on the page having
                // been attached.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load may finish after the view is destroyed; its result is then
                        // dropped. Loads are not cancelled, so each reload delivers its own
                        // result.
                        if (getView() != null) {
                            onLoadFinished(data);
                        }
                    }
                });
            }
        });
    }

    public void refresh() {
        reloadData();
    }

    /**
     * Brings the page up to date; a page holding other pages refreshes them instead.
     */
    public void refreshFragments() {
        reloadData();
    }

    /**
     * Colours the page's views for the current theme.
     */
    public void applyTheme() {
        ThemeManager.getInstance().applyTheme(getView());
    }

    public void refreshBackground() {
        // Checked because the view exists only between onCreateView and onDestroyView.
        if (getView() != null) {
            getView().setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        }
    }

    /**
     * Called after the views are set up and whenever the page should follow a new theme.
     */
    public void onThemeChanged() {
        applyTheme();
        // Theme first, then background, so the background colour set here is the last one written.
        refreshBackground();
    }

    /**
     * Sets up how the page looks with no items, once its views exist; a page with its own empty
     * picture sets it here.
     */
    public void onEmpty() {
    }
}
