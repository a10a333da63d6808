/*
 * Mutable pair of public int fields, both zero until the constructor assigns them.
 */
package app.core;

public class IntPair
{
    public int first = 0;
    public int second = 0;

    public IntPair(int first, int second) {
        this.second = second;
        this.first = first;
    }
}
