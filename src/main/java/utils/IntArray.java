package utils;

/**
 * A growable list of ints: values holds them, size tells how many are in use.
 */
public class IntArray {
    public int[] values = new int[10];
    public int size;

    public void ensureCapacity(int min) {
        if (values.length < min) {
            int[] grown = new int[Math.max(min, values.length * 2)];
            System.arraycopy(values, 0, grown, 0, size);
            values = grown;
        }
    }

    public int get(int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return values[index];
    }
}
