/*
 * Reads bookmarks from two plain-text files in the app's files directory: "bookmarks" holds one
 * title per line and "bookurl" holds the matching URL on the same line number. readLegacyBookmarks
 * pairs the lines in order into BookmarkItem objects. deleteLegacyFiles removes both files once
 * the caller has stored them elsewhere.
 */
package browser.migrate;

import android.content.Context;

import com.android.webviewlib.entity.BookmarkItem;

import util.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 旧版本书签读取工具。
 */
public class LegacyBookmarkReader {
    /**
     * Used only to find the app's private files directory.
     */
    private Context context;

    public LegacyBookmarkReader(Context context) {
        this.context = context;
    }

    /**
     * 删除旧版本的书签文件
     */
    public void deleteLegacyFiles() {
        // A failed or missing delete is ignored; File.delete reports it only through a return
        // value that is discarded here.
        try {
            File file = context.getFilesDir();
            new File(file, "bookmarks").delete();
            new File(file, "bookurl").delete();
        } catch (Exception e) {
            // 空实现
        }
    }


    /**
     * 读取旧版本的书签数据
     */
    public List<BookmarkItem> readLegacyBookmarks() {
        File file = context.getFilesDir();
        File bookmarks = new File(file, "bookmarks");
        File bookurls = new File(file, "bookurl");
        // Both files must exist; if either is missing the result is null, which the caller treats
        // the same as an empty list.
        if (bookmarks.exists() && bookurls.exists()) {
            List<BookmarkItem> list = new ArrayList<>();
            BufferedReader titleBufferedReader = null;
            BufferedReader urlBufferedReader = null;
            try {
                titleBufferedReader = new BufferedReader(new FileReader(bookmarks));
                urlBufferedReader = new BufferedReader(new FileReader(bookurls));
                String title;
                String url;
                // Pairing stops at the end of whichever file is shorter. Because of the
                // short-circuit, no URL line is read once the titles run out, and extra URL lines
                // are ignored.
                while ((title = titleBufferedReader.readLine()) != null && (url = urlBufferedReader.readLine()) != null) {
                    BookmarkItem bookmarkItem = new BookmarkItem();
                    bookmarkItem.setTitle(title);
                    bookmarkItem.setUrl(url);
                    list.add(bookmarkItem);
                }
            } catch (IOException e) {
                // 空实现
            } finally {
                StreamUtils.closeQuietly(titleBufferedReader);
                StreamUtils.closeQuietly(urlBufferedReader);
            }
            return list;
        }
        return null;
    }

}
