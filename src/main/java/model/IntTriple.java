/*
 * Mutable value of three ints with value-based equality and hashing.
 */
package model;

/**
 * 三个整数值
 */
public final class IntTriple {

    public int first;
    public int second;

    public int third;

    public IntTriple(final int first, final int second, final int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || IntTriple.class != o.getClass())
            return false;

        final IntTriple intTriple = (IntTriple) o;

        if (this.first != intTriple.first)
            return false;
        if (this.second != intTriple.second)
            return false;
        return this.third == intTriple.third;
    }

    @Override
    public final int hashCode() {
        // Uses the 31-multiplier combination: (1, 2, 3) gives 1*31+2 = 33, then 33*31+3 = 1026.
        // The fields are public and mutable, so changing one after the object is used as a hash
        // key breaks lookups.
        int result = this.first;
        result = 31 * result + this.second;
        result = 31 * result + this.third;
        return result;
    }
}
