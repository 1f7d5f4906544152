/*
 * Covers the window with a still picture of its current content and fades that picture out. A
 * colour change made right after the call therefore appears as a cross-fade from the old look to
 * the new one. start only forwards to animate.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Cross-fades a night-mode switch: a picture of the screen as it is now is laid over it and fades
 * out while the new colors show through. Call it before the mode changes.
 */
public class NightModeAnimator {

    public static void animate(Activity activity, long duration, boolean toNight) {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        // Before the first layout the decor view has zero size, and createBitmap would throw on
        // that. In that case nothing is animated and the change shows at once.
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(snapshot));
        final ImageView cover = new ImageView(activity);
        cover.setImageBitmap(snapshot);
        // Added as the last child, so it draws above everything else in the decor view.
        decorView.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cover.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Takes the cover out once it is fully transparent. Without this, an invisible
                // full-screen view and its bitmap would stay in the window.
                decorView.removeView(cover);
            }
        }).start();
    }

    public static void start(Activity activity, long duration, boolean toNight) {
        animate(activity, duration, toNight);
    }
}
