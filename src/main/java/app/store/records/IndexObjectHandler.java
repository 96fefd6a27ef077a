/*
 * Pairs an int index with an arbitrary Object value in one callback.
 */
package app.store.records;

public interface IndexObjectHandler {
    void accept(int index, Object value);
}
