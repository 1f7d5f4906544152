/*
 * One Collator for the default locale is made when the class loads. getSortKey turns a title into
 * a CollationKey, whose compareTo gives that locale's order. Collator is not documented as
 * thread-safe, so every call locks on it.
 */
package sort;

import java.text.CollationKey;
import java.text.Collator;

/**
 * Keys for sorting titles in the order of the device language rather than by char codes.
 */
public class SortKeyHelper {
    private static final Collator COLLATOR = Collator.getInstance();

    /**
     * A null title sorts as an empty one.
     */
    public static CollationKey getSortKey(String title) {
        synchronized (COLLATOR) {
            return COLLATOR.getCollationKey(title == null ? "" : title);
        }
    }
}
