package app.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Wraps the ImageView that is passed to the super constructor.
 */
public class DrawableImageTarget extends r3.d_2<ImageView, Drawable> {

    public DrawableImageTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    protected void l(Drawable drawable) {
    }

    @Override
    protected void m(Drawable drawable) {
    }

    @Override
    public void d(Drawable drawable) {
        d.setImageDrawable(drawable);
    }

    @Override
    public void b(Drawable drawable, s3.b_2<? super Drawable> transition) {
        d.setImageDrawable(drawable);
    }
}
