package app.store.records;

/**
 * Receives an int index with a Number, which may be any numeric box type.
 */
public interface NumberHandler {
    void accept(int index, Number value);
}
