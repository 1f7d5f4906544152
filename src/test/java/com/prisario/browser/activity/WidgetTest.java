/*
 * Exercises the search-bar and bookmark widgets through Robolectric's AppWidgetManager shadow.
 * createWidget installs a widget, and getViewFor reads its inflated view, which the tests poll
 * until the provider has filled it. Bookmark rows come from BookmarkRemoteViewsService's factory.
 * tap copies a row's fill-in intent out of the RemoteViews' actions by reflection and delivers it
 * straight to WidgetBookmark, as a launcher's click would. HistoryManager is changed both directly
 * and through the browser's menu, and the widget's bookmark count must follow each change.
 */
package com.prisario.browser.activity;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.webviewlib.entity.BookmarkItem;
import com.explore.web.browser.R;
import com.prisario.browser.widget.BookmarkRemoteViewsService;
import com.prisario.browser.widget.WidgetBookmark;
import com.prisario.browser.widget.WidgetSearchBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import data.HistoryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widgets, put on a launcher that Robolectric stands in for.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends ScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the application's AppWidgetManager, which holds and re-renders the widgets
     * created in these tests.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String title(RemoteViews row) {
        // Applies the row to a fresh view, with no parent, to read its title text.
        return text(row.apply(app, null), R.id.widget_bookmark_item_title);
    }

    /**
     * A tap on a row, as the launcher sends it: the list's template with the row's fill-in intent.
     */
    private void tap(RemoteViews row) {
        Intent click = new Intent(app, WidgetBookmark.class);
        // Reads RemoteViews' private action list; a row's SetOnClickResponse carries the fill-in
        // intent in mResponse.mFillIntent, and it is merged into the template intent with no
        // fillIn flags.
        for (Object action : (List<?>) ReflectionHelpers.getField(row, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                click.fillIn(ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent"), 0);
            }
        }
        // The broadcast goes to a new WidgetBookmark directly, and the looper is then idled so the
        // provider's posted work finishes.
        new WidgetBookmark().onReceive(app, click);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BookmarkItem item(String title, String url, int parent) {
        BookmarkItem item = new BookmarkItem();
        item.setTitle(title);
        item.setUrl(url);
        item.setParentId(parent);
        return item;
    }

    @Test
    public void theSearchWidgetShowsTheBarAndOpensTheSearch() throws Exception {
        int id = widgets.createWidget(WidgetSearchBar.class, R.layout.widget_search_bar);
        // The bar is ready once its text shows the URL hint.
        HomePageTest.await(() -> app.getString(R.string.main_url_hint).equals(text(widgets.getViewFor(id), R.id.widget_search_bar_text)));
        widgets.getViewFor(id).findViewById(R.id.layout_widget_search_bar).performClick();
        // The widget's click starts MainActivity, which in turn starts SearchActivity.
        Intent open = shadowOf(app).getNextStartedActivity();
        MainActivity main = launch(open);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBookmarkWidgetListsBookmarksGoesIntoFoldersAndOpensABookmark() throws Exception {
        BookmarkItem folder = item("Widget folder", null, HistoryManager.ROOT_ID);
        HistoryManager.getInstance().insertFolder(folder);
        HistoryManager.getInstance().insertBookmark(item("Top page", "http://example.com/top", HistoryManager.ROOT_ID));
        HistoryManager.getInstance().insertBookmark(item("Inner page", "http://example.com/inner", folder.getId()));
        // The root count includes bookmarks left by earlier tests as well as the two just added;
        // the inner page is not counted.
        int top = HistoryManager.getInstance().getChildren(HistoryManager.ROOT_ID).size();

        int id = widgets.createWidget(WidgetBookmark.class, R.layout.widget_bookmark);
        // The count reads as the number, a space and the bookmarks label, for example "3
        // Bookmarks".
        HomePageTest.await(() -> (top + " " + app.getString(R.string.bookmarks)).equals(text(widgets.getViewFor(id), R.id.widget_bookmark_count)));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(BookmarkRemoteViewsService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, new int[]{id}));
        rows.onDataSetChanged();
        assertEquals(top, rows.getCount());
        assertEquals("Widget folder", title(rows.getViewAt(0)));

        tap(rows.getViewAt(0));
        rows.onDataSetChanged();
        // Inside the folder there are two rows: a first row whose title ends with the folder's
        // name, then the folder's one bookmark.
        assertEquals(2, rows.getCount());
        assertTrue(title(rows.getViewAt(0)).endsWith("Widget folder"));
        assertEquals("Inner page", title(rows.getViewAt(1)));

        // Tapping that first row goes back to the root list.
        tap(rows.getViewAt(0));
        rows.onDataSetChanged();
        assertEquals(top, rows.getCount());

        int page = 0;
        // Searches for the row by title, since other bookmarks may come before it.
        while (!title(rows.getViewAt(page)).equals("Top page")) {
            page++;
        }
        tap(rows.getViewAt(page));
        // Tapping a bookmark starts the browser, which loads the bookmark's URL.
        launch(shadowOf(app).getNextStartedActivity());
        assertEquals("http://example.com/top", loaded());
    }

    @Test
    public void theBookmarkWidgetFollowsABookmarkAddedFromTheMenuAndDeleted() throws Exception {
        int id = widgets.createWidget(WidgetBookmark.class, R.layout.widget_bookmark);
        int top = HistoryManager.getInstance().getChildren(HistoryManager.ROOT_ID).size();
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        // The page must be open before the menu's add-bookmark action has something to save.
        search.BrowserController.getInstance().openUrlOrQuery("example.com", false);
        main.toggleMenu();
        main.findViewById(R.id.menu_add_bookmark).performClick();
        ((TextView) BookmarkHistoryTest.dialog().findViewById(R.id.edit_title)).setText("Example");
        BookmarkHistoryTest.dialog(main.getString(R.string.confirm));
        // Adding through the menu raises the widget's count by one without any call to the widget.
        HomePageTest.await(() -> ((top + 1) + " " + app.getString(R.string.bookmarks)).equals(text(widgets.getViewFor(id), R.id.widget_bookmark_count)));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(BookmarkRemoteViewsService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, new int[]{id}));
        rows.onDataSetChanged();
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(title(rows.getViewAt(i)));
        }
        assertTrue(titles.contains("Example"));

        List<BookmarkItem> marks = HistoryManager.getInstance().queryChildren(HistoryManager.ROOT_ID, HistoryManager.TYPE_BOOKMARK);
        // Deletes the last bookmark under the root, taken to be the one just added, and waits for
        // the count to return to its earlier value.
        HistoryManager.getInstance().deleteBookmark(marks.get(marks.size() - 1));
        HomePageTest.await(() -> (top + " " + app.getString(R.string.bookmarks)).equals(text(widgets.getViewFor(id), R.id.widget_bookmark_count)));
    }
}
