/*
 * Decides which address to load for a page icon, then hands it to Glide. getIconUrl makes the
 * choice, while getIconPath and createModel only call it with the arguments in a different order.
 * loadIcon, load and loadImage start a request tied to the view through Glide.with(view).
 */
package image;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads page icons and images into views with Glide. A page's icon is its own icon (a file path or
 * image URL) when it has one, else the site's /favicon.ico.
 */
public class ImageLoader {

    /**
     * The icon to load for a page: iconUrl when set, else the favicon of pageUrl's site. Null when
     * neither gives one, which makes the load fail.
     */
    public static String getIconUrl(String pageUrl, String iconUrl) {
        // An empty icon counts as missing, the same as null.
        if (!TextUtils.isEmpty(iconUrl)) {
            return iconUrl;
        }
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        Uri uri = Uri.parse(pageUrl);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        return uri.getScheme() + "://" + uri.getHost() + "/favicon.ico";
    }

    /**
     * getIconUrl with the icon first.
     */
    public static String getIconPath(String iconUrl, String pageUrl) {
        return getIconUrl(pageUrl, iconUrl);
    }

    /**
     * The Glide model for a page's icon.
     */
    public static Object createModel(String iconUrl, String pageUrl) {
        return getIconUrl(pageUrl, iconUrl);
    }

    /**
     * The listener hears whether the icon loaded, so the caller can draw a stand-in when it did
     * not.
     */
    public static void loadIcon(ImageView view, String url, RequestListener<Drawable> listener) {
        Glide.with(view).load(url).listener(listener).into(view);
    }

    public static void load(ImageView view, String url, RequestListener<Drawable> listener) {
        loadIcon(view, url, listener);
    }

    /**
     * Shows the placeholder while loading and when the image fails.
     */
    public static void loadImage(ImageView view, String url, int placeholder) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view);
    }
}
