package app.launcher.callback;

import com.alvaza.browser.launcher3.Launcher;

import app.files.ThreadUtils;

/**
 * Kind 1 (the close-all confirmation, run in the background) closes every tab on the main
 * thread; closing the last one opens the home page in a new tab. The popups over the screen close.
 */
public final class BatchProcessorTask implements Runnable {

    public final int kind;

    public BatchProcessorTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            ThreadUtils.runOnMainThread(() -> {
                for (int i = Launcher.tabs.size() - 1; i >= 0; i--) {
                    Launcher.closeTab(i);
                }
                // The tab switcher that asked is closed with the tabs.
                Launcher.instance.closeFloatingViews();
            });
        }
    }
}
