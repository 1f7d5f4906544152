/*
 * Sizes that treat a null collection as empty, so isEmpty(null) is true; count and size are the
 * same call.
 */
package util;

import java.util.Collection;

/**
 * Null-safe collection sizes.
 */
public class CollectionUtils {

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int count(Collection<?> collection) {
        return size(collection);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return size(collection) == 0;
    }
}
