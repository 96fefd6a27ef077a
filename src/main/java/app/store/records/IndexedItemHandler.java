/*
 * Has the same parameters as IndexObjectHandler, but as a separate type an instance of one cannot
 * be passed as the other.
 */
package app.store.records;

public interface IndexedItemHandler {
    void accept(int index, Object item);
}
