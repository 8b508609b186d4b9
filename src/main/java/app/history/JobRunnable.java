/*
 * Runs work for a FaviconTarget. A which of 0 refreshes the target only when its needsRefresh flag
 * is set; any other value restarts its launcher after Launcher.prepareRestart.
 */
package app.history;

import com.alvaza.browser.launcher3.Launcher;

/**
 * Runs one of two jobs on an FaviconTarget, chosen by which.
 */
public final class JobRunnable implements Runnable {
    public final FaviconTarget target;
    public final  int which;

    public JobRunnable(FaviconTarget target, int which) {
        this.which = which;
        this.target = target;
    }

    @Override
    public final void run() {
        FaviconTarget target = this.target;

        switch (this.which) {
            case 0:
                if (target.needsRefresh) {
                    target.refresh();
                }
                break;
            // Every value other than 0, negative ones included, lands here.
            default:
                Launcher.prepareRestart();
                target.launcher.restart();
                break;
        }
    }
}
