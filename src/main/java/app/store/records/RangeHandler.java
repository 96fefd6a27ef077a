/*
 * Receives a first and last position together with an int id.
 */
package app.store.records;

public interface RangeHandler {
    void accept(int first, int last, int id);
}
