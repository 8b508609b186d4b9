/*
 * Corner treatment that draws a straight diagonal cut between the two sides instead of an arc.
 */
package app.shape;

import com.google.android.material.shape.ShapePath;

public final class RoundedEdgeTreatment extends com.google.android.material.shape.CornerTreatment {
    public float size = -1.0F;

    @Override
    public final void getCornerPath(float edgeLength, float cornerSizeFactor, ShapePath path) {
        float startAngle = 0.0F;
        float sweepAngle = 90.0F;
        // Starts at (0, s) with s = cornerSizeFactor * edgeLength; sin 90 = 1 and sin 0 = 0 put
        // the end at (s, 0), so factor 0.5 and length 20 join (0,10) to (10,0).
        path.reset(0.0F, cornerSizeFactor * edgeLength, 180.0F, sweepAngle);
        double angleX = Math.sin(Math.toRadians(sweepAngle));
        double cornerSizeFactorDouble = (double) cornerSizeFactor;
        double edgeLengthDouble = (double) edgeLength;

        float midX = (float) (angleX * cornerSizeFactorDouble * edgeLengthDouble);
        float midY = (float) (Math.sin(Math.toRadians(startAngle)) * cornerSizeFactorDouble * edgeLengthDouble);

        path.lineTo(midX, midY);
    }


}
