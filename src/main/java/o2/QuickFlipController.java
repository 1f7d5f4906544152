/*
 * Inflates the two buttons into the given parent at construction and keeps them there; show and
 * hide only change their visibility and side. The parent must give FrameLayout.LayoutParams, since
 * show casts the buttons' layout parameters to that type. Clicks go to the listener set through
 * setListener and are dropped while none is set.
 */
package o2;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.explore.web.browser.R;

import settings.BrowserSettings;
import store.PreferenceStore;

/**
 * The quick page flip buttons shown over web pages: one screen up, one screen down. They show only
 * when quick page flip is on and set to the left (index 2) or right (index 3) side; index 1 (the
 * volume keys) is handled by the main screen.
 */
public class QuickFlipController implements View.OnClickListener {

    public interface Listener {
        void onPreviousPage();

        void onNextPage();
    }

    private final View buttons;
    private Listener listener;

    public QuickFlipController(ViewGroup parent) {
        // Inflating with attachToRoot false still builds layout parameters from the parent;
        // addView then attaches the view exactly once.
        buttons = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_flip_buttons, parent, false);
        parent.addView(buttons);
        buttons.findViewById(R.id.quick_flip_previous).setOnClickListener(this);
        buttons.findViewById(R.id.quick_flip_next).setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reads the setting each time, so a change made in the settings shows on the next call.
     */
    public void show() {
        // A stored preference wins, and the config's defaults apply only when nothing is stored.
        boolean enabled = PreferenceStore.getInstance().getBoolean("prisario_quick_page_flip_enable", BrowserSettings.getInstance().getConfig().quickFlipEnabled);
        int index = PreferenceStore.getInstance().getInt("prisario_quick_page_flip_index", BrowserSettings.getInstance().getConfig().quickFlipIndex);
        // Any index other than 2 or 3 hides the buttons, such as 1 for the volume keys or 0.
        if (!enabled || (index != 2 && index != 3)) {
            hide();
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buttons.getLayoutParams();
        // For example, index 2 places the buttons at the vertical middle of the start edge and 3
        // at the end edge.
        params.gravity = Gravity.CENTER_VERTICAL | (index == 2 ? Gravity.START : Gravity.END);
        buttons.setLayoutParams(params);
        buttons.setVisibility(View.VISIBLE);
    }

    public void hide() {
        buttons.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.quick_flip_previous) {
            listener.onPreviousPage();
        } else {
            listener.onNextPage();
        }
    }
}
