/*
 * Asks the wallpaper manager to use the size in l0_2.b(context).B, and skips the call when the
 * desired minimum width and height already match it.
 */
package app.launcher.callback;

import android.graphics.Point;

import com.android.launcher3.l0_2;
import com.alvaza.browser.launcher3.Workspace;

public final class WorkspaceDimensionUpdater implements Runnable {

    public final Workspace workspace;

    public WorkspaceDimensionUpdater(final Workspace workspace) {
        this.workspace = workspace;
    }

    @Override
    public void run() {
        final Point point = l0_2.b(this.workspace.getContext()).B;
        try {
            if (point.x != this.workspace.wallpaperManager.getDesiredMinimumWidth()
                    || point.y != this.workspace.wallpaperManager.getDesiredMinimumHeight()) {
                this.workspace.wallpaperManager.suggestDesiredDimensions(point.x, point.y);
            }
        } catch (Exception e) {
            this.workspace.wallpaperManager.suggestDesiredDimensions(point.x, point.y);
        }
    }
}
