package www.ijoysoft.browser.activities;

import android.content.Context;
import android.webkit.WebView;

import com.android.webviewlib.WebController;
import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import data.HistoryManager;
import search.BrowserController;
import util.AppContext;
import www.ijoysoft.browser.databases.DatabaseHandler;
import www.ijoysoft.browser.databases.HistoryItem;

/**
 * The old version's main screen, of which only the static members that its settings and edit
 * screens read are here. Bookmarks and history are the browser's own, in data.HistoryManager; the
 * visit counts of common history are DatabaseHandler's. Rows are {url, title}.
 */
public class MainActivity {
    // The old version's open windows, one web view a slot: the browser's open tabs, as
    // fillWindows last found them.
    public static WebView[] main = new WebView[10];
    // The bookmarks' urls and titles in the order goBookmarksDate last gave them.
    public static String[] bUrl = new String[0];
    public static String[] bTitle = new String[0];
    public static BookmarkPop title_bookmark_pop = new BookmarkPop();

    public static void fillWindows() {
        WebController tabs = BrowserController.getInstance().getWebController();
        main = tabs == null ? new WebView[0] : tabs.getTabs().toArray(new WebView[0]);
    }

    /**
     * The bookmark/history pop-up's lists; an edit screen has it read its list again when it
     * closes.
     */
    public static class BookmarkPop {
        public String[][] bookmarks;
        public List<List<String[]>> history;
        public String[][] commonHistory;

        public void cl_bookmark() {
            bookmarks = goBookmarksDate();
        }

        public void cl_history() {
            history = generateTimeHistoryDate(AppContext.getInstance().getContext());
        }

        public void cl_common_history() {
            commonHistory = generateCommonHistoryDate(AppContext.getInstance().getContext());
        }
    }

    // Every bookmark, in the order kept by their sort numbers.
    private static List<BookmarkItem> bookmarks() {
        List<BookmarkItem> items = HistoryManager.getInstance().getAllBookmarks();
        Collections.sort(items, new Comparator<BookmarkItem>() {
            @Override
            public int compare(BookmarkItem a, BookmarkItem b) {
                return Integer.compare(a.getSort(), b.getSort());
            }
        });
        return items;
    }

    public static String[][] goBookmarksDate() {
        List<BookmarkItem> items = bookmarks();
        String[][] rows = new String[items.size()][];
        bUrl = new String[rows.length];
        bTitle = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            bUrl[i] = items.get(i).getUrl();
            bTitle[i] = items.get(i).getTitle();
            rows[i] = new String[]{bUrl[i], bTitle[i]};
        }
        return rows;
    }

    /**
     * Swaps two bookmarks in the kept order; each bookmark's sort number becomes its place.
     */
    public static void changeBookmaekPosition(String url1, String title1, String url2, String title2) {
        List<BookmarkItem> items = bookmarks();
        int from = indexOf(items, url1, title1);
        int to = indexOf(items, url2, title2);
        if (from < 0 || to < 0) {
            return;
        }
        Collections.swap(items, from, to);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSort() != i) {
                items.get(i).setSort(i);
                HistoryManager.getInstance().updateSort(items.get(i));
            }
        }
        goBookmarksDate();
    }

    private static int indexOf(List<BookmarkItem> items, String url, String title) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUrl().equals(url) && String.valueOf(items.get(i).getTitle()).equals(String.valueOf(title))) {
                return i;
            }
        }
        return -1;
    }

    public static void deleteBookmark(String url) {
        for (BookmarkItem item : HistoryManager.getInstance().getAllBookmarks()) {
            if (url.equals(item.getUrl())) {
                HistoryManager.getInstance().deleteBookmark(item);
            }
        }
    }

    /**
     * The history, latest first, in four groups: today, yesterday, the five days before, older.
     */
    public static List<List<String[]>> generateTimeHistoryDate(Context context) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, -1);
        long yesterday = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, -5);
        long[] starts = {today, yesterday, day.getTimeInMillis(), Long.MIN_VALUE};
        List<List<String[]>> groups = new ArrayList<List<String[]>>();
        for (int i = 0; i < starts.length; i++) {
            groups.add(new ArrayList<String[]>());
        }
        for (UserHistoryItem item : HistoryManager.getInstance().getHistoryItems()) {
            int group = 0;
            while (item.getTime() < starts[group]) {
                group++;
            }
            groups.get(group).add(new String[]{item.getUrl(), item.getTitle()});
        }
        return groups;
    }

    /**
     * The pages visited more than once.
     */
    public static String[][] generateCommonHistoryDate(Context context) {
        DatabaseHandler handler = new DatabaseHandler(context);
        List<String[]> rows = new ArrayList<String[]>();
        for (HistoryItem item : handler.getAllHistoryItems()) {
            if (handler.getNum(item.getUrl()) > 1) {
                rows.add(new String[]{item.getUrl(), item.getTitle()});
            }
        }
        return rows.toArray(new String[rows.size()][]);
    }
}
