/*
 * Wrappers over View: setting a background that ignores a null view, edit-text background and
 * tint, corner clipping through the outline, and removing a view from its parent.
 */
package util;

import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

/**
 * Small view helpers: backgrounds, edit-text styling and rounded clipping.
 */
public class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            // A null drawable removes the background.
            view.setBackground(drawable);
        }
    }

    /**
     * The style is the edit text's background drawable.
     */
    public static void applyEditTextStyle(EditText editText, Drawable style) {
        setBackground(editText, style);
    }

    /**
     * Tints the underline with the given color.
     */
    public static void tintEditText(EditText editText, int color) {
        // Sets the background tint list, which tints whatever background the edit text has.
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color));
    }

    /**
     * Clips the view to a rectangle with the given corner radius in pixels.
     */
    public static void setCornerRadius(View view, final float radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline is built from the view's size each time it is asked for, so it
                // follows later resizes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without clipToOutline the outline only shapes the shadow; with it, drawing is also
        // clipped to the outline.
        view.setClipToOutline(true);
    }

    /**
     * Takes the view out of its parent, if it has one.
     */
    public static void removeFromParent(View view) {
        // instanceof is false for a null parent, so a view with no parent is left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
