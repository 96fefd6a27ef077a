/*
 * Takes three untyped Objects, so caller and handler must agree on what each holds.
 */
package app.store.records;

public interface TripleValueHandler {
    void accept(Object a, Object b, Object c);
}
