/*
 * Receives a region's start and end, its index range, and its starting line and level.
 */
package app.store.records;

public interface RegionUpdateHandler {
    void accept(int start, int end, int startIndex, int endIndex, int startLine, int startLevel);
}
