/*
 * Takes one span as its start, count, int type and an active flag; having one abstract method, it
 * can be a lambda.
 */
package app.store.records;

public interface FlaggedSpanHandler {
    void accept(int start, int count, int type, boolean active);
}
