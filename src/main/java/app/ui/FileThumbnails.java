/*
 * Sorts MIME types into short category names and fills an ImageView with a file thumbnail: Glide
 * loads the file itself for images and videos, and other types get a static icon from
 * DrawableHelper.getFileIconRes.
 */
package app.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.explore.web.browser.R;

public class FileThumbnails {

    /**
     * Uses the same test order as DrawableHelper.getFileIconRes, so a type's category and its icon
     * agree; null or empty gives "other".
     */
    public static String getFileCategory(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (type.startsWith("audio")) return "audio";
            if (type.startsWith("image")) return "image";
            if (type.startsWith("text")) return "text";
            if (type.startsWith("video")) return "video";
            if (type.equals("application/vnd.android.package-archive"))
                return "application/vnd.android.package-archive";
            if (type.contains("pdf")) return "pdf";
        }
        return "other";
    }

    public static void loadThumbnail(Activity activity, ImageView imageView, String mimeType, String path) {
        // Glide.with throws for a destroyed activity, so loads for a closing screen are dropped.
        // mimeType must be non-null past this point.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (mimeType.startsWith("video")) {
            // For a local video path Glide decodes a frame as the thumbnail; the video icon shows
            // while loading and if decoding fails.
            Glide.with(activity).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop()
                    .placeholder(R.drawable.file_video_new)
                    .error(R.drawable.file_video_new)
                    .into(imageView);
        } else if (mimeType.startsWith("image")) {
            Glide.with(activity).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).centerCrop()
                    .placeholder(R.drawable.file_image_new)
                    .error(R.drawable.file_image_new)
                    .into(imageView);
        } else {
            imageView.setImageResource(DrawableHelper.getFileIconRes(mimeType));
        }
    }
}
