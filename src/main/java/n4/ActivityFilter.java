/*
 * Has a single method, so a lambda can serve as the filter.
 */
package n4;

import android.app.Activity;

/**
 * Picks activities; true accepts the activity.
 */
public interface ActivityFilter {
    boolean accept(Activity activity);
}
