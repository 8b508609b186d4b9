/*
 * Holds one snapshot of background settings (a background string, gravity drift on/off, mode,
 * strength and speed, and horizontal flip) and applies all of them to the Live2D view inside the
 * wallpaper view's delegate when run. Because every field is final, a later run applies the values
 * as they were when the runnable was built.
 */
package app.wallpaper;

public final class BackgroundUpdateRunnable implements Runnable {

    public final Live2dWallpaperView view;

    public final String background;

    public final boolean driftEnabled;

    public final int driftMode;

    public final float driftStrength;

    public final float driftSpeed;

    public final boolean flipX;

    public BackgroundUpdateRunnable(Live2dWallpaperView live2dWallpaperView, String background, boolean driftEnabled, int driftMode, float driftStrength, float driftSpeed, boolean flipX) {
        this.view = live2dWallpaperView;
        this.background = background;
        this.driftEnabled = driftEnabled;
        this.driftMode = driftMode;
        this.driftStrength = driftStrength;
        this.driftSpeed = driftSpeed;
        this.flipX = flipX;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Live2dWallpaperView live2dWallpaperView = this.view;
        String background = this.background;
        boolean driftEnabled = this.driftEnabled;
        int driftMode = this.driftMode;
        float driftStrength = this.driftStrength;
        float driftSpeed = this.driftSpeed;
        boolean flipX = this.flipX;
        // getClass() throws NullPointerException when the view is null, outside the try, so that
        // case is not swallowed.
        live2dWallpaperView.getClass();
        try {
            // If the delegate has no view yet, nothing is applied and nothing retries. Any
            // Throwable is swallowed, so a failure partway through keeps the earlier calls, for
            // example a new background without the drift settings.
            if (live2dWallpaperView.delegate.getView() != null) {
                live2dWallpaperView.delegate.getView().updateBackground(background);
                live2dWallpaperView.delegate.getView().setBackgroundGravityDriftConfig(driftEnabled, driftMode, driftStrength, driftSpeed);
                live2dWallpaperView.delegate.getView().setBackgroundFlipX(flipX);
            }
        } catch (Throwable e) {
        }
    }
}
