/*
 * Fetches a bookmark's icon in a job passed to ThreadUtils.execute, caches it under the page URL,
 * then has the given widgets rebuild their bookmark lists.
 */
package favicon;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.webviewlib.entity.BookmarkItem;
import com.bumptech.glide.Glide;
import com.explore.web.browser.R;

import image.ImageLoader;
import util.ThreadUtils;
import widgetdata.WidgetDataManager;

/**
 * Loads page icons for the widgets.
 */
public class FaviconLoader {

    /**
     * Loads the bookmark's favicon into the widgets' icon cache, then has the widgets' lists show
     * it. A page without an icon keeps the stand-in icon.
     */
    public static void loadForWidget(final Context context, final BookmarkItem item, final int[] appWidgetIds) {
        // A null icon URL means there is nothing to fetch, so no job is queued.
        final String url = ImageLoader.getIconUrl(item.getUrl(), null);
        if (url == null) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() blocks until Glide has the bitmap, so it must stay off the UI thread;
                    // the request asks for a 64 by 64 target.
                    Bitmap icon = Glide.with(context).asBitmap().load(url).submit(64, 64).get();
                    WidgetDataManager.getInstance().getIconCache().put(item.getUrl(), icon);
                    // Notifies only after the cache holds the icon, so the list rebuild finds it.
                    AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_bookmark_list);
                } catch (Exception ignored) {
                    // No icon: the row keeps the stand-in.
                }
            }
        });
    }
}
