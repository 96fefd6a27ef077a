/*
 * Takes three plain Objects named index, id and value, so the compiler checks none of their types.
 */
package app.store.records;

public interface ObjectTripleHandler {
    void accept(Object index, Object id, Object value);
}
