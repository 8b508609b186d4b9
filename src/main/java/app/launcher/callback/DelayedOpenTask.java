/*
 * Runnable that defers opening a request in a new tab. run passes the stored request and History
 * callback to launcher.openInNewTab with false as the third argument.
 */
package app.launcher.callback;

import app.bookmark.data.History;
import app.constants.ConstantHolder;
import search.LoadRequest;
import com.alvaza.browser.launcher3.Launcher;

public final class DelayedOpenTask implements Runnable {
    public final Launcher launcher;
    public final LoadRequest request;
    public final History callback;
    public final boolean flag;

    @Override
    public final void run() {
        Launcher launcher = this.launcher;
        ConstantHolder<Launcher> holder = Launcher.instanceHolder;
        // The stored flag becomes the fourth argument; the third is fixed at false.
        launcher.openInNewTab(this.request, this.callback, false, this.flag);
    }

    public DelayedOpenTask(Launcher launcher, LoadRequest loadRequest, History iHistoryItem, boolean z) {
        this.launcher = launcher;
        this.request = loadRequest;
        this.callback = iHistoryItem;
        this.flag = z;
    }
}
