/*
 * Turns a theme change into posts on the default EventBus.
 */
package listener;

import org.greenrobot.eventbus.EventBus;

import event.NightModeEvent;
import event.ShowBrightnessEvent;
import event.ThemeEvent;

/**
 * Passes ThemeManager's changes to the screens as bus events: every change posts a ThemeEvent; a
 * night-mode switch also posts a NightModeEvent and asks for the brightness dialog, which the
 * screens offer once in night mode.
 */
public class ThemeChangeListener {

    public void onThemeChanged(boolean nightModeChanged) {
        // The night-mode and brightness events are posted before the ThemeEvent, so subscribers
        // that run as each event is posted see the night-mode switch first.
        if (nightModeChanged) {
            EventBus.getDefault().post(new NightModeEvent());
            EventBus.getDefault().post(new ShowBrightnessEvent());
        }
        EventBus.getDefault().post(new ThemeEvent());
    }
}
