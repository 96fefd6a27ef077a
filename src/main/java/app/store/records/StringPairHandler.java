/*
 * Receives two Strings, a and b, together in one call.
 */
package app.store.records;

public interface StringPairHandler {
    void accept(String a, String b);
}
