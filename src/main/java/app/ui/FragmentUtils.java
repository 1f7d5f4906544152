/*
 * Adds or removes a fragment in the activity's fragment_container through one support-library
 * transaction, with optional custom animations.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.explore.web.browser.R;

public class FragmentUtils {
    public static void addFragment(AppCompatActivity activity, Fragment fragment, String tag, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Passing -1 for either animation skips custom animations entirely; they are set only when
        // both ids are given.
        if (!(enterAnim == -1 || exitAnim == -1)) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        transaction.add(R.id.fragment_container, fragment, tag);
        // commit schedules the transaction rather than running it at once, so the fragment is not
        // yet attached when this returns.
        transaction.commit();
    }
    public static void removeFragment(AppCompatActivity activity, Fragment fragment, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (!(enterAnim == -1 || exitAnim == -1)) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        transaction.remove(fragment);
        transaction.commit();
    }
}
