package event;

/**
 * A city search failed: the server could not be reached or gave no answer.
 */
public class SearchErrorEvent {
}
