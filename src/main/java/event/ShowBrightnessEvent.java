package event;

/**
 * Asks the settings screen to offer the brightness dialog.
 */
public class ShowBrightnessEvent {
}
