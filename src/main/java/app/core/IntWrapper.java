/*
 * Wraps one int given to the constructor and returned by getValue.
 */
package app.core;

public class IntWrapper {
    int value;

    public IntWrapper(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
