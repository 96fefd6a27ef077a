/*
 * Receives an index, two ints and a boolean flag in a single call.
 */
package app.store.records;

public interface FlaggedTripleHandler {
    void accept(int index, int a, int b, boolean c);
}
