/*
 * Holds one shared bookmark ordering, chosen by an integer mode that is read from app preferences
 * when the instance is built and written back whenever it changes. getInstance lazily creates that
 * single instance; getComparator builds a comparator for the current mode on first use and caches
 * it, and setSortMode replaces the stored mode, the preference and the cached comparator together.
 * sortSafely applies a comparator to a list in place and discards any exception the sort throws.
 */
package app.ui;

import com.android.webviewlib.entity.BookmarkItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sort.SortKeyHelper;

public class BookmarkSorter {
    /**
     * Volatile, so a thread that reads a non-null value in the unlocked check sees a fully
     * constructed instance.
     */
    private static volatile BookmarkSorter instance;
    private Comparator<BookmarkItem> comparator;
    /**
     * Defaults to 1 when the key is absent; 1 matches none of the 0, 2 or 3 branches, so the
     * default order is by id.
     */
    private int sortMode = AppPreferences.getInstance().getInt("prisario_markdown_sort_by", 1);

    public static BookmarkSorter getInstance() {
        if (instance == null) {
            synchronized (BookmarkSorter.class) {
                // Checked again under the lock so that two threads which both saw null still
                // create only one instance.
                if (instance == null) {
                    instance = new BookmarkSorter();
                }
            }
        }
        return instance;
    }

    // Mode 0: by title, 2: by visit time, 3: by the custom (dragged) order, otherwise by id; null
    // items go last
    public Comparator<BookmarkItem> createComparator() {
        // Title order is ascending. Visit time, custom sort value and id put the larger value first.
        int i = this.sortMode;
        if (i == 0) {
            return new Comparator<BookmarkItem>() {
                public int compare(BookmarkItem bookmarkItem, BookmarkItem bookmarkItem2) {
                    if (bookmarkItem == null) {
                        return bookmarkItem2 == null ? 0 : 1;
                    }
                    if (bookmarkItem2 == null) {
                        return -1;
                    }
                    return SortKeyHelper.getSortKey(bookmarkItem.getTitle()).compareTo(SortKeyHelper.getSortKey(bookmarkItem2.getTitle()));
                }
            };
        }
        if (i == 2) {
            return new Comparator<BookmarkItem>() {
                public int compare(BookmarkItem bookmarkItem, BookmarkItem bookmarkItem2) {
                    if (bookmarkItem == null) {
                        return bookmarkItem2 == null ? 0 : 1;
                    }
                    if (bookmarkItem2 == null) {
                        return -1;
                    }
                    // Arguments are swapped so a later visit comes first, e.g. visit times 500 and
                    // 200 order as 500, 200.
                    return Long.compare(bookmarkItem2.getLastVisitTime(), bookmarkItem.getLastVisitTime());
                }
            };
        }
        return i != 3 ? new Comparator<BookmarkItem>() {
            public int compare(BookmarkItem bookmarkItem, BookmarkItem bookmarkItem2) {
                if (bookmarkItem == null) {
                    return bookmarkItem2 == null ? 0 : 1;
                }
                if (bookmarkItem2 == null) {
                    return -1;
                }
                // The long difference is cast to int; compare(id 7, id 3) gives 3 - 7 = -4, so id
                // 7 sorts ahead of id 3.
                return (int) (bookmarkItem2.getId() - bookmarkItem.getId());
            }
        } : new Comparator<BookmarkItem>() {
            public int compare(BookmarkItem bookmarkItem, BookmarkItem bookmarkItem2) {
                if (bookmarkItem == null) {
                    return bookmarkItem2 == null ? 0 : 1;
                }
                if (bookmarkItem2 == null) {
                    return -1;
                }
                // compare(sort 5, sort 2) gives 2 - 5 = -3, so the item with the larger sort value
                // comes first.
                return bookmarkItem2.getSort() - bookmarkItem.getSort();
            }
        };
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
        AppPreferences.getInstance().putInt("prisario_markdown_sort_by", sortMode);
        // Rebuilt here so getComparator does not keep returning the comparator of the previous
        // mode.
        comparator = createComparator();
    }

    public Comparator<BookmarkItem> getComparator() {
        if (comparator == null) {
            comparator = createComparator();
        }
        return comparator;
    }

    public int getSortMode() {
        return sortMode;
    }

    public static void sortSafely(List<BookmarkItem> list, Comparator<BookmarkItem> comparator) {
        try {
            Collections.sort(list, comparator);
        } catch (Exception unused) {
        }
    }
}
