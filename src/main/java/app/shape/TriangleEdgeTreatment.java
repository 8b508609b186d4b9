/*
 * Edge treatment that draws a triangular peak centred at edgeX, rising toward negative y, sized
 * from the radius set at construction.
 */
package app.shape;

import com.google.android.material.shape.ShapePath;

public final class TriangleEdgeTreatment extends EdgeTreatment {
    public final float radius;

    public TriangleEdgeTreatment(float size) {
        this.radius = size - 0.001F;
    }

    @Override
    public final void addEdgePath(float edgeWidth, float edgeX, float edgeY, ShapePath cornerPath) {
        // Half of the chord spanned by a 90 degree arc
        float chordHalf = (float) (Math.sqrt(2.0d) * radius / 2.0d);

        // Offset above chord
        float offsetY = (float) Math.sqrt(Math.pow((double) radius, 2.0d) - Math.pow((double) chordHalf, 2.0d));

        // Start point (left side)
        float startX = edgeX - chordHalf;
        // Since chordHalf equals radius / sqrt 2, offsetY equals chordHalf, so both sides run at
        // 45 degrees; radius 10 gives chordHalf about 7.07, peak y about -4.14 and end y about
        // 2.93.
        float startY = -(float)(Math.sqrt(2.0d) * radius - radius) + offsetY;

        cornerPath.reset(startX, startY, 270.0f, 0.0f);
        cornerPath.lineTo(edgeX, -(float)(Math.sqrt(2.0d) * radius - radius));

        // End point (right side)
        float endX = edgeX + chordHalf;
        float endY = -(float)(Math.sqrt(2.0d) * radius - radius) + offsetY;
        cornerPath.lineTo(endX, endY);
    }
}
