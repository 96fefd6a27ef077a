/*
 * Receives an int index, an id and a value in one call.
 */
package app.store.records;

public interface TripleIntHandler {
    void accept(int index, int id, int value);
}
