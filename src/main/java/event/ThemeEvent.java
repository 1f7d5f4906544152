package event;

/**
 * The wallpaper or colour style changed.
 */
public class ThemeEvent {
}
