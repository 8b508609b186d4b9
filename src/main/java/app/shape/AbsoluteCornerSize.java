/*
 * Supplies a Material CornerSize that reports one fixed size for any bounds, with value equality
 * on that size.
 */
package app.shape;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class AbsoluteCornerSize implements CornerSize {
    public final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        return size;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AbsoluteCornerSize)) return false;
        return size == ((AbsoluteCornerSize) other).size;
    }

    @Override
    public final int hashCode() {
        // Boxes the float into a one-element array, so Arrays.hashCode yields 31 +
        // Float.hashCode(size).
        Object[] values = new Object[]{size};
        return Arrays.hashCode(values);
    }
}
