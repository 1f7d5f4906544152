/*
 * Reads the whole document as UTF-8 text, then scans it once with a single regex that matches list
 * opens, list closes, folder headings and links in document order. A stack of folder ids tracks
 * nesting: a heading creates or finds a folder and marks it pending, the next list open pushes it,
 * the list close pops it, and each link is inserted under the folder on top. Success means a list
 * was seen, whatever the number of entries added.
 */
package backup;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import data.HistoryManager;
import util.AppContext;

/**
 * Reads a Netscape bookmark file (the HTML other browsers export) into the root folder: each
 * folder (H3) with its list (DL) becomes a folder, each link (A HREF) a bookmark. A folder that
 * already exists under the same parent is filled, a bookmark already in its folder is skipped.
 * Run it on a worker thread; the callback is called on the main thread.
 */
public class BookmarkImporter implements Runnable {

    public interface ImportCallback {
        void onFailure();

        void onSuccess();
    }

    /**
     * Groups 1 and 2 are a heading's attributes and text, 3 and 4 a link's; the lazy .*? with
     * DOTALL lets text span lines but stops at the first closing tag.
     */
    private static final Pattern TOKEN = Pattern.compile(
            "<DL\\b[^>]*>|</DL\\s*>|<H3\\b([^>]*)>(.*?)</H3\\s*>|<A\\b([^>]*)>(.*?)</A\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern HREF = Pattern.compile("HREF\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    /**
     * Digits only, so a quoted value holding anything else is not matched and the import time is
     * used.
     */
    private static final Pattern ADD_DATE = Pattern.compile("ADD_DATE\\s*=\\s*\"(\\d+)\"", Pattern.CASE_INSENSITIVE);

    private final Uri path;
    private ImportCallback callback;

    public BookmarkImporter(Uri path) {
        this.path = path;
    }

    public BookmarkImporter setCallback(ImportCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            String html = read();
            if (html != null) {
                success = importHtml(html);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        report(success);
    }

    private String read() throws Exception {
        // A provider may return null for the stream, which makes run() report failure.
        InputStream in = AppContext.getInstance().getContext().getContentResolver().openInputStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoded as UTF-8 whatever charset the file's META tag names.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Returns false when the file holds no bookmark list at all.
     */
    private boolean importHtml(String html) {
        Stack<Integer> parents = new Stack<>();
        // The root stays at the bottom: the file's outer DL pushes the root again, so inside the
        // top list the stack has size 2 and items get level 0.
        parents.push(HistoryManager.ROOT_ID);
        // The folder whose list (the next DL) opens next; null for a list without a heading.
        Integer pendingFolder = null;
        boolean foundList = false;
        Matcher matcher = TOKEN.matcher(html);
        while (matcher.find()) {
            String token = matcher.group();
            if (token.regionMatches(true, 0, "<DL", 0, 3)) {
                foundList = true;
                // A list with no heading before it reuses the current folder, so its links go
                // where the enclosing list's links go.
                parents.push(pendingFolder != null ? pendingFolder : parents.peek());
                pendingFolder = null;
            } else if (token.regionMatches(true, 0, "</DL", 0, 4)) {
                // Never pops the root, so stray closing tags cannot empty the stack.
                if (parents.size() > 1) {
                    parents.pop();
                }
            } else if (matcher.group(2) != null) {
                // A heading with empty text returns the current parent, so its list is merged into
                // that parent.
                pendingFolder = addFolder(text(matcher.group(2)), date(matcher.group(1)), parents);
            } else if (matcher.group(4) != null) {
                Matcher href = HREF.matcher(matcher.group(3));
                // A link tag with no quoted HREF is skipped.
                if (href.find()) {
                    addBookmark(text(href.group(1)), text(matcher.group(4)), date(matcher.group(3)), parents);
                }
            }
        }
        return foundList;
    }

    private int addFolder(String title, long createTime, Stack<Integer> parents) {
        int parentId = parents.peek();
        if (TextUtils.isEmpty(title)) {
            return parentId;
        }
        BookmarkItem folder = new BookmarkItem();
        folder.setTitle(title);
        folder.setUrl(String.valueOf(System.currentTimeMillis()));
        folder.setKey(String.valueOf(System.nanoTime()));
        folder.setType(HistoryManager.TYPE_FOLDER);
        folder.setParentId(parentId);
        // Example: a folder in the top list sees a stack of size 2, level 0; a folder inside it
        // sees size 3, level 1.
        folder.setLevel(parents.size() - 2);
        folder.setCreateTime(createTime);
        folder.setUpdateTime(System.currentTimeMillis());
        // Refused when the parent already has a folder of that name: that folder is used.
        HistoryManager.getInstance().addFolder(folder);
        // Finds the id by title under the same parent, whether the add stored a new row or not; if
        // no match shows up, the folder's items go to the parent instead.
        for (BookmarkItem existing : HistoryManager.getInstance().queryChildren(parentId, HistoryManager.TYPE_FOLDER)) {
            if (title.equals(existing.getTitle())) {
                return existing.getId();
            }
        }
        return parentId;
    }

    private void addBookmark(String url, String title, long createTime, Stack<Integer> parents) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BookmarkItem bookmark = new BookmarkItem();
        // Without link text the URL doubles as title.
        bookmark.setTitle(TextUtils.isEmpty(title) ? url : title);
        bookmark.setUrl(url);
        bookmark.setKey(String.valueOf(System.nanoTime()));
        bookmark.setType(HistoryManager.TYPE_BOOKMARK);
        bookmark.setParentId(parents.peek());
        bookmark.setLevel(parents.size() - 2);
        bookmark.setCreateTime(createTime);
        bookmark.setUpdateTime(System.currentTimeMillis());
        HistoryManager.getInstance().insertBookmark(bookmark);
    }

    // Plain text of an HTML fragment, entities decoded.
    private static String text(String html) {
        // Also applied to URLs, so an encoded & in an HREF becomes a plain &.
        return Html.fromHtml(html).toString().trim();
    }

    // ADD_DATE is in seconds; without one the time of the import is used.
    private static long date(String attributes) {
        Matcher matcher = ADD_DATE.matcher(attributes == null ? "" : attributes);
        if (matcher.find()) {
            try {
                // Seconds to milliseconds: 5 becomes 5000; digits too long for a long fall back to
                // the current time.
                return Long.parseLong(matcher.group(1)) * 1000;
            } catch (NumberFormatException ignored) {
            }
        }
        return System.currentTimeMillis();
    }

    private void report(final boolean success) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
