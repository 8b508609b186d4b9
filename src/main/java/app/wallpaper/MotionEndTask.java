/*
 * A Runnable that checks screen 0's play-all motion state on the LAppLive2DManager instance and
 * always reports the outcome to Live2dCarousel.
 */
package app.wallpaper;

import com.alvaza.browser.live2d.LAppLive2DManager;
import com.alvaza.browser.live2d.Live2dCarousel;

/** Optionally plays all motions on screen 0, then reports whether none is still running. */
public final class MotionEndTask implements Runnable {
    public final boolean playAll;

    public MotionEndTask(boolean playAll) {
        this.playAll = playAll;
    }

    @Override
    public final void run() {
        boolean finished = false;
        try {
            LAppLive2DManager instance = LAppLive2DManager.getInstance();
            if (playAll) {
                instance.playAllMotionsOnceSequentialForScreen(0);
            }
            // finished is true only when the check succeeds and reports nothing running. Any
            // Throwable, including one from the play-all call, leaves it false, and that false is
            // still reported.
            finished = !instance.isAnyPlayAllMotionsRunningForScreen(0);
        } catch (Throwable ignored) {
        }
        Live2dCarousel.reportMotionEndReached(finished);
    }
}
