/*
 * Keeps one shared static list of views: addView skips a view already present by equals, and
 * removeView drops it, doing nothing if absent.
 */
package app.ads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewRegistry {
    public static final List<View> views = new ArrayList<>();

    public static void addView(View view) {
        if (views.contains(view)) {
            return;
        }
        views.add(view);
    }

    public static void removeView(View view) {
        views.remove(view);
    }
}
