/*
 * Exposes a fixed value: getValue yields min(0, 999), which is 0, and toString gives "0".
 */
package app.constant;

public class NumericBase {
    public int getValue() {
        return Math.min(0, 999);
    }

    @Override
    public final String toString() {
        return Integer.toString(0);
    }
}
