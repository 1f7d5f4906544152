/*
 * Tests the database, sorter, HTML importer and history grouping directly, without opening any
 * screen. Items are built in memory, or inserted through the shared HistoryManager. The results
 * are rendered as compact title strings and compared. The bookmark tables are emptied before and
 * after each test so inserted folders don't leak between tests; history is never written here,
 * since grouping works on in-memory lists.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.BookmarkSorter;
import app.ui.BrowserUiUtils;
import backup.BookmarkImporter;
import com.explore.web.browser.R;

import static com.prisario.browser.activity.BookmarkHistoryTest.DAY;
import static com.prisario.browser.activity.BookmarkHistoryTest.bookmark;
import static com.prisario.browser.activity.BookmarkHistoryTest.db;
import static com.prisario.browser.activity.BookmarkHistoryTest.midnight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the bookmark and history screens rest on: the folder tree, the sort orders, reading a
 * bookmarks HTML file and grouping history by day.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkRulesTest {
    @Before
    @After
    public void emptyDatabase() {
        db().deleteBookmarks(db().getChildren(-1));
    }

    /**
     * Turns items into a list string; a null item prints as null, and an item of type 1 gets @ and
     * its level appended, so "B1@1" reads as folder B1 one level below the top.
     */
    private static String titles(List<BookmarkItem> items) {
        List<String> titles = new ArrayList<>();
        for (BookmarkItem item : items) {
            titles.add(item == null ? null : item.getTitle() + (item.getType() == 1 ? "@" + item.getLevel() : ""));
        }
        return titles.toString();
    }

    /**
     * Builds an item without inserting it, so insert results and sorting can be tested on items
     * the database hasn't seen.
     */
    private static BookmarkItem item(String title, String url, int parent) {
        BookmarkItem item = new BookmarkItem();
        item.setTitle(title);
        item.setUrl(url);
        item.setParentId(parent);
        return item;
    }

    /**
     * Collects every folder below the top level, depth first, leaving out the moved item when one
     * is given.
     */
    private static String tree(BookmarkItem moved) {
        List<BookmarkItem> tree = new ArrayList<>();
        db().collectFolders(tree, -1, moved == null ? null : Arrays.asList(moved));
        return titles(tree);
    }

    @Test
    public void theFolderTreeLeavesOutMovedFoldersWithTheirSubtrees() {
        BookmarkItem a = bookmark("A", null, -1);
        bookmark("A1", null, a.getId());
        BookmarkItem b = bookmark("B", null, -1);
        BookmarkItem b1 = bookmark("B1", null, b.getId());
        bookmark("In B1", "http://x.example/", b1.getId());
        assertEquals("[A@0, A1@1, B@0, B1@1]", tree(null));
        // Leaving out B also drops B1, so a folder can't be moved into its own subtree.
        assertEquals("[A@0, A1@1]", tree(b));
        // Folder names are unique among a folder's folders, addresses among its bookmarks.
        assertEquals(R.string.file_same_name_exist, db().insertFolder(item("A", null, -1)));
        // The same folder name is accepted under a different parent.
        assertEquals(R.string.succeed, db().insertFolder(item("A", null, b.getId())));
        assertEquals(R.string.bookmark_exists, db().insertBookmark(item("Again", "http://x.example/", b1.getId())));
        // Deleting B removes B1, the bookmark In B1 and the A folder just added under B, so the
        // tree shows only A and A1, and no bookmark is left.
        db().deleteFolder(b);
        assertEquals("[A@0, A1@1]", tree(null));
        assertTrue(db().getAllBookmarks().isEmpty());
    }

    /**
     * Sets id, custom sort value and last visit time directly, with no insertion, to drive each
     * comparator with known values.
     */
    private static BookmarkItem sortable(String title, int id, int sort, long visited) {
        BookmarkItem item = item(title, "http://" + title + ".example/", -1);
        item.setId(id);
        item.setSort(sort);
        item.setLastVisitTime(visited);
        return item;
    }

    @Test
    public void sortOrdersByNameDateAddedLastOpenAndCustomWithEmptyItemsLast() {
        long now = System.currentTimeMillis();
        List<BookmarkItem> items = Arrays.asList(sortable("banana", 1, 0, now - 40 * DAY), null,
                sortable("Apple", 2, 2, now), sortable("cherry", 3, 1, now - DAY));
        // From the values above, mode 0 sorts by name ignoring case; mode 1 by id, newest first
        // (3, 2, 1); mode 2 by last visit, newest first (now, now - DAY, now - 40 days); mode 3 by
        // sort value, high first (2, 1, 0). The null stays last in every mode.
        String[] expected = {"[Apple, banana, cherry, null]", "[cherry, Apple, banana, null]",
                "[Apple, cherry, banana, null]", "[Apple, cherry, banana, null]"};
        for (int mode = 0; mode < 4; mode++) {
            BookmarkSorter.getInstance().setSortMode(mode);
            List<BookmarkItem> list = new ArrayList<>(items);
            BookmarkSorter.sortSafely(list, BookmarkSorter.getInstance().getComparator());
            assertEquals("mode " + mode, expected[mode], titles(list));
        }
        // Resets to the default mode, which other tests expect.
        BookmarkSorter.getInstance().setSortMode(1);
    }

    private static boolean[] importHtml(String html) {
        Uri file = Uri.parse("content://documents/import.html");
        // Registers the HTML as the content behind the uri, so the importer reads it through the
        // application's content resolver.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(file, new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
        // Index 0 records onFailure and index 1 records onSuccess.
        final boolean[] result = new boolean[2];
        new BookmarkImporter(file).setCallback(new BookmarkImporter.ImportCallback() {
            public void onFailure() {
                result[0] = true;
            }

            public void onSuccess() {
                result[1] = true;
            }
        }).run();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void importReadsNestedFoldersEntitiesDatesAndUntitledLinks() {
        boolean[] result = importHtml("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n<DL><p>\n"
                + "<DT><H3 ADD_DATE=\"1600000000\">Tools &amp; more</H3>\n<DL><p>\n"
                + "<DT><A HREF=\"http://a.example/?x=1&amp;y=2\">A</A>\n<DT><H3>Deep</H3>\n<DL><p>\n"
                + "<DT><A HREF=\"http://deep.example/\"></A>\n</DL><p>\n</DL><p>\n"
                + "<DT><A HREF=\"http://top.example/\" ADD_DATE=\"1500000000\">Top</A>\n</DL><p>\n");
        assertTrue(result[1]);
        BookmarkItem tools = db().queryChildren(-1, 1).get(0);
        assertEquals("Tools & more", tools.getTitle());
        // ADD_DATE is in seconds and is stored in milliseconds: 1600000000 × 1000 = 1600000000000.
        assertEquals(1600000000000L, tools.getCreateTime());
        assertEquals(1500000000000L, db().queryChildren(-1, 0).get(0).getCreateTime());
        // HTML entities are decoded in addresses as well as titles.
        assertEquals("http://a.example/?x=1&y=2", db().queryChildren(tools.getId(), 0).get(0).getUrl());
        BookmarkItem deep = db().queryChildren(tools.getId(), 1).get(0);
        // A link with no text takes its address as its title.
        assertEquals("http://deep.example/", db().queryChildren(deep.getId(), 0).get(0).getTitle());

        // A page without bookmark lists reports failure.
        assertTrue(importHtml("<html><body>no bookmarks here</body></html>")[0]);
    }

    private static UserHistoryItem at(String title, long time) {
        UserHistoryItem item = UserHistoryItem.create(title, "http://" + title + ".example/");
        item.setTime(time);
        return item;
    }

    @Test
    public void historyGroupsByDayAroundMidnight() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Midnight itself is Today; 1 ms before midnight and exactly one day before are both
        // Yesterday, and one millisecond earlier still is Earlier.
        List<UserHistoryItem> grouped = BrowserUiUtils.groupHistoryByDate(activity, Arrays.asList(at("t", midnight()),
                at("y1", midnight() - 1), at("y2", midnight() - DAY), at("e", midnight() - DAY - 1)));
        List<String> titles = new ArrayList<>();
        for (UserHistoryItem item : grouped) {
            titles.add(item.getTitle());
        }
        assertEquals("[Today, t, Yesterday, y1, y2, Earlier, e]", titles.toString());
        // An empty history list gives no headers at all.
        assertTrue(BrowserUiUtils.groupHistoryByDate(activity, new ArrayList<UserHistoryItem>()).isEmpty());
    }
}
