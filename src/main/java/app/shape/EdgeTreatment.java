/*
 * Base edge drawer that by default draws a straight line to (edgeWidth, 0); subclasses replace the
 * path.
 */
package app.shape;

import com.google.android.material.shape.ShapePath;

public class EdgeTreatment {

    public void addEdgePath(float edgeWidth, float edgeX, float edgeY, ShapePath cornerPath) {
        cornerPath.lineTo(edgeWidth, 0.0F);
    }

    public boolean isRounded() {
        return this instanceof TriangleEdgeTreatment;
    }
}
