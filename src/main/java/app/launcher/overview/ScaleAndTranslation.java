package app.launcher.overview;

/**
 * The scale of the desktop's pages in a state and their vertical shift (in unscaled pixels).
 */
public final class ScaleAndTranslation {
    public final float scale;
    public final float translationY;

    public ScaleAndTranslation(float scale, float translationY) {
        this.scale = scale;
        this.translationY = translationY;
    }
}
