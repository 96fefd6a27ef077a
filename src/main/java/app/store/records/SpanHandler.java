/*
 * Takes one span as a start, a count and an int color.
 */
package app.store.records;

public interface SpanHandler {
    void accept(int start, int count, int color);
}
