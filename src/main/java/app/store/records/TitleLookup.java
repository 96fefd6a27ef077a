/*
 * Turns an int into a name, a title or a short title; its shape is like LabelLookup's, but it is a
 * separate type.
 */
package app.store.records;

public interface TitleLookup {

    String nameAt(int index);

    String titleAt(int k);

    String shortTitleAt(int shortHandle);
}
