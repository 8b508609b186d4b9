/*
 * Subclass whose getValue returns 0 directly; it inherits the final toString, which gives "0".
 */
package app.constant;

public final class NumericZero extends NumericBase {

    @Override
    public final int getValue() {
        return 0;
    }
}
