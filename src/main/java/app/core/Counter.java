/*
 * Exposes a private static counter, read through getCounter, plus two public mode constants.
 */
package app.core;

public class Counter {
    private static int counter = 0;
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;

    public Counter() {}

    public static int getCounter() {
        return counter;
    }
}
