package event;

/**
 * Night mode was switched on or off.
 */
public class NightModeEvent {
}
