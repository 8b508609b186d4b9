/*
 * A Runnable that replays one captured touch point on LAppDelegate's instance when it runs.
 */
package app.wallpaper;

import com.alvaza.browser.live2d.LAppDelegate;

/** Forwards a touch event (0 began, 1/3 end, 2 moved) to the launcher's Live2D delegate. */
public final class Live2dTouchTask implements Runnable {
    public final int action;
    public final float x;
    public final float y;

    public Live2dTouchTask(int action, float x, float y) {
        this.action = action;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        // Called before any branch, including for action codes that are then ignored; its return
        // value is not used.
        LAppDelegate.useLauncherInstance();
        if (action != 0) {
            if (action == 1 || action == 3) {
                LAppDelegate.getInstance().onTouchEnd(x, y);
                return;
            } else if (action != 2) {
                // Action codes outside 0 to 3 are dropped.
                return;
            } else {
                LAppDelegate.getInstance().onTouchMoved(x, y);
                return;
            }
        }
        LAppDelegate.getInstance().onTouchBegan(x, y);
    }
}
