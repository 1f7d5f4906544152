package event;

/**
 * A display setting (such as the scroll bar mode) changed.
 */
public class SettingChangedEvent {
}
