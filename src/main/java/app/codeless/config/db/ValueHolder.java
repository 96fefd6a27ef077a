/*
 * Holds a mutable int, starting at -85, read through getValue.
 */
package app.codeless.config.db;

public class ValueHolder {
    public int value = -85;

    public int getValue() {
        return value;
    }
}
