/*
 * Runnable that defers a load into the current tab. It keeps the request, History callback and
 * flag given at construction, and run passes all three to launcher.loadInCurrentTab. The load
 * therefore happens only when the task is executed.
 */
package app.launcher.callback;

import app.bookmark.data.History;
import app.constants.ConstantHolder;
import search.LoadRequest;
import com.alvaza.browser.launcher3.Launcher;

public final class DelayedLoadTask implements Runnable {
    public final Launcher launcher;
    public final LoadRequest request;
    public final History callback;
    public final boolean flag;

    @Override
    public final void run() {
        Launcher launcher = this.launcher;
        ConstantHolder<Launcher> holder = Launcher.instanceHolder;
        launcher.loadInCurrentTab(this.request, this.callback, this.flag);
    }

    public DelayedLoadTask(Launcher launcher, LoadRequest loadRequest, History iHistoryItem, boolean z) {
        this.launcher = launcher;
        this.request = loadRequest;
        this.callback = iHistoryItem;
        this.flag = z;
    }
}
