/*
 * Collects links through add; getText returns the live internal list, not a copy.
 */
package event;

import java.util.ArrayList;
import java.util.List;

/**
 * Links to open together, each in a new tab of its own.
 */
public class TextListEvent {
    private final List<String> text = new ArrayList<>();

    public void add(String link) {
        text.add(link);
    }

    public List<String> getText() {
        return text;
    }
}
