/*
 * Never instantiated: the private constructor leaves only the nested listener for use.
 */
package n4;

/**
 * Holds the callback a data source calls when its data changes.
 */
public final class DataObserver {
    private DataObserver() {
    }

    public interface DataChangeListener {
        void onDataChanged();
    }
}
