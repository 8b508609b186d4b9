/*
 * Holds five settings captured at construction and applies them in one run: the background first,
 * then the drift config, then the flip. Everything is skipped when the delegate has no view.
 */
package app.wallpaper;

import com.alvaza.browser.live2d.LAppDelegate;
import com.alvaza.browser.live2d.LAppView;

/** Applies background image, gravity drift and horizontal flip settings to the Live2D view. */
public final class BackgroundUpdateTask implements Runnable {
    public final String name;
    public final boolean enabled;
    public final int intValue;
    public final float scale;
    public final boolean flipX;

    public BackgroundUpdateTask(String name, boolean enabled, int intValue, float scale, boolean flipX) {
        this.name = name;
        this.enabled = enabled;
        this.intValue = intValue;
        this.scale = scale;
        this.flipX = flipX;
    }

    @Override
    public final void run() {
        // Any Throwable is swallowed. If a step throws, the steps before it stay applied and the
        // rest are skipped. The drift config's fourth argument is always 0.
        try {
            LAppView view = LAppDelegate.getInstance().getView();
            if (view != null) {
                view.updateBackground(name);
                view.setBackgroundGravityDriftConfig(enabled, intValue, scale, 0.0F);
                view.setBackgroundFlipX(flipX);
            }
        } catch (Throwable ignored) {
        }
    }
}
