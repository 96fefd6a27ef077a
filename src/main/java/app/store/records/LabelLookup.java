/*
 * Turns an int into a name, a label or a short name, one method for each.
 */
package app.store.records;

public interface LabelLookup {
    String nameAt(int value);

    String labelAt(int value);

    String shortNameAt(int i);
}
