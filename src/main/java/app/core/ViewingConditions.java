/*
 * Holds precomputed parameters for color appearance calculations and builds one shared DEFAULT
 * instance in the static initializer. The initializer reads three values from n_2, used as
 * whitePoint, a luminance input and a 3x3 matrix. It turns the white point into three channel
 * responses, then derives a clamped degree of adaptation, per-channel white factors, the luminance
 * adaptation factor and the achromatic response of white. All fields are final, but rgbFactors
 * refers to the caller's array as passed.
 */
package app.core;

import androidx.activity.n_2;

/** Precomputed viewing-condition parameters for color appearance calculations. */
public final class ViewingConditions {
    public static final ViewingConditions DEFAULT;
    public final float achromaticResponse;
    public final float backgroundBrightnessFactor;
    public final float backgroundLuminanceRatio;
    public final float chromaticBackgroundFactor;
    public final float chromaticInduction;

    public final float luminanceAdaptation;
    public final float luminanceAdaptationRoot;
    public final float[] rgbFactors;
    public final float surroundImpact;
    public final float zExponent;

    static {
        final double referenceWhite = 100.0;
        final float[] whitePoint = n_2.B1;
        final float adaptingLuminance = (float) (n_2.f0() * 63.66197723675813 / 100.0);
        final float[][] matrix = n_2.z1;
        // Each bar value is one matrix row dotted with whitePoint, giving the white's three
        // channel responses.
        final float whiteRhoBar = matrix[0][0] * whitePoint[0] + matrix[0][1] * whitePoint[1] + matrix[0][2] * whitePoint[2];
        final float whiteGammaBar = matrix[1][0] * whitePoint[0] + matrix[1][1] * whitePoint[1] + matrix[1][2] * whitePoint[2];
        final float whiteBetaBar = matrix[2][0] * whitePoint[0] + matrix[2][1] * whitePoint[1] + matrix[2][2] * whitePoint[2];

        final float surroundImpact = 1.0F;
        final float chromaticInduction = 1.0F;

        // surroundImpact is fixed at 1.0, so surroundFactor is always 0.69 and the 0.655 branch is
        // never taken.
        final float surroundFactor = surroundImpact >= 0.9 ? 0.69F : 0.655F;
        final float backgroundLuminanceRatioShifted = n_2.f0() / whitePoint[1];
        final double backgroundExponentRatio = backgroundLuminanceRatioShifted;
        // zExponent = 1.48 + sqrt(ratio); for example, a ratio of 0.25 gives 1.98.
        final float zExponent = (float) Math.sqrt(backgroundExponentRatio) + 1.48F;
        // backgroundBrightnessFactor = 0.725 / ratio^0.2, so a ratio of 1 gives 0.725. The same
        // value is reused as chromaticBackgroundFactor.
        final float backgroundBrightnessFactor = 0.725F / (float) Math.pow(backgroundExponentRatio, 0.2);
        final float chromaticBackgroundFactor = backgroundBrightnessFactor;

        // dFactor = induction × (1 − e^((−La − 42)/92) / 3.6), clamped to [0, 1]. With La = 0 this
        // is 1 − 0.2778 × 0.6335 ≈ 0.824.
        float dFactor = chromaticInduction * (1.0F - (float) Math.exp((-adaptingLuminance - 42.0F) / 92.0F) * 0.2777778F);
        if (dFactor > 1.0) {
            dFactor = 1.0F;
        } else if (dFactor < 0.0) {
            dFactor = 0.0F;
        }

        // Each factor blends full adaptation (100 divided by the white response) with none (1) by
        // dFactor. A dFactor of 1 gives 100/whiteRhoBar, and 0 gives 1.
        final float rgbWhiteRFactor = dFactor * ((float) referenceWhite / whiteRhoBar) + 1.0F - dFactor;
        final float rgbWhiteGFactor = dFactor * ((float) referenceWhite / whiteGammaBar) + 1.0F - dFactor;
        final float rgbWhiteBFactor = dFactor * ((float) referenceWhite / whiteBetaBar) + 1.0F - dFactor;
        final float[] rgbWhiteFactors = {rgbWhiteRFactor, rgbWhiteGFactor, rgbWhiteBFactor};

        // k = 1/(5·La + 1) and FL = k⁴·La + 0.1·(1 − k⁴)²·cbrt(5·La). With La = 0, k is 1 and FL
        // is 0.
        final float kFactor = 1.0F / (5.0F * adaptingLuminance + 1.0F);
        final float kPow4 = kFactor * kFactor * kFactor * kFactor;
        final float cubeFactor = 0.1F * (1.0F - kPow4) * (1.0F - kPow4) * (float) Math.cbrt(adaptingLuminance * 5.0);
        final float luminanceAdaptation = kPow4 * adaptingLuminance + cubeFactor;

        // Each channel factor is multiplied by FL and by the white response, divided by 100, and
        // raised to 0.42.
        final float blackRhoBar = (float) Math.pow(rgbWhiteRFactor * luminanceAdaptation * whiteRhoBar / referenceWhite, 0.42);
        final float blackGammaBar = (float) Math.pow(rgbWhiteGFactor * luminanceAdaptation * whiteGammaBar / referenceWhite, 0.42);
        final float blackBetaBar = (float) Math.pow(rgbWhiteBFactor * luminanceAdaptation * whiteBetaBar / referenceWhite, 0.42);

        // Each response is compressed as 400·x/(x + 27.13), then weighted 2 for rho, 1 for gamma
        // and 0.05 for beta, and the sum is scaled by backgroundBrightnessFactor.
        final float achromaticResponse = (400.0F * blackBetaBar / (blackBetaBar + 27.13F) * 0.05F
                + (blackRhoBar * 400.0F / (blackRhoBar + 27.13F) * 2.0F + blackGammaBar * 400.0F / (blackGammaBar + 27.13F)))
                * backgroundBrightnessFactor;

        // Arguments are positional, so surroundFactor (0.69) is stored in the surroundImpact field
        // and backgroundLuminanceRatioShifted in backgroundLuminanceRatio.
        DEFAULT = new ViewingConditions(
                backgroundLuminanceRatioShifted,
                achromaticResponse,
                backgroundBrightnessFactor,
                chromaticBackgroundFactor,
                surroundFactor,
                chromaticInduction,
                rgbWhiteFactors,
                luminanceAdaptation,
                (float) Math.pow(luminanceAdaptation, 0.25),
                zExponent
        );
    }

    /**
     * Stores every value as given, without validation.
     */
    public ViewingConditions(float backgroundLuminanceRatio, float achromaticResponse, float backgroundBrightnessFactor,
                             float chromaticBackgroundFactor, float surroundImpact, float chromaticInduction, float[] rgbFactors,
                             float luminanceAdaptation, float luminanceAdaptationRoot, float zExponent) {
        this.backgroundLuminanceRatio = backgroundLuminanceRatio;
        this.achromaticResponse = achromaticResponse;
        this.backgroundBrightnessFactor = backgroundBrightnessFactor;
        this.chromaticBackgroundFactor = chromaticBackgroundFactor;
        this.surroundImpact = surroundImpact;
        this.chromaticInduction = chromaticInduction;
        this.rgbFactors = rgbFactors;
        this.luminanceAdaptation = luminanceAdaptation;
        this.luminanceAdaptationRoot = luminanceAdaptationRoot;
        this.zExponent = zExponent;
    }
}
