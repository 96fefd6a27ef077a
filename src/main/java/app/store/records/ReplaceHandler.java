/*
 * Receives three int arguments, i, j and k, in one call.
 */
package app.store.records;

public interface ReplaceHandler {
    void accept(int i, int j, int k);
}
