/*
 * Wraps another CornerSize and adds a constant offset to whatever it reports, clamping the sum at
 * zero. Nested wrappers are flattened at construction, so each instance holds one non-combined
 * base and one total offset. Because of that flattening, equality compares those two values
 * directly.
 */
package app.shape;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class CombinedCornerSize implements CornerSize {
    public final CornerSize wrappedSize;
    public final float offset;

    public CombinedCornerSize(float offset, CornerSize baseSize) {
        CornerSize current = baseSize;

        float accumulatedOffset = offset;

        // Unwrap nested combined sizes into a single offset
        while (current instanceof CombinedCornerSize) {
            // Example: new CombinedCornerSize(2, new CombinedCornerSize(3, base)) ends with offset
            // 5 and wrappedSize base.
            accumulatedOffset += ((CombinedCornerSize) current).offset;
            current = ((CombinedCornerSize) current).wrappedSize;
        }

        this.wrappedSize = current;
        this.offset = accumulatedOffset;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        // A negative offset can push the sum below zero; for example, base 4 with offset -6 gives
        // 0, not -2.
        return Math.max(0f, wrappedSize.getCornerSize(bounds) + offset);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CombinedCornerSize)) return false;
        CombinedCornerSize that = (CombinedCornerSize) other;
        return wrappedSize.equals(that.wrappedSize) &&
                offset == that.offset;
    }

    @Override
    public final int hashCode() {
        Object[] hashData = { wrappedSize, offset };
        return Arrays.hashCode(hashData);
    }
}
