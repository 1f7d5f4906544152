/*
 * Builds the whole Netscape bookmark document in memory, walking HistoryManager's folder tree from
 * parentId down, then writes it as UTF-8 to the content URI. The builder-style setters must be
 * called before run(). Any exception, or a null output stream, is reported as failure; the outcome
 * is posted to the main looper only when a callback is set.
 */
package backup;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.webviewlib.entity.BookmarkItem;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import data.HistoryManager;
import util.AppContext;

/**
 * Writes the bookmarks under one folder, with its subfolders, to a document as a Netscape
 * bookmark file (the HTML format browsers import). Run it on a worker thread; the callback is
 * called on the main thread.
 */
public class BookmarkExporter implements Runnable {

    public interface ExportCallback {
        void onFailure();

        void onSuccess();
    }

    private final Uri path;
    /**
     * Defaults to the root, which exports every bookmark.
     */
    private int parentId = HistoryManager.ROOT_ID;
    private ExportCallback callback;

    public BookmarkExporter(Uri path) {
        this.path = path;
    }

    public BookmarkExporter setParentId(int parentId) {
        this.parentId = parentId;
        return this;
    }

    public BookmarkExporter setCallback(ExportCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            StringBuilder html = new StringBuilder();
            html.append("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n")
                    .append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n")
                    .append("<TITLE>Bookmarks</TITLE>\n")
                    .append("<H1>Bookmarks</H1>\n")
                    .append("<DL><p>\n");
            // Four spaces per nesting level; the recursion adds four more for each subfolder.
            appendFolder(html, parentId, "    ");
            html.append("</DL><p>\n");
            // "wt" opens for writing and truncates, so an existing document is replaced rather
            // than partly overwritten.
            OutputStream out = AppContext.getInstance().getContext().getContentResolver().openOutputStream(path, "wt");
            if (out != null) {
                Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
                try {
                    writer.write(html.toString());
                } finally {
                    // Closing the writer flushes it and closes the underlying stream as well.
                    writer.close();
                }
                // Set only after the write and close finished without throwing.
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        report(success);
    }

    // Folders first, each followed by its own list, then the bookmarks.
    private void appendFolder(StringBuilder html, int folderId, String indent) {
        for (BookmarkItem folder : HistoryManager.getInstance().queryChildren(folderId, HistoryManager.TYPE_FOLDER)) {
            // Stored times are in milliseconds and ADD_DATE takes seconds: 5000 ms becomes 5.
            html.append(indent).append("<DT><H3 ADD_DATE=\"").append(folder.getCreateTime() / 1000).append("\">")
                    .append(escape(folder.getTitle())).append("</H3>\n");
            html.append(indent).append("<DL><p>\n");
            // Recursion depth follows folder depth; each subfolder's list is nested inside its own
            // heading's DL.
            appendFolder(html, folder.getId(), indent + "    ");
            html.append(indent).append("</DL><p>\n");
        }
        for (BookmarkItem bookmark : HistoryManager.getInstance().queryChildren(folderId, HistoryManager.TYPE_BOOKMARK)) {
            html.append(indent).append("<DT><A HREF=\"").append(escape(bookmark.getUrl()))
                    .append("\" ADD_DATE=\"").append(bookmark.getCreateTime() / 1000).append("\">")
                    .append(escape(bookmark.getTitle())).append("</A>\n");
        }
    }

    private static String escape(String text) {
        // A null title or URL becomes an empty string; other text has HTML characters such as &
        // and quotes encoded so they stay inside the attribute or element.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    private void report(final boolean success) {
        if (callback == null) {
            return;
        }
        // The exporter runs on a worker, so the callback is moved to the main thread before it can
        // touch the UI.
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
