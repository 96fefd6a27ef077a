/*
 * Receives a region as line range, column range, width and a top-level value.
 */
package app.store.records;

public interface GridRegionHandler {
    void accept(int startLine, int endLine, int startCol, int endCol, int width, int topLevel);
}
