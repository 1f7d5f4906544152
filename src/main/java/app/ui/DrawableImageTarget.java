/*
 * Glide target that puts the loaded drawable, or the error drawable on failure, into an ImageView
 * and ignores the loading-placeholder and clear callbacks, so the view keeps whatever it showed
 * before a load starts or its request is cleared.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class DrawableImageTarget extends CustomViewTarget<ImageView, Drawable> {

    public DrawableImageTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable drawable) {
    }

    @Override
    protected void onResourceLoading(@Nullable Drawable drawable) {
    }

    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
        // The error drawable may be null, in which case the image is cleared.
        view.setImageDrawable(drawable);
    }

    @Override
    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
        view.setImageDrawable(drawable);
    }
}
