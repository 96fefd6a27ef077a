/*
 * Defines a record store searched by value or position, with replace and insert returning ints and
 * results handed out as List views.
 */
package app.store.records;

import java.util.List;

public interface RecordList {

    int indexOf(Object value);

    boolean isEmpty();

    boolean isFull();

    List<?> toList();

    int replaceAt(int index, Object value);

    List<?> subList(int i, int j);

    int insertAt(int i, int j, Object a);

    List<?> groupOf(int j);
}
