package app.store.records;

/**
 * Matches NumberHandler's signature, an index plus a Number, under a distinct type.
 */
public interface NumberSink {

    void accept(int index, Number ord);
}
