/*
 * Drives the bookmark and history screens through their views on Robolectric, with the shared
 * HistoryManager database as the place each test seeds data and checks results. Each test seeds
 * rows with bookmark or visit and opens a screen. It then acts through the helpers that click,
 * open menus, popups and dialogs, and read the list titles. Every action ends with settle, so that
 * background loads and main-thread callbacks have run before an assertion reads the views. The
 * database and the sort mode are reset before and after every test, because they outlive single
 * tests.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;
import com.explore.web.browser.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import app.ui.BookmarkSorter;
import activity.fragment.BookmarkHistoryFragment;
import activity.fragment.BookmarkStyleBFragment;
import base.BaseFragment;
import data.HistoryManager;
import search.BrowserController;
import task.TaskExecutor;
import util.ThreadUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookmark and history screens, reached as the program reaches them (the launcher's bookmark
 * shortcut through MainActivity) and driven as a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest extends ScreenTest {
    static HistoryManager db() {
        return HistoryManager.getInstance();
    }

    /**
     * Runs both before and after each test, so no test sees bookmarks, history or a sort mode left
     * by another; -1 is the parent id of the top level, so deleting its children removes every
     * bookmark and folder.
     */
    @Before
    @After
    public void emptyDatabase() {
        db().deleteBookmarks(db().getChildren(-1));
        db().clearHistory();
        // Mode 1 is the order in which the newest bookmark comes first (see
        // sortMenuOrdersByNameAndByDateAdded); tests that change the mode rely on this reset.
        BookmarkSorter.getInstance().setSortMode(1);
    }

    /**
     * A null url makes a folder and any other url a bookmark; the item is returned after insertion
     * so its id can serve as the parent of later items.
     */
    static BookmarkItem bookmark(String title, String url, int parent) {
        BookmarkItem item = new BookmarkItem();
        item.setTitle(title);
        item.setUrl(url);
        item.setParentId(parent);
        if (url == null) {
            db().insertFolder(item);
        } else {
            db().insertBookmark(item);
        }
        return item;
    }

    /**
     * Writes one history entry at a chosen time, so tests can place visits on either side of
     * midnight.
     */
    static void visit(String title, String url, long time) {
        UserHistoryItem item = UserHistoryItem.create(title, url);
        item.setTime(time);
        db().updateHistory(item);
    }

    /**
     * Runs the main thread and the screens' background loads until both have been quiet for a
     * while: no task running and none finished in five rounds.
     */
    static void settle() {
        // The pool is read by reflection from ThreadUtils' static executor field so that its
        // active and completed task counts can be watched; a missing field or an interrupt fails
        // the test as an AssertionError.
        try {
            Field field = ThreadUtils.class.getDeclaredField("executor");
            field.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
            // Starting at -1 means the first round can never count as quiet, so at least six
            // rounds run: one to record the count, then five unchanged ones.
            long done = -1;
            // The 300-round cap, with at least 20 ms of sleep per round, bounds a screen that
            // never goes quiet to roughly six seconds or more instead of hanging.
            for (int quiet = 0, round = 0; quiet < 5 && round < 300; round++) {
                shadowOf(Looper.getMainLooper()).idle();
                CountDownLatch tasks = new CountDownLatch(1);
                // A marker task is sent through TaskExecutor and awaited, so each round also waits
                // for that executor to reach the marker.
                TaskExecutor.getInstance().execute(tasks::countDown);
                tasks.await();
                // A round counts as quiet only if nothing is running and the completed count
                // equals last round's; any new completion resets the run of quiet rounds to zero.
                quiet = pool.getActiveCount() == 0 && pool.getCompletedTaskCount() == done ? quiet + 1 : 0;
                done = pool.getCompletedTaskCount();
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        // One last idle runs the main-thread callbacks that the final background results may have
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Follows the launcher path: MainActivity receives the bookmark action and starts another
     * activity, and that started intent is what opens BookmarkHistoryActivity.
     */
    BookmarkHistoryActivity openBookmarks() {
        MainActivity main = launch(new Intent("com.prisario.music.ACTION_BOOKMARK"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        BookmarkHistoryActivity screen = start(BookmarkHistoryActivity.class, intent);
        settle();
        return screen;
    }

    /**
     * Measures and lays the list out at an exact 1080 by 1800 pixels so that RecyclerView binds
     * its rows; only rows that fit in that height become children, so long lists are cut off.
     */
    static RecyclerView list(View screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list;
    }

    /** The titles the list shows, top to bottom. */
    static List<String> titles(View screen, int id) {
        // Relays out first, so rows added or removed since the last call are seen.
        RecyclerView list = list(screen, id);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row, history day headers included, must carry an item_title view, or the cast
            // and getText fail.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    static View row(View screen, int id, String title) {
        RecyclerView list = list(screen, id);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first row whose subtree holds the text wins, so titles in a test should be
            // distinct.
            if (find(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    static View view(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    static String marks(Activity screen) {
        return titles(view(screen), R.id.bookmark_recycler).toString();
    }

    static String visits(Activity screen) {
        return titles(view(screen), R.id.history_recycler).toString();
    }

    static View mark(Activity screen, String title) {
        return row(view(screen), R.id.bookmark_recycler, title);
    }

    static View entry(Activity screen, String title) {
        return row(view(screen), R.id.history_recycler, title);
    }

    /**
     * Finds the move-target tree by its fragment tag; it is null while that fragment isn't shown,
     * and getView then throws.
     */
    static View tree(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment").getView();
    }

    /**
     * Climbs from the view that shows the text to the nearest ancestor with a click listener, so a
     * label inside a button or row can be named by its text.
     */
    static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /**
     * Runs the toolbar action as if the menu item had been tapped, without opening the overflow
     * menu.
     */
    static void menu(Activity screen, int id) {
        Toolbar toolbar = screen.findViewById(R.id.bookmark_history_toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /**
     * Clicks an entry in the popup window shown most recently, for overflow and sort menus.
     */
    static void popup(String text) {
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Presses a button of the latest dialog by its label text.
     */
    static void dialog(String button) {
        click(dialog().getWindow().getDecorView(), button);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shortcutListsBookmarksAndOneOpensInTheBrowser() {
        // Parent -1 puts the bookmark at the top level, which is the list the screen opens on.
        bookmark("Example", "http://example.com/", -1);
        BookmarkHistoryActivity screen = openBookmarks();
        assertEquals("[Example]", marks(screen));
        mark(screen, "Example").performClick();
        settle();
        assertEquals("http://example.com/", loaded());
        // Opening a bookmark hands the address to the browser and closes the bookmark screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void foldersOpenAndBackLeavesThem() {
        BookmarkItem folder = bookmark("News", null, -1);
        bookmark("Paper", "http://paper.example/", folder.getId());
        BookmarkHistoryActivity screen = openBookmarks();
        mark(screen, "News").performClick();
        settle();
        assertEquals("[Paper]", marks(screen));
        assertEquals("News", ((Toolbar) screen.findViewById(R.id.bookmark_history_toolbar)).getTitle().toString());
        // The first back leaves the folder and returns to the top level; the second, with nothing
        // left on the folder stack, finishes the activity.
        screen.onBackPressed();
        settle();
        assertEquals("[News]", marks(screen));
        assertEquals(-1, (int) BaseFragment.folderStack.peek());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menuCreatesAFolderAndRefusesAnEmptyName() {
        BookmarkHistoryActivity screen = openBookmarks();
        menu(screen, R.id.menu_new_folder);
        EditText name = dialog().findViewById(R.id.edit_folder_name);
        // The dialog opens with a suggested name rather than an empty field.
        assertEquals("New folder1", name.getText().toString());
        // A name of only spaces counts as empty: it is refused with a toast and the dialog stays
        // open, so the same field can be retyped.
        name.setText("  ");
        dialog(screen.getString(R.string.confirm));
        assertEquals(screen.getString(R.string.title_invalid), toast());
        assertTrue(dialog().isShowing());
        name.setText("Work");
        dialog(screen.getString(R.string.confirm));
        assertEquals("[Work]", marks(screen));
        // Exactly one folder reaches the database, so the refused attempt stored nothing.
        assertEquals(1, db().queryChildren(-1, 1).size());
    }

    static BookmarkStyleBFragment bookmarkPage(BookmarkHistoryActivity screen) {
        // The host fragment is found by tag and asked for its current page; the cast holds only
        // while the bookmark page is shown.
        return (BookmarkStyleBFragment) ((BookmarkHistoryFragment) screen.getSupportFragmentManager().findFragmentByTag("FragmentMenuLeft")).getCurrentFragment();
    }

    private void more(BookmarkHistoryActivity screen, String title, String action) {
        // Opens the row's own overflow button, then picks the action from the popup it shows.
        mark(screen, title).findViewById(R.id.item_menu_more).performClick();
        popup(action);
    }

    @Test
    public void aPageIsBookmarkedFromTheMainMenu() {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        BrowserController.getInstance().openUrlOrQuery("example.com", false);
        main.toggleMenu();
        main.findViewById(R.id.menu_add_bookmark).performClick();
        EditText title = dialog().findViewById(R.id.edit_title);
        assertEquals("http://example.com/", ((EditText) dialog().findViewById(R.id.edit_address)).getText().toString());
        title.setText("Example");
        dialog(main.getString(R.string.confirm));
        assertEquals("http://example.com/", db().queryChildren(-1, 0).get(0).getUrl());
    }

    @Test
    public void renameChangesTitleAndAddressAndMoveGoesIntoTheFolderTree() {
        bookmark("Work", null, -1);
        bookmark("Old", "http://old.example/", -1);
        BookmarkHistoryActivity screen = openBookmarks();
        // Renaming edits both fields in one dialog.
        more(screen, "Old", screen.getString(R.string.rename));
        ((EditText) dialog().findViewById(R.id.edit_title)).setText("New");
        ((EditText) dialog().findViewById(R.id.edit_address)).setText("http://new.example/");
        dialog(screen.getString(R.string.confirm));
        // The folder is listed before the bookmark even though the bookmark was added later.
        assertEquals("[Work, New]", marks(screen));
        assertEquals("http://new.example/", db().queryChildren(-1, 0).get(0).getUrl());

        more(screen, "New", screen.getString(R.string.move));
        View tree = tree(screen);
        // The tree starts with a Bookmarks entry for the top level, followed by the folders that
        // can take the item.
        assertEquals("[Bookmarks, Work]", titles(tree, R.id.bookmark_recycler).toString());
        row(tree, R.id.bookmark_recycler, "Work").performClick();
        settle();
        // After the move the top level keeps only the folder, and the database shows the bookmark
        // under Work.
        assertEquals("[Work]", marks(screen));
        assertEquals("New", db().queryChildren(db().queryChildren(-1, 1).get(0).getId(), 0).get(0).getTitle());
    }

    @Test
    public void deletingTheLastBookmarkShowsTheEmptyList() {
        bookmark("Gone", "http://gone.example/", -1);
        BookmarkHistoryActivity screen = openBookmarks();
        // The empty view is hidden while there is a bookmark, and it must appear once the last one
        // is deleted.
        assertEquals(View.GONE, screen.findViewById(R.id.bookmark_empty).getVisibility());
        more(screen, "Gone", screen.getString(R.string.delete));
        dialog(screen.getString(R.string.confirm));
        assertEquals("[]", marks(screen));
        assertTrue(db().getAllBookmarks().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bookmark_empty).getVisibility());
    }

    @Test
    public void multiSelectSharesOpensInTabsMovesAndDeletes() {
        BookmarkItem folder = bookmark("Work", null, -1);
        bookmark("A", "http://a.example/", -1);
        bookmark("B", "http://b.example/", -1);
        BookmarkHistoryActivity screen = openBookmarks();
        // A long click starts selection with A, and a plain click then adds B instead of opening
        // it.
        mark(screen, "A").performLongClick();
        mark(screen, "B").performClick();
        screen.findViewById(R.id.bookmark_btn_share).performClick();
        // Share starts a chooser that wraps the real share intent; its text is each item's title
        // and address on their own lines, in list order.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A\nhttp://a.example/\nB\nhttp://b.example/", share.getStringExtra(Intent.EXTRA_TEXT));
        // Returning a result closes the chooser before the next round of selection.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);

        mark(screen, "A").performLongClick();
        mark(screen, "B").performClick();
        int tabs = BrowserController.getInstance().getTabCount();
        screen.findViewById(R.id.bookmark_btn_more).performClick();
        popup(screen.getString(R.string.open_in_new_tab));
        // Two selected items open exactly two new tabs, counted against the tab count before the
        // action.
        assertEquals(tabs + 2, BrowserController.getInstance().getTabCount());
        screen.onBackPressed();

        mark(screen, "A").performLongClick();
        screen.findViewById(R.id.bookmark_btn_move).performClick();
        // The folder tree opens through a fragment transaction, so settle is needed before it can
        // be found.
        settle();
        row(tree(screen), R.id.bookmark_recycler, "Work").performClick();
        settle();
        assertEquals("A", db().queryChildren(folder.getId(), 0).get(0).getTitle());

        mark(screen, "B").performLongClick();
        // Select all also takes in the Work folder, which by now holds A; both database checks
        // being empty proves that deleting a folder removes its contents.
        screen.findViewById(R.id.bookmark_btn_select_all).performClick();
        screen.findViewById(R.id.bookmark_btn_delete).performClick();
        dialog(screen.getString(R.string.confirm));
        assertTrue(db().getChildren(-1).isEmpty());
        assertTrue(db().getAllBookmarks().isEmpty());
    }

    /**
     * Builds a one-pointer event with down time 0 and the current time as event time, feeds it
     * straight to the list's touch handling, and recycles it back to the event pool.
     */
    private static void touch(RecyclerView list, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragReordersInTheCustomOrderAndTheOrderIsKept() {
        // Mode 3 is the custom order, in which rows show a drag handle.
        BookmarkSorter.getInstance().setSortMode(3);
        bookmark("A", "http://a.example/", -1);
        bookmark("B", "http://b.example/", -1);
        bookmark("C", "http://c.example/", -1);
        BookmarkHistoryActivity screen = openBookmarks();
        RecyclerView list = list(view(screen), R.id.bookmark_recycler);
        View row = mark(screen, "A");
        View handle = row.findViewById(R.id.item_drag);
        assertEquals(View.VISIBLE, handle.getVisibility());
        // The touch starts 5 pixels inside the handle, in list coordinates: the row's top plus the
        // handle's offset within the row.
        float x = handle.getLeft() + 5, y = row.getTop() + handle.getTop() + 5;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of one eighth of a row each carry the finger 1.25 rows down; the list is laid
        // out again after each move so dragged rows get new positions.
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() / 8f);
            list(view(screen), R.id.bookmark_recycler);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.25f);
        settle();
        // Reloading from the database after the drop checks that the new order [B, A, C] was
        // stored and isn't just the adapter's on-screen order.
        bookmarkPage(screen).reloadData();
        settle();
        assertEquals("[B, A, C]", marks(screen));
    }

    @Test
    public void sortMenuOrdersByNameAndByDateAdded() {
        bookmark("Alpha", "http://a.example/", -1);
        bookmark("Beta", "http://b.example/", -1);
        BookmarkHistoryActivity screen = openBookmarks();
        // The default order puts the newer bookmark first; sorting by name gives alphabetical
        // order, and date added restores newest first.
        assertEquals("[Beta, Alpha]", marks(screen));
        menu(screen, R.id.menu_sort_by);
        popup(screen.getString(R.string.name));
        assertEquals("[Alpha, Beta]", marks(screen));
        menu(screen, R.id.menu_sort_by);
        popup(screen.getString(R.string.added_time));
        assertEquals("[Beta, Alpha]", marks(screen));
    }

    @Test
    public void searchFiltersBookmarksByTitleOrAddress() {
        bookmark("Toys for $5", "http://toys.example/", -1);
        bookmark("Cats", "http://cats.example/", -1);
        bookmark("Dogs", "http://dogs.example/", -1);
        BookmarkHistoryActivity screen = openBookmarks();
        menu(screen, R.id.menu_search);
        EditText input = screen.findViewById(R.id.find_on_page_input);
        assertTrue(input.isShown());
        // Upper-case input finds Dogs, so the match ignores case.
        input.setText("DOG");
        settle();
        assertEquals("[Dogs]", marks(screen));
        // The dollar sign is matched as a plain character.
        input.setText("$5");
        settle();
        assertEquals("[Toys for $5]", marks(screen));
        input.setText("zebra");
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.find_empty_view).getVisibility());
        // Back closes the search and brings the full list back in the default newest-first order.
        screen.onBackPressed();
        assertEquals("[Dogs, Cats, Toys for $5]", marks(screen));
    }

    /**
     * Picks a menu item that must start a document picker with the given action, then answers it
     * with the chosen document as if the user had picked it; settle lets the background export or
     * import finish.
     */
    private static void pickDocument(BookmarkHistoryActivity screen, int item, String action, Uri document) {
        menu(screen, item);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(action, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        settle();
    }

    @Test
    public void exportToHtmlAndImportBackKeepTheFolders() throws Exception {
        // The angle brackets and ampersands in titles and query strings check that these
        // characters survive the round trip through HTML.
        BookmarkItem folder = bookmark("Work <1>", null, -1);
        bookmark("Mail & more", "http://mail.example/?a=1&b=2", folder.getId());
        bookmark("Top", "http://top.example/", -1);
        BookmarkHistoryActivity screen = openBookmarks();
        Uri file = Uri.parse("content://documents/bookmarks.html");
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The export writes into the in-memory stream, and the supplier hands a fresh stream over
        // those bytes to each later open, so the import reads exactly what was exported.
        shadowOf(resolver).registerOutputStream(file, html);
        shadowOf(resolver).registerInputStreamSupplier(file, () -> new ByteArrayInputStream(html.toByteArray()));
        pickDocument(screen, R.id.export_to_html, Intent.ACTION_CREATE_DOCUMENT, file);
        assertEquals(screen.getString(R.string.bookmarks_exported_successfully), toast());

        // Emptying the top level before importing means every item seen afterwards came from the
        // file.
        db().deleteBookmarks(db().getChildren(-1));
        pickDocument(screen, R.id.import_from_html, Intent.ACTION_OPEN_DOCUMENT, file);
        assertEquals(screen.getString(R.string.bookmarks_imported_successfully), toast());
        assertEquals("[Work <1>, Top]", marks(screen));
        BookmarkItem work = db().queryChildren(-1, 1).get(0);
        BookmarkItem mail = db().queryChildren(work.getId(), 0).get(0);
        assertEquals("Mail & more", mail.getTitle());
        assertEquals("http://mail.example/?a=1&b=2", mail.getUrl());
    }

    private BookmarkHistoryActivity openHistory() {
        // History is the second tab, index 1, of the same activity.
        BookmarkHistoryActivity screen = openBookmarks();
        ((TabLayout) screen.findViewById(R.id.menu_tab_layout)).getTabAt(1).select();
        settle();
        return screen;
    }

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Start of today in the default time zone; history day groups are counted from this point.
     */
    static long midnight() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    @Test
    public void historyIsGroupedByDayAndAnEntryOpensInTheBrowser() {
        // Three days before midnight lands in Earlier, 1 ms before midnight in Yesterday, and now
        // in Today; each header is a row with its own title, placed before its entries.
        visit("Old", "http://old.example/", midnight() - 3 * DAY);
        visit("Last night", "http://night.example/", midnight() - 1);
        visit("Now", "http://now.example/", System.currentTimeMillis());
        BookmarkHistoryActivity screen = openHistory();
        assertEquals("[Today, Now, Yesterday, Last night, Earlier, Old]", visits(screen));
        entry(screen, "Last night").performClick();
        settle();
        assertEquals("http://night.example/", loaded());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void starringAnEntryBookmarksItAndUnstarringRemovesIt() {
        visit("Cats", "http://cats.example/", System.currentTimeMillis());
        BookmarkHistoryActivity screen = openHistory();
        View star = entry(screen, "Cats").findViewById(R.id.bookmark_layout);
        star.performClick();
        // Time is moved 300 ms forward so the main looper runs work posted with a delay after the
        // star is pressed, before the database is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        assertTrue(star.findViewById(R.id.bookmark_icon).isSelected());
        assertEquals("http://cats.example/", db().queryChildren(-1, 0).get(0).getUrl());
        // The visit count stays at 1, so starring doesn't count as another visit.
        assertEquals(1, db().getHistoryItems().get(0).getCount());
        star.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        assertTrue(db().getAllBookmarks().isEmpty());
    }

    @Test
    public void historyEntriesAreDeletedOneOrSeveralAndAllAreCleared() {
        long now = System.currentTimeMillis();
        for (String name : new String[]{"A", "B", "C", "D"}) {
            // Incrementing now gives each visit a distinct, later time, so the list shows D, C, B,
            // A with the newest first.
            visit(name, "http://" + name + ".example/", now++);
        }
        BookmarkHistoryActivity screen = openHistory();
        entry(screen, "D").findViewById(R.id.item_menu_more).performClick();
        popup(screen.getString(R.string.delete));
        dialog(screen.getString(R.string.confirm));
        // Deleting one entry through its overflow menu leaves the Today header and the other
        // entries in order.
        assertEquals("[Today, C, B, A]", visits(screen));

        menu(screen, R.id.edit);
        entry(screen, "C").performClick();
        entry(screen, "B").performClick();
        screen.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("[Today, A]", visits(screen));
        assertEquals(1, db().getHistoryItems().size());

        // Back leaves edit mode before the clear-history menu item is used.
        screen.onBackPressed();
        menu(screen, R.id.menu_clear_history);
        dialog(screen.getString(R.string.confirm));
        assertTrue(db().getHistoryItems().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.history_empty).getVisibility());
    }

    @Test
    public void historySearchFindsTitlesAndAddresses() {
        visit("Cats", "http://cats.example/", System.currentTimeMillis());
        visit("Dogs", "http://dogs.example/", System.currentTimeMillis());
        BookmarkHistoryActivity screen = openHistory();
        menu(screen, R.id.menu_search);
        EditText input = screen.findViewById(R.id.find_on_page_input);
        input.setText("cats.ex");
        settle();
        assertEquals("[Today, Cats]", visits(screen));
        input.setText("zebra");
        // The empty view is looked up through the history list's parent, so the history page's
        // view is checked and not the bookmark page's.
        assertEquals(View.VISIBLE, ((View) screen.findViewById(R.id.history_recycler).getParent()).findViewById(R.id.find_empty_view).getVisibility());
    }

    @Test
    public void bookmarkActivityStartedDirectlyBrowsesEditsAndOpens() {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
        BookmarkItem folder = bookmark("News", null, -1);
        bookmark("Paper", "http://paper.example/", folder.getId());
        // Started without the launcher path, BookmarkActivity must browse folders, select and open
        // on its own.
        BookmarkActivity.start(main);
        BookmarkActivity screen = start(BookmarkActivity.class, shadowOf(main).getNextStartedActivity());
        settle();
        mark(screen, "News").performClick();
        settle();
        mark(screen, "Paper").performLongClick();
        // While items are selected, back first ends selection and clears the check marks, staying
        // in the folder; the next back leaves the folder.
        screen.onBackPressed();
        assertTrue(mark(screen, "Paper").findViewById(R.id.item_check).getVisibility() != View.VISIBLE);
        screen.onBackPressed();
        settle();
        assertEquals("[News]", marks(screen));
        mark(screen, "News").performClick();
        settle();
        mark(screen, "Paper").performClick();
        settle();
        assertEquals("http://paper.example/", loaded());
        // Opening a bookmark here loads it in the browser and closes the screen, as in the
        // combined screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void historyActivityStartedDirectlyListsEditsAndClears() {
        visit("Cats", "http://cats.example/", System.currentTimeMillis());
        HistoryActivity screen = start(HistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class));
        settle();
        assertEquals("[Today, Cats]", visits(screen));
        // A long click shows the edit bar; back hides it without finishing the activity, and only
        // a later back finishes it.
        entry(screen, "Cats").performLongClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_edit).getVisibility());
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_edit).getVisibility());
        assertTrue(!screen.isFinishing());
        menu(screen, R.id.menu_clear_history);
        dialog(screen.getString(R.string.confirm));
        assertTrue(db().getHistoryItems().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.history_empty).getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFolderTreeCreatesAFolderToMoveIntoAndRefusesAnEmptyName() {
        bookmark("Later", null, -1);
        bookmark("Read", "http://read.example/", -1);
        BookmarkHistoryActivity screen = openBookmarks();
        more(screen, "Read", screen.getString(R.string.move));
        // The tree's create-folder action opens a separate page, found by its fragment tag, for
        // naming the new folder.
        tree(screen).findViewById(R.id.create_new_folder).performClick();
        settle();
        View page = screen.getSupportFragmentManager().findFragmentByTag("BookmarkNewFolderFragment").getView();
        EditText name = page.findViewById(R.id.edit_folder_name);
        // An untouched name is refused as invalid, and a name already used by a top-level folder
        // is refused as a duplicate; each refusal is checked by its toast.
        page.findViewById(R.id.save_image).performClick();
        assertEquals(screen.getString(R.string.title_invalid), toast());
        name.setText("Later");
        page.findViewById(R.id.save_image).performClick();
        assertEquals(screen.getString(R.string.file_same_name_exist), toast());
        name.setText("Soon");
        page.findViewById(R.id.save_image).performClick();
        settle();
        // Saving the folder also moves the pending bookmark into it and closes the tree, so the
        // top level shows only the two folders.
        assertEquals("[Soon, Later]", marks(screen));
        // The database query lists the folders in a different order from the screen, so Soon is
        // taken from index 1.
        BookmarkItem soon = db().queryChildren(-1, 1).get(1);
        assertEquals("Read", db().queryChildren(soon.getId(), 0).get(0).getTitle());
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("BookmarkFolderTreeFragment") == null);
    }
}
