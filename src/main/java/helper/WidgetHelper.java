/*
 * Builds the intents that widgets fire into WelcomeActivity, and keeps a widget's folder stack,
 * with the outermost folder at the bottom and the shown one on top, in step with folder edits.
 * After a move the stack is rebuilt by following parent ids up from the shown folder; after a
 * delete it is cut at the deleted folder.
 */
package helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.dialog.SearchMenu;
import util.PendingFlags;

/**
 * What the widgets open, and how the bookmark widget's folder path follows changes to the folders.
 */
public class WidgetHelper {

    /**
     * Opens the browser's search, as the launcher's search shortcut does.
     */
    public static PendingIntent createSearchPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_SEARCH")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // RequestCodes.next gives each call its own request code, so an earlier PendingIntent for
        // the same intent is not matched and reused.
        return PendingIntent.getActivity(context, RequestCodes.next(), intent, PendingFlags.getFlags());
    }

    public static int getSearchEngineIcon() {
        return SearchMenu.getEngineIcon();
    }

    /**
     * Opens url in the browser; it is started from a receiver, so in a new task.
     */
    public static Intent createOpenUrlIntent(Context context, String url) {
        return new Intent(context, WelcomeActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * A folder moved: the path to the shown folder is rebuilt from the folder tree (each folder
     * with its parent), so each folder on it is the parent of the next. True when the path
     * changed. A shown folder that is no longer in the tree leaves the path as it is.
     */
    public static boolean syncStackAfterMove(Stack<BookmarkItem> stack, List<BookmarkItem> folders) {
        if (stack.isEmpty()) {
            return false;
        }
        List<BookmarkItem> path = new ArrayList<>();
        // Only the top of the stack is kept as given; every folder beneath it is recomputed from
        // the list.
        BookmarkItem folder = find(folders, stack.peek().getId());
        while (folder != null) {
            // Inserting at 0 puts the outermost folder first: for a shown folder C inside B inside
            // A the path becomes A, B, C, and it ends when a parent id matches no folder.
            path.add(0, folder);
            folder = find(folders, folder.getParentId());
        }
        // An empty path means the shown folder was not found in the list, so the stack is left as
        // it is.
        if (path.isEmpty() || samePath(stack, path)) {
            return false;
        }
        stack.clear();
        stack.addAll(path);
        return true;
    }

    /**
     * A folder was deleted: the path goes back to the folder above it. True when the path changed.
     */
    public static boolean syncStackAfterDelete(Stack<BookmarkItem> stack, BookmarkItem deleted) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).getId() == deleted.getId()) {
                // Cutting at i drops the deleted folder and every folder opened inside it; with A,
                // B, C and B deleted, only A remains.
                stack.setSize(i);
                return true;
            }
        }
        return false;
    }

    private static BookmarkItem find(List<BookmarkItem> folders, int id) {
        for (BookmarkItem folder : folders) {
            if (folder.getId() == id) {
                return folder;
            }
        }
        return null;
    }

    private static boolean samePath(List<BookmarkItem> stack, List<BookmarkItem> path) {
        if (stack.size() != path.size()) {
            return false;
        }
        for (int i = 0; i < path.size(); i++) {
            if (stack.get(i).getId() != path.get(i).getId()) {
                return false;
            }
        }
        return true;
    }
}
